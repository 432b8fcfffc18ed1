package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.device.DMInfoWithSessionHelper;
import com.philips.dreammapper.link.LinkException;
import com.philips.dreammapper.rasp.RASP_Exception;
import com.philips.dreammapper.rasp.RaspClient;
import com.philips.dreammapper.utils.ByteUtils;
import com.philips.dreammapper.utils.DrudgeryException;
import com.philips.dreammapper.utils.Logger;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Pulls the log sessions newer than the stored keys from the therapy device: for each log the
 * device reports it asks for the packet after the log's key, pulls its blocks, acknowledges it and
 * goes on from that packet's id until the device has no more. Subclasses run it and hand the
 * results (one DataBlock per log with new sessions, keyed by log type) back to the machine.
 */
public abstract class PullTask implements Runnable {

    /**
     * The largest block a reply frame can carry (255 payload bytes less the 3-byte command and the
     * reply code), and one packet per PACKETS_INFO exchange.
     */
    private static final int MAX_DATA_TRANSMISSION_SIZE = 251;
    private static final int MAX_PACKETS = 1;

    private final String serialNumber;
    private final RaspClient client;
    private final Context context;

    /**
     * Per log type, the key of the last session already uploaded; set before pullLogs runs.
     */
    protected Map<Byte, byte[]> lastKeys;
    /**
     * Per log type, the sessions pulled by pullLogs.
     */
    protected Map<Byte, DataBlock> results;

    public PullTask(String serialNumber, RaspClient client, Context context) {
        this.serialNumber = serialNumber;
        this.client = client;
        this.context = context;
    }

    /**
     * Pulls the new sessions of every log into results, after checking that the device is the
     * one whose serial number this task was given and storing what it reports of itself (model,
     * firmware, serial), which the upload names.
     */
    protected void pullLogs() throws RASP_Exception, LinkException, RaspDeviceException {
        String deviceSerial = client.getSerialNumber();
        // StringUtils.equalsIgnoreCase treats two nulls as equal, and a single null as a mismatch.
        if (!StringUtils.equalsIgnoreCase(deviceSerial, serialNumber)) {
            Logger.logDebug("SM-Pullog", "Device serial " + deviceSerial + " does not match " + serialNumber);
            throw new RaspDeviceException(RaspDeviceException.FailureReason.SERIAL_NUMBER_MISMATCH);
        }
        // Runs only after the serial matched, so the stored details come from the expected device.
        BluetoothSerialVerifier.updateUserDevice(new UserRepository().getUser(), client);

        byte[] types = client.getLogCapabilities(MAX_DATA_TRANSMISSION_SIZE, MAX_PACKETS).getTypes();
        // A log with no stored key starts after the newest session the server already has.
        int maxSessionId = DMInfoWithSessionHelper.getInstance().getMaxSessionId();
        Map<Byte, DataBlock> blocks = new HashMap<>();
        try {
            for (int i = 0; i < types.length; i++) {
                byte type = types[i];
                // lastKeys must be set before pullLogs runs. A null map throws here.
                byte[] key = lastKeys.get(type);
                // A negative max session id means there is none, and the key stays null.
                if (key == null && maxSessionId >= 0) {
                    key = ByteUtils.intToBytes(maxSessionId);
                }
                DataBlock block = new DataBlock(type);
                PacketsInfo packet;
                while ((packet = client.getPackets(type, key)) != null) {
                    // Each packet's id becomes the key of the next request, so the loop walks
                    // forward one packet at a time. It stops when the device returns null.
                    key = ByteUtils.intToBytes(packet.getPacketId());
                    block.addItem(key, new Session(key, packet.getData()), type);
                    // Acknowledged only after the session is stored in the block.
                    client.acknowledgePacket();
                }
                Logger.logDebug("SM-Pullog", "Log " + type + ": " + block.getSize() + " new sessions");
                // A log with no new session gets no entry in results.
                if (block.getSize() > 0) {
                    blocks.put(type, block);
                }
                // Integer percent after each log, for example 33, 66, 100 for three logs. With no
                // logs the loop never runs, so there is no division by zero.
                publishProgress((i + 1) * 100 / types.length);
            }
        } catch (DrudgeryException e) {
            throw new RASP_Exception(e.getMessage());
        }
        // Assigned only when every log was pulled. Any exception leaves results as it was.
        results = blocks;
    }

    private void publishProgress(int percent) {
        Intent intent = new Intent();
        intent.setAction("ACTION_PULL_PROGRESS");
        intent.putExtra("PullProgress", percent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
