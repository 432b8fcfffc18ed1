/*
 * Checked exception carrying only a message; ByteUtils wraps low-level failures in it.
 */
package com.philips.dreammapper.utils;

public class DrudgeryException extends Exception {

    private static final long serialVersionUID = 6233289368208827314L;

    public DrudgeryException(String msg) {
        super(msg);
    }
}
