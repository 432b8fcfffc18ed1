package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;
import com.philips.dreammapper.R;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.link.LinkException;
import com.philips.dreammapper.rasp.RASP_Exception;
import com.philips.dreammapper.rasp.RaspClient;
import com.philips.dreammapper.utils.BluetoothConnector;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.WifiDetailsCodec;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a DeviceConfigCommand on the therapy device over Bluetooth with the device's Wi-Fi
 * commands: reads its current network, tests its connection to the data server, scans for
 * networks, saves a network, or resets the device. A read or scan answers with JSON data (one
 * WifiNetwork, or a list of them); a failure answers with the message to show.
 */
public class ResponseParser implements RequestHandler {

    /**
     * First byte of a configuration or test result: the device is connected, or the data server
     * did not know the patient; any other value is a failure.
     */
    private static final byte RESULT_OK = 0;
    private static final byte RESULT_UNIDENTIFIED_PATIENT = 1;

    @Override
    public <T> Response<T> create(Request request) {
        // Only DeviceConfigCommand requests may come here. Any other Request throws
        // ClassCastException.
        DeviceConfigCommand command = (DeviceConfigCommand) request;
        Response<String> response = new Response<>();
        BluetoothLink link = null;
        try {
            // The background sync lets go of the device first, as only one link can be open.
            BluetoothConnector.stopBluetooth(DreamMapperApp.getAppContext());
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(command.getConfigState().btAddress);
            link = BluetoothSerialVerifier.openSocket(device);
            RaspClient client = new RaspClient(link);
            // When the accessory is missing or airplane mode is still on, the operation does not
            // run and success stays false, with only a message set.
            if (!client.isWifiInstalled()) {
                response.messageResId = R.string.ALERT_NO_WIFI_ACCESSORY_MESSAGE;
            } else if (!client.isAirplaneMode()) {
                // The operation is the request's type, cast. A null type throws in the switch.
                run((DeviceConfigCommand.Operation) command.type, command, client, response);
            } else if (command.isReady()) {
                // Airplane mode keeps the device's Wi-Fi off; it is turned off only once the user
                // has agreed, when the command comes again as ready.
                client.disableAirplaneMode();
                run((DeviceConfigCommand.Operation) command.type, command, client, response);
            } else {
                response.messageResId = R.string.ALERT_WIFI_AIRPLANE_MODE_DISABLED_MESSAGE;
            }
        } catch (IOException | LinkException | RASP_Exception e) {
            Logger.logDebug("SM-BTooth", "Wi-Fi command failed: " + ExceptionUtils.getStackTrace(e));
            response.messageResId = R.string.ALERT_BT_COMM_ERROR_MESSAGE;
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so code further up still sees the interrupt.
            Thread.currentThread().interrupt();
            response.messageResId = R.string.ALERT_BT_COMM_ERROR_MESSAGE;
        } finally {
            // Closed on every path, failures included, so the next command can open a link.
            if (link != null) {
                link.close();
            }
        }
        // Unchecked cast. data is only ever JSON text or null.
        return (Response<T>) response;
    }

    private void run(DeviceConfigCommand.Operation operation, DeviceConfigCommand command, RaspClient client,
                     Response<String> response) throws LinkException, RASP_Exception, InterruptedException {
        // An operation not listed here leaves the response unsuccessful and without a message.
        switch (operation) {
            case GET_CURRENT_WIFI_NETWORK:
                // A device without a network answers with no details, which leaves the SSID null.
                byte[] current = client.getCurrentConfiguration();
                WifiNetwork network = WifiDetailsCodec.parseWifiNetworkDetails(current != null ? current : new byte[0]);
                // data is the network as Gson JSON text.
                response.data = new Gson().toJson(network);
                response.success = true;
                break;
            case TEST_RDAS:
                client.testWifiConnection();
                readResult(client.getTestWifiConnectionResult(), R.string.ALERT_WIFI_TEST_FAILED_MESSAGE, response);
                break;
            case GET_SCANNED_NETWORKS:
                client.initiateNetworkScan();
                byte[] count = client.getNetworkCount();
                List<WifiNetwork> networks = new ArrayList<>();
                // The count is read as an unsigned big-endian number; for example, bytes 0x01 0x02
                // give 258. A null count gives no networks.
                for (int i = 0; count != null && i < new BigInteger(1, count).intValue(); i++) {
                    networks.add(WifiDetailsCodec.parseWifiNetworkDetails(client.getNetworkDetails(i)));
                }
                // A scan that finds nothing still counts as a success.
                response.success = true;
                // With no network found there is no data, only the message to show.
                if (networks.isEmpty()) {
                    response.messageResId = R.string.ALERT_WIFI_NO_NETWORKS_FOUND_MESSAGE;
                } else {
                    response.data = new Gson().toJson(networks);
                }
                break;
            case SET_WIFI_NETWORK:
                client.initiateWifiConfiguration(WifiDetailsCodec.encodeWifiNetworkDetails(command.getTarget()));
                readResult(client.getConfigurationResults(), R.string.ALERT_WIFI_CONFIGURATION_FAILED_MESSAGE, response);
                break;
            case RESET_CPAP:
                // Success as soon as the call returns; no result is read back.
                client.resetCpap();
                response.success = true;
                break;
        }
    }

    /**
     * A missing result (the device stayed busy) counts as a failure.
     */
    private void readResult(byte[] result, int failureMessage, Response<String> response) {
        // Only the first byte counts. An empty result is treated like a missing one.
        if (result != null && result.length > 0 && result[0] == RESULT_OK) {
            response.success = true;
        } else if (result != null && result.length > 0 && result[0] == RESULT_UNIDENTIFIED_PATIENT) {
            response.messageResId = R.string.ALERT_WIFI_UNIDENTIFIED_PATIENT_MESSAGE;
        } else {
            response.messageResId = failureMessage;
        }
    }
}
