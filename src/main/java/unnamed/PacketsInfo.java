package unnamed;

import com.philips.dreammapper.utils.ByteUtils;
import com.philips.dreammapper.utils.DrudgeryException;

import java.io.ByteArrayOutputStream;

/**
 * The device's reply to PACKETS_INFO (packet id, byte count and block count, 32 bits each), and
 * the blocks pulled for that packet, in order.
 */
public class PacketsInfo {

    private int packetId;
    private int numBytes;
    private int numBlocks;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /**
     * A payload too short for all three ints is not an error. numBytes becomes 0, and ints read
     * before the failure keep their values.
     */
    public PacketsInfo(byte[] payload) {
        try {
            packetId = ByteUtils.readInt(payload, 0);
            numBytes = ByteUtils.readInt(payload, 4);
            numBlocks = ByteUtils.readInt(payload, 8);
        } catch (DrudgeryException e) {
            // a short reply describes an empty packet
            numBytes = 0;
        }
    }

    /**
     * A null block is skipped. Blocks are joined in the order of the calls.
     */
    public void addBlock(byte[] block) {
        if (block != null) {
            data.write(block, 0, block.length);
        }
    }

    public int getPacketId() {
        return packetId;
    }

    public int getNumBytes() {
        return numBytes;
    }

    public int getNumBlocks() {
        return numBlocks;
    }

    /**
     * The blocks pulled so far, joined in order.
     */
    public byte[] getData() {
        // toByteArray returns a new copy on each call.
        return data.toByteArray();
    }
}
