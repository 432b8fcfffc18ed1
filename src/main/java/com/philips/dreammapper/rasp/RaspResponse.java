package com.philips.dreammapper.rasp;

import com.philips.dreammapper.utils.ByteUtils;
import com.philips.dreammapper.utils.DrudgeryException;

class RaspResponse extends RaspMessage {

    private byte replyCode;

    /**
     * The index into this table is the reply code; keep the order fixed.
     */
    private static final String[] replyMessages = {
			"Accepted",
			"Rejected: menu enabled",
			"Rejected: not available",
			"Rejected: blower on",
			"Rejected: ramping",
			"Rejected: blower off",
			"Rejected: just plain rejected!",
			"Rejected: invalid command",
			"Rejected: not valid in current mode",
			"Rejected: not applicable",
			"Rejected: command obsolete",
			"Rejected: removable media not available",
			"Rejected: variable length data out-of-range",
			"Rejected: in safe state",
			"Rejected: command failed"
	};

    RaspResponse() {
        super();
    }

    @Override
    void parsePayload(byte[] pyld) throws RASP_Exception {
        try {
			/* For responses, the RASP header will be the three bytes of the
			 * Command field followed by the one byte of ReplyCode field. */
            if (pyld.length >= 4) {
                command = ByteUtils.readUInt24(pyld, 0);
                // The reply code is a signed byte, so values 128 and above read as negative.
                replyCode = pyld[3];

				/* Payload (if any) will follow the Response header. */
                if (pyld.length > 4) {
                    int payloadSize = pyld.length - 4;
                    payload = new byte[payloadSize];
                    ByteUtils.copyBytes(pyld, 4, payload, 0, payloadSize);
                }
            } else {
                throw new RASP_Exception("Response's payload is too small");
            }
        } catch (DrudgeryException ex) {
            throw new RASP_Exception(ex.getMessage());
        }
    }

    byte getReplyCode() {
        return replyCode;
    }

    String getReplyText() {
        String result;
        try {
            // Codes outside 0..14, including negative ones, fall through to the unknown-code text.
            result = replyMessages[replyCode];
        } catch (ArrayIndexOutOfBoundsException ex) {
            result = "Unknown reply code (" + replyCode + ")";
        }
        return result;
    }

    @Override
    byte[] buildPayload() throws RASP_Exception {
        int requestSize = 4 + ((payload != null) ? payload.length : 0);

        try {
            byte[] pyld = new byte[requestSize];
    
            /* For responses, the RASP header will be the three bytes of the
             * Command field followed by the one byte of ReplyCode field. */

            ByteUtils.writeInt24(command, pyld, 0);
            pyld[3] = replyCode;

            /* Payload (if any) will follow the Response header. */
            if (payload != null) {
                ByteUtils.copyBytes(payload, 0, pyld, 4, payload.length);
            }

            return pyld;
        } catch (DrudgeryException ex) {
            throw new RASP_Exception(ex.getMessage());
        }
    }
}
