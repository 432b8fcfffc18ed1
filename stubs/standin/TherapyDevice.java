/*
 * Stand-in for the therapy device, for tests and the start command: it speaks the app's device
 * protocol (com.philips.dreammapper.rasp: frames of 0x10 0x01, a 3-byte command, 0x10 0x02, the
 * body, 0x10 0x03 and a 2-byte checksum, with 0x10 doubled inside) on a pair of streams, such as
 * those of Robolectric's shadowed BluetoothSocket, and answers each command from its own state.
 */
package standin;

import com.philips.dreammapper.rasp.RaspCommand;
import com.philips.dreammapper.utils.Checksum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TherapyDevice {

    /** Reply codes of the protocol (RaspResponse's table). */
    public static final byte ACCEPTED = 0;
    public static final byte INVALID_COMMAND = 7;

    public String serialNumber = "J12345678";
    public String modelNumber = "DSX500";
    public String softwareVersion = "1.0.0";
    public byte deviceType = 1;
    public short[] interfaces = {0, 13, 32, 43, 44, 152, 153, 154};
    public byte dataFormat = 1;
    public byte[] dataFormatVersions = {1, 2};
    /** Seconds since 1970, as the app sets it. */
    public int time;

    /** The therapy logs and the settings written (log and settings commands). */
    public final DeviceLogs logs = new DeviceLogs();
    /** The Wi-Fi accessory: networks, current network, airplane mode (Wi-Fi commands). */
    public final DeviceWifi wifi = new DeviceWifi();

    /** The command codes the app sent, in order. */
    public final List<Integer> received = new ArrayList<>();
    /** When set, the next reply carries a wrong checksum. */
    public volatile boolean corruptNextReply;

    private Thread thread;

    /**
     * Answers the frames read from the app's side on a background thread until the stream ends.
     */
    public void connect(InputStream fromApp, OutputStream toApp) {
        thread = new Thread(() -> {
            try {
                byte[] request;
                while ((request = readFrame(fromApp)) != null) {
                    toApp.write(frame(answer(request)));
                    toApp.flush();
                }
            } catch (IOException | DeviceLogs.LinkLost e) {
                // the app closed the link, or the device went out of reach
            }
        }, "therapy-device");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The reply payload (command, reply code, body) for one request payload (command, body).
     */
    synchronized byte[] answer(byte[] request) {
        int command = ((request[0] & 0xFF) << 16) | ((request[1] & 0xFF) << 8) | (request[2] & 0xFF);
        received.add(command);
        byte code = ACCEPTED;
        byte[] body;
        if (command == RaspCommand.GET_SERIAL_NUMBER.getCode()) {
            body = cString(serialNumber);
        } else if (command == RaspCommand.GET_MODEL_NUMBER.getCode()) {
            body = cString(modelNumber);
        } else if (command == RaspCommand.GET_SOFTWARE_VERSION.getCode()) {
            body = cString(softwareVersion);
        } else if (command == RaspCommand.GET_DEVICE_TYPE.getCode()) {
            body = new byte[] {deviceType};
        } else if (command == RaspCommand.GET_INTERFACES.getCode()) {
            body = new byte[interfaces.length * 2];
            for (int i = 0; i < interfaces.length; i++) {
                body[2 * i] = (byte) (interfaces[i] >> 8);
                body[2 * i + 1] = (byte) interfaces[i];
            }
        } else if (command == RaspCommand.SET_TIME.getCode() && request.length >= 7) {
            time = ((request[3] & 0xFF) << 24) | ((request[4] & 0xFF) << 16) | ((request[5] & 0xFF) << 8) | (request[6] & 0xFF);
            body = new byte[0];
        } else if (command == RaspCommand.GET_TIME.getCode()) {
            body = new byte[] {(byte) (time >> 24), (byte) (time >> 16), (byte) (time >> 8), (byte) time};
        } else if (command == RaspCommand.GET_DATA_TYPE.getCode()) {
            body = new byte[dataFormatVersions.length + 1];
            body[0] = dataFormat;
            System.arraycopy(dataFormatVersions, 0, body, 1, dataFormatVersions.length);
        } else if ((body = logs.answer(command, request)) == null
                && (body = wifi.answer(command, request)) == null) {
            code = INVALID_COMMAND;
            body = new byte[0];
        }
        byte[] reply = new byte[4 + body.length];
        System.arraycopy(request, 0, reply, 0, 3);
        reply[3] = code;
        System.arraycopy(body, 0, reply, 4, body.length);
        return reply;
    }

    private static byte[] cString(String value) {
        byte[] text = value.getBytes(StandardCharsets.US_ASCII);
        byte[] result = new byte[text.length + 1];
        System.arraycopy(text, 0, result, 0, text.length);
        return result;
    }

    /**
     * Frames a payload: its first 3 bytes as the header, the rest as the body.
     */
    byte[] frame(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x10);
        out.write(0x01);
        for (int i = 0; i < payload.length; i++) {
            if (i == 3) {
                out.write(0x10);
                out.write(0x02);
            }
            if (payload[i] == 0x10) {
                out.write(0x10);
            }
            out.write(payload[i]);
        }
        if (payload.length <= 3) {
            out.write(0x10);
            out.write(0x02);
        }
        out.write(0x10);
        out.write(0x03);
        short checksum = Checksum.checksum(payload, (short) payload.length);
        if (corruptNextReply) {
            corruptNextReply = false;
            checksum++;
        }
        out.write(checksum >> 8);
        out.write(checksum);
        return out.toByteArray();
    }

    /**
     * Reads one frame and returns its payload, or null at the end of the stream. Frames with a
     * wrong checksum are dropped, as the app drops them.
     */
    private static byte[] readFrame(InputStream in) throws IOException {
        while (true) {
            int b;
            do {
                b = in.read();
                if (b < 0) {
                    return null;
                }
            } while (b != 0x10 || (b = in.read()) != 0x01);
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            while (true) {
                b = in.read();
                if (b < 0) {
                    return null;
                }
                if (b != 0x10) {
                    payload.write(b);
                    continue;
                }
                b = in.read();
                if (b == 0x10) {
                    payload.write(b);
                } else if (b == 0x03) {
                    break;
                } else if (b != 0x02) {
                    return null;
                }
            }
            int high = in.read();
            int low = in.read();
            byte[] bytes = payload.toByteArray();
            if (bytes.length >= 3 && (short) ((high << 8) | low) == Checksum.checksum(bytes, (short) bytes.length)) {
                return bytes;
            }
        }
    }
}
