/*
 * Base for RASP messages, holding a command number and body bytes; subclasses convert themselves
 * to and from the raw payload that RaspChannel frames.
 */
package com.philips.dreammapper.rasp;

abstract class RaspMessage {
    protected int command;
    protected byte[] payload;

    RaspMessage() {}

    RaspMessage(int command, byte[] payload) {
        this.command = command;
        this.payload = payload;
    }

    RaspMessage(int command) {
        this(command, new byte[0]);
    }

    abstract void parsePayload(byte[] pyld) throws RASP_Exception;

    abstract byte[] buildPayload() throws RASP_Exception;
}
