package unnamed;

import com.philips.dreammapper.utils.ByteUtils;
import com.philips.dreammapper.utils.DrudgeryException;

/**
 * The device's reply to GET_LOG_CAPABILITIES: the transmission size and packet count it accepts,
 * laid out as in the request (two 32-bit fields).
 */
public class LogCapabilities {

    private final int maxDataTransmissionSize;
    private final int maxPackets;

    public LogCapabilities(byte[] payload) throws DrudgeryException {
        maxDataTransmissionSize = ByteUtils.readInt(payload, 0);
        maxPackets = ByteUtils.readInt(payload, 4);
    }
}
