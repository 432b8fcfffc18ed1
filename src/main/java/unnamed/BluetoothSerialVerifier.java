/*
 * Checks which of a set of discovered Bluetooth devices is the CPAP the user configured, and
 * records that device on the stored user. create hands VERIFY_SERIAL requests to verifySerial. For
 * each device, verifySerial opens a link through openSocket, reads interface codes and the serial
 * number through a RaspClient, and on a match saves the device's address and connection type
 * through UserRepository. The returned Response carries a success flag and a string resource for
 * the alert to show. updateUserDevice is a separate static step that copies further details from
 * an open RaspClient into the user's active device and saves them.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import com.philips.dreammapper.R;
import com.philips.dreammapper.link.LinkException;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.DeviceConfigurationState;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.rasp.RASP_Exception;
import com.philips.dreammapper.rasp.RaspClient;
import com.philips.dreammapper.utils.BluetoothConnector;
import com.philips.dreammapper.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class BluetoothSerialVerifier implements RequestHandler {

    @Override
    public <T> Response<T> create(Request request) {
        // Unchecked casts: the request type must be a DeviceSetupState.Step, and a VERIFY_SERIAL
        // request must be a DeviceSetupState. Any other step gets null rather than a failed
        // response.
        DeviceSetupState.Step type = (DeviceSetupState.Step) request.type;
        if (type == DeviceSetupState.Step.VERIFY_SERIAL) {
            return (Response<T>) verifySerial((DeviceSetupState)request);
        } else {
            return null;
        }
    }

    private Response<String> verifySerial(DeviceSetupState state) {
        Response<String> response = new Response<>();
        // This message stays as the result when no device matches and neither failure flag below
        // is set.
        response.messageResId = R.string.ALERT_BT_SETUP_NO_CPAP_FOUND_MESSAGE;

        Logger.logDebug("SM-Detail", "Inside doVerifySerial number of devices to verify:" + state.getDevices().size());

        int errorTitle = R.string.ALERT_ERROR_TITLE;
        int wrongCPAPTitle = R.string.ALERT_WRONG_CPAP_MESSAGE;
        // With exactly one device, an interface or serial failure returns at once with its own
        // message. With several devices, failures only set a flag and the loop tries the next
        // device.
        boolean singleDevice = state.getDevices().size() == 1;

        boolean serialMismatch = false;
        boolean interfaceCheckFailed = false;
        for (BluetoothDevice device : state.getDevices()) {
            BluetoothLink commSocket = null;
            Logger.logDebug("SM-Detail", "Inside doVerifySerial for device:" + device.getName());
            try {
                commSocket = openSocket(device);
                // A device whose link could not be opened is skipped without setting any flag.
                if (commSocket == null) {
                    Logger.logDebug("SM-BTooth", "Failed to get socket");
                    continue;
                }
                Logger.logDebug("SM-Detail", "Creating Rasp Client with socket");
                RaspClient raspClient = new RaspClient(commSocket);
                Logger.logDebug("SM-Detail", "Rasp Client created");
                boolean hasRequiredSdpCodes = BluetoothConnector.hasRequiredSdpCodes(raspClient.getInterfaces());
                if (!hasRequiredSdpCodes) {
                    if (singleDevice) {
                        response.messageResId = errorTitle;
                        return response;
                    } else {
                        interfaceCheckFailed = true;
                        continue;
                    }
                }
                Logger.logDebug("SM-Detail", "Checking interfaces");

                Logger.logDebug("SM-Detail", "Validation of interfaces passed");
                final String serial = raspClient.getSerialNumber();
                Logger.logDebug("SM-BTooth", "Looking for serial " + serial);
                UserRepository repository = new UserRepository();
                RespironicsUser existingUser = repository.getUser();
                // Without a stored user, the device is skipped even if its serial would match.
                if (existingUser == null) {
                    continue;
                }
                // The comparison ignores case, so "ab12" matches a configured "AB12".
                if (!serial.equalsIgnoreCase(state.getConfigState().mCurrentDevice.pcmSerialNumber)) {
                    if (singleDevice) {
                        response.messageResId = wrongCPAPTitle;
                        return response;
                    }
                    serialMismatch = true;
                } else {
                    Logger.logDebug("SM-BTooth", "Serial matched");
                    // If the user already has a Bluetooth address on record, the configured
                    // address must equal this device's address. Otherwise verification ends here
                    // with the no-CPAP message and no further devices are tried.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(existingUser.mActiveDevice.btAddress) &&
                            !state.getConfigState().btAddress.equalsIgnoreCase(device.getAddress())) {
                        response.messageResId=R.string.ALERT_BT_SETUP_NO_CPAP_FOUND_MESSAGE;
                        return response;
                    }
                    // The config state takes the device's name and address and becomes the active
                    // device. isPrimary then decides whether it fills the primary or the secondary
                    // slot, and either slot is marked BLUETOOTH.
                    state.getConfigState().btDeviceName = device.getName();
                    state.getConfigState().btAddress = device.getAddress();
                    existingUser.mActiveDevice=state.getConfigState();
                    if (existingUser.mActiveDevice.isPrimary) {
                        existingUser.mDeviceConfigState = state.getConfigState();
                        existingUser.mDeviceConfigState.setConnectionType(ConnectionType.BLUETOOTH);
                    } else {
                        existingUser.mSecondaryDeviceConfigState = state
                                .getConfigState();
                        existingUser.mSecondaryDeviceConfigState
                                .setConnectionType(ConnectionType.BLUETOOTH);
                    }

                    repository.saveUser(existingUser);
                    response.success = true;
                    Logger.logDebug("SM-BTooth", "Connection successful");
                    repository.saveUser(existingUser);
                    return response;
                }

            } catch (RASP_Exception e) {
                // RASP and link errors are only logged, and the loop moves on to the next device.
                Logger.logDebug("SM-BTooth", "Failure in BT connection, exception is " + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
            } catch (LinkException e) {
                Logger.logDebug("SM-BTooth", "Failure in BT connection, exception is " + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
            } catch (IOException e) {
                Logger.logDebug("SM-BTooth", "Failure in BT connection, exception is " + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
                // An IOException carrying this message counts as a serial mismatch; any other
                // IOException just skips the device.
                if ("Device not matched".equalsIgnoreCase(e.getMessage())) {
                    serialMismatch = true;
                } else {
                    continue;
                }
            } finally {
                // Runs on every path, including the returns inside the try, so each opened link is
                // closed before moving on or returning.
                if (commSocket != null) {
                    commSocket.close();
                }
            }
        }

        // A mismatch wins over an interface failure. For example, if the first device lacks the
        // SDP codes and the second reports another serial, the result is the wrong-CPAP message.
        if (serialMismatch) {
            Logger.logDebug("SM-BTooth", "Serial did not match");
            response.messageResId = wrongCPAPTitle;
        } else if (interfaceCheckFailed) {
            Logger.logDebug("SM-BTooth", "bad bluetooth (interfaces) flag was set");
            response.messageResId = errorTitle;
        }

        return response;
    }


    /**
     * Any RASP or link error is logged and swallowed. Fields already written to the state stay
     * changed in memory, but the user is not saved.
     */
    public static void updateUserDevice(RespironicsUser existingUser, RaspClient raspClient) {
        try {
            DeviceConfigurationState state = existingUser.mActiveDevice;
            String rawSerial = raspClient.getSerialNumber();

            DataType dataType = raspClient.getDataType();
            // Byte.toString gives the signed decimal value, so a byte of -1 is stored as "-1".
            state.mCurrentDevice.dataFormat = new Byte(dataType.getDataFormat()).toString();
            state.mCurrentDevice.dataFormatVersions = dataType.getDataFormatVersions();
            state.mCurrentDevice.RaspProductID = new Byte(raspClient.getDeviceType()).toString();
            state.mCurrentDevice.embeddedModelNumber = raspClient.getModelNumber();
            state.isPaired = true;

            // StringUtils.equalsIgnoreCase accepts nulls, so a stored serial of null against a new
            // serial counts as different. That case also clears keys, unpushed data and the
            // pulled-once flag.
            if (!org.apache.commons.lang3.StringUtils.equalsIgnoreCase(existingUser.mActiveDevice.mCurrentDevice.embeddedSerialNumber, rawSerial)) {
                Logger.logDebug("SM-BTooth", "Serial did not match previous serial for user, old keys and unpushed data will be removed");
                existingUser.mActiveDevice.lastKeys = new HashMap<>();
                existingUser.mActiveDevice.toPush = new ArrayList<>();
                existingUser.mActiveDevice.pulledFromBluetoothOnce = false;
            }

            state.mCurrentDevice.embeddedSerialNumber = rawSerial.trim();
            state.mCurrentDevice.softwareVersion = raspClient.getSoftwareVersion();

            // The updated state goes back into whichever slot isPrimary selects before the user is
            // saved.
            if (state.isPrimary) {
                existingUser.mDeviceConfigState = state;
            } else {
                existingUser.mSecondaryDeviceConfigState = state;
            }

            new UserRepository().saveUser(existingUser);
        } catch (RASP_Exception e) {
            Logger.logDebug("SM-BTooth", "Failure in BT connection, exception is " + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
        } catch (LinkException e) {
            Logger.logDebug("SM-BTooth", "Failure in BT connection, exception is " + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Tries to connect twice, with a 500 ms pause in between. An IOException from the second
     * attempt propagates; in verifySerial it reaches the loop's IOException handler.
     */
    public static BluetoothLink openSocket(BluetoothDevice device) throws IOException {
        BluetoothLink commSocket;
        Logger.logDebug("SM-BTooth", "getting socket for device");
        try {
            commSocket = BluetoothConnector.connect(device);
        } catch (IOException ex) {
            Logger.logDebug("SM-Detail", "Failed, attempt once to connect " + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(ex));
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e)  {
                Logger.logError("SM-Detail", "InterruptedException in getSocket", new Exception[0]);
                // Restores the interrupt flag that sleep cleared; the retry below still runs.
                Thread.currentThread().interrupt();
            }
            Logger.logDebug("SM-BTooth", "IOException getSocket and retry");
            commSocket = BluetoothConnector.connect(device);
        }

        return commSocket;
    }
}
