/*
 * Stand-in for the therapy device's Wi-Fi accessory, for tests and the start command: the networks
 * in its range, the network it is set up for and its airplane mode, and its answers to the
 * protocol's Wi-Fi ("airplane plug") commands. TherapyDevice hands those commands to it.
 */
package standin;

import com.philips.dreammapper.rasp.RaspCommand;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceWifi {

    /** Result codes of a configuration or connection test. */
    public static final byte CONNECTED = 0;
    public static final byte UNIDENTIFIED_PATIENT = 1;
    public static final byte FAILED = 2;

    /** One network: its name, security type (the app's list position), signal and passphrase. */
    public static class Network {
        public final String ssid;
        public final int securityType;
        public final int signal;
        public final String passphrase;

        public Network(String ssid, int securityType, int signal, String passphrase) {
            this.ssid = ssid;
            this.securityType = securityType;
            this.signal = signal;
            this.passphrase = passphrase;
        }
    }

    public boolean installed = true;
    public boolean airplaneMode;
    /** Whether the data server knows the patient the device belongs to. */
    public boolean patientKnown = true;
    /** The networks in range. */
    public final List<Network> networks = new ArrayList<>();
    /** The network the device is set up for; null when none. */
    public Network current;
    public int resets;

    private final List<Network> scanned = new ArrayList<>();
    private byte configurationResult = FAILED;

    /**
     * The reply body for a Wi-Fi command (request: command, body), or null when the command is
     * not one of them.
     */
    synchronized byte[] answer(int command, byte[] request) {
        byte[] body = Arrays.copyOfRange(request, 3, request.length);
        if (command == RaspCommand.WIFI_INSTALLED.getCode()) {
            return new byte[] {(byte) (installed ? 1 : 0)};
        } else if (command == RaspCommand.CHECK_AIRPLANE_MODE.getCode()) {
            return new byte[] {(byte) (airplaneMode ? 1 : 0)};
        } else if (command == RaspCommand.DISABLE_AIRPLANE_MODE.getCode()) {
            airplaneMode = false;
            return new byte[0];
        } else if (command == RaspCommand.INITIATE_NETWORK_SCAN.getCode()) {
            scanned.clear();
            scanned.addAll(networks);
            return new byte[0];
        } else if (command == RaspCommand.GET_NETWORK_COUNT.getCode()) {
            return new byte[] {(byte) scanned.size()};
        } else if (command == RaspCommand.GET_NETWORK_DETAILS.getCode()) {
            return details(scanned.get(new BigInteger(body).intValue()));
        } else if (command == RaspCommand.INITIATE_WIFI_CONFIGURATION.getCode()) {
            configure(body);
            return new byte[0];
        } else if (command == RaspCommand.GET_CONFIGURATION_RESULTS.getCode()) {
            return new byte[] {configurationResult};
        } else if (command == RaspCommand.GET_CURRENT_CONFIGURATION.getCode()) {
            return current == null ? new byte[0] : details(current);
        } else if (command == RaspCommand.TEST_WIFI_CONNECTION.getCode()) {
            return new byte[0];
        } else if (command == RaspCommand.TEST_WIFI_CONNECTION_RESULT.getCode()) {
            return new byte[] {current == null || !networks.contains(current) ? FAILED : patientKnown ? CONNECTED : UNIDENTIFIED_PATIENT};
        } else if (command == RaspCommand.RESET_CPAP.getCode()) {
            resets++;
            return new byte[0];
        }
        return null;
    }

    /**
     * Takes SSID NUL security-type passphrase NUL; the device joins a network in range with that
     * name and passphrase, and keeps it as its network.
     */
    private void configure(byte[] body) {
        int end = indexOf(body, 0, body.length);
        String ssid = new String(body, 0, end, StandardCharsets.UTF_8);
        int securityType = body[end + 1];
        int last = indexOf(body, end + 2, body.length);
        String passphrase = new String(body, end + 2, last - end - 2, StandardCharsets.UTF_8);
        configurationResult = FAILED;
        for (Network network : networks) {
            if (network.ssid.equals(ssid) && network.securityType == securityType && network.passphrase.equals(passphrase)) {
                current = network;
                configurationResult = patientKnown ? CONNECTED : UNIDENTIFIED_PATIENT;
            }
        }
    }

    private static int indexOf(byte[] bytes, int from, int otherwise) {
        for (int i = from; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                return i;
            }
        }
        return otherwise;
    }

    /** SSID NUL, security type and signal as one character each, NUL. */
    private static byte[] details(Network network) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(network.ssid.getBytes(StandardCharsets.UTF_8));
        out.write(0);
        out.write(network.securityType);
        out.write(network.signal);
        out.write(0);
        return out.toByteArray();
    }
}
