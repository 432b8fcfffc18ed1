/*
 * Performs one blocking read from a stream on its own thread, then interrupts the caller so it can
 * collect the outcome. Afterwards getResult holds the bytes read, and getError holds a
 * CouldNotReadLinkException if the read threw. Both stay null at end of stream. The getters only
 * hold the outcome once run has finished, and the interrupt is what signals that.
 */
package com.philips.dreammapper.link;

import com.philips.dreammapper.utils.ByteUtils;

import java.io.InputStream;

public class ReadLinkThread extends Thread {

    private byte[] result;
    private LinkException error;

    private Thread caller;
    private byte[] buffer;
    private InputStream stream;

    public ReadLinkThread(Thread caller, byte[] buffer, InputStream stream) {
        this.caller = caller;
        this.buffer = buffer;
        this.stream = stream;
    }

    public LinkException getError() {
        return error;
    }

    public byte[] getResult() {
        return result;
    }

    @Override
    public void run() {
        try {
            // A single read of at most buffer.length bytes, which may return fewer and blocks
            // until data, end of stream or an error.
            int count = stream.read(buffer, 0, buffer.length);

            if (-1 == count) {
                result = null;
            } else {
                // Copies only the bytes read, so 5 bytes read into a 16-byte buffer give a 5-byte
                // result and leave the buffer free for reuse.
                byte[] data = new byte[count];

                ByteUtils.copyBytes(buffer, 0, data, 0, count);

                result = data;
            }
        } catch (Exception e) {
            // Any exception, runtime ones included, is turned into a CouldNotReadLinkException
            // that keeps only its message text.
            error = new CouldNotReadLinkException(e.getMessage());
        }

        // Reached after success, end of stream and failure alike, so the caller is woken in every
        // case.
        caller.interrupt();
    }

}
