package com.philips.dreammapper.rasp;

import com.philips.dreammapper.utils.ByteUtils;
import com.philips.dreammapper.utils.DrudgeryException;

class RaspRequest extends RaspMessage {
    RaspRequest(int command, byte[] payload) {
        super(command, payload);
    }

    RaspRequest(int command) {
        super(command);
    }

    @Override
    void parsePayload(byte[] pyld) throws RASP_Exception {
        // At least the 3-byte command field must be present.
        if (pyld.length < 3) {
            throw new RASP_Exception("Request's payload is too small");
        }

        try {
            /* For Request messages, the RASP header will just be the three bytes
			 * of the Command field. */
            command = ByteUtils.readUInt24(pyld, 0);

            /* Payload (if any) will follow the Request header. */
            int payloadSize = pyld.length - 3;
            // With no body bytes, any earlier payload array is left unchanged.
            if (payloadSize > 0) {
                payload = new byte[payloadSize];
                ByteUtils.copyBytes(pyld, 3, payload, 0, payloadSize);
            }
        } catch (DrudgeryException ex) {
            throw new RASP_Exception(ex.getMessage());
        }
    }

    @Override
    byte[] buildPayload() throws RASP_Exception {
        // A null payload counts as an empty body, giving a 3-byte request holding only the
        // command.
        int requestSize = 3 + ((payload != null) ? payload.length : 0);

        try {
            byte[] pyld = new byte[requestSize];

			/* For Request messages, the RASP header will just be the three bytes
			 * of the Command field. */
            ByteUtils.writeInt24(command, pyld, 0);

			/* Payload (if any) will follow the Request header. */
            if (payload != null) {
                ByteUtils.copyBytes(payload, 0, pyld, 3, payload.length);
            }

            return pyld;
        } catch (DrudgeryException ex) {
            throw new RASP_Exception(ex.getMessage());
        }
    }
}
