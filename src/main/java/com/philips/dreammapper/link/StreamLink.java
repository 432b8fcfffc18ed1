/*
 * Base for links that exchange bytes over an input and an output stream. Subclasses supply read.
 * write only works once a subclass has assigned the streams and set open to true.
 */
package com.philips.dreammapper.link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamLink {

    protected InputStream inputStream;
    protected OutputStream outputStream;

    protected boolean open = false;

    protected StreamLink() {
        // Default 16-byte scratch buffer for subclass reads.
        readBuffer = new byte[16];
    }

    public abstract byte[] read() throws LinkException;

    protected byte[] readBuffer;

    public void write(byte[] buffer) throws LinkException {
        if (!open) {
            throw new LinkException("Connection not open");
        }

        try {
            outputStream.write(buffer);
            // Flush pushes the bytes out at once; an IOException from either call becomes a
            // LinkException with the same message.
            outputStream.flush();
        } catch (IOException e) {
            throw new LinkException(e.getMessage());
        }
    }

}
