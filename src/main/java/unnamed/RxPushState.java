/*
 * Pushes a server-supplied prescription to a device client and reports the outcome through
 * onFinished. It first confirms that the client's serial matches the expected one, ignoring case.
 * It then fetches the settings, sends each packet with setParameter, and reports the accepted ones
 * back to the server. A null prescription or a server rejection earns one more full attempt; a
 * device-side failure does not.
 */
package unnamed;

import com.philips.dreammapper.device.DeviceGetPrescriptionManager;
import com.philips.dreammapper.device.DeviceSetting;
import com.philips.dreammapper.device.DeviceSettingsStatusManager;
import com.philips.dreammapper.link.LinkException;
import com.philips.dreammapper.rasp.RASP_Exception;
import com.philips.dreammapper.rasp.RaspClient;
import com.philips.dreammapper.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class RxPushState implements Runnable {
    private List<DeviceSetting> settings;
    private String serialNumber;
    private RaspClient client;

    public RxPushState(String deviceSerial, RaspClient client) {
        serialNumber = deviceSerial;
        this.client = client;
    }

    @Override
    public void run() {
        Logger.logDebug("SM-Detail", "In runnable for pushing RX, Client is " + this.client + " serial is: " + this.serialNumber);
        boolean failed = false;
        boolean success = true;
        boolean retry = false;

        try {
            // A mismatch reports (false, true, false); a link or protocol error here reports
            // (false, false, true).
            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(this.client.getSerialNumber(), this.serialNumber)) {
                // Update user device
                BluetoothSerialVerifier.updateUserDevice(new UserRepository().getUser(), this.client);
            } else {
                onFinished(false, true, false);
                failed = true;
            }

        } catch (RASP_Exception ex) {
            onFinished(false, false, true);
            failed = true;
        } catch (LinkException ex) {
            onFinished(false, false, true);
            failed = true;
        }

        if (failed) {
            return;
        }

        // Contact the server for settings, push them to the device and report the results back.
        // Up to two attempts are made.
        int retryCount = 2;

        do {
            retryCount--;
            DeviceGetPrescriptionManager manager = new DeviceGetPrescriptionManager();
            settings = manager.getDevicePrescription();

            // continue jumps to the while test, so a null prescription is fetched once more before
            // the run ends with (false, false, false).
            if (settings == null) {
                success = false;
                retry = false;
                continue;
            }

            // If settings are defined, let's go
            retry = false;
            ArrayList<DeviceSetting> successList = new ArrayList<>();

            // Each setting is tried even after an earlier one fails; a failure marks that setting
            // and sets retry, which was reset for this attempt.
            for (DeviceSetting setting : settings) {
                try {
                    byte[] result = this.client.setParameter(setting.getPacket());
                    setting.setResult(result);
                    successList.add(setting);
                } catch (RASP_Exception ex) {
                    retry = true;
                    setting.setFailed(true);
                    Logger.logError("SM-BTooth", "Failed to send data to blue tooth" + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(ex));
                } catch (LinkException ex) {
                    retry = true;
                    setting.setFailed(true);
                    Logger.logError("SM-BTooth", "Failed to send data to blue tooth" + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(ex));
                } catch (Exception ex) {
                    retry = true;
                    setting.setFailed(true);
                    Logger.logError("SM-BTooth", "Failed to send data to blue tooth" + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(ex));
                }
            }

            // Now send what we have so far to the server if any values have set
            boolean serverRxResult = true;
            // With nothing accepted, the server is not contacted and serverRxResult stays true.
            if (!successList.isEmpty()) {
                // Send the list of successful settings back
                DeviceSettingsStatusManager statusManager = new DeviceSettingsStatusManager();
                serverRxResult = statusManager.getDeviceSettingsStatus(successList);
            }

            if (successList.size() != settings.size() || !serverRxResult) {
                // Only a rejection by the server is retried; a partial send to the device ends here
                success = false;

                // Given the outer test, this holds exactly when the server rejected the report.
                if (successList.size() == settings.size() || !serverRxResult) {
                    // Example: three settings are accepted by the device and rejected by the
                    // server twice; the second pass has retryCount 0, so it marks all three
                    // failed, reports them again, and the loop ends.
                    if (retryCount == 0) {
                        // Set everything as failed.
                        for (DeviceSetting setting : settings) {
                            setting.setFailed(true);
                        }

                        DeviceSettingsStatusManager statusManager = new DeviceSettingsStatusManager();
                        serverRxResult = statusManager.getDeviceSettingsStatus(successList);
                    }
                } else {
                    // Reached when some settings failed on the device but the server accepted the
                    // rest: there is no second attempt, and retry stays true.
                    break;
                }

            } else {
                // An empty prescription also lands here, since both sizes are zero.
                success = true;
                break;
            }
        } while (retryCount > 0);

        onFinished(success, false, retry);
    }

    /**
     * failed is true only for a serial mismatch; retry signals a link or protocol error, or a
     * setting that failed on the last attempt.
     */
    public abstract void onFinished(boolean success, boolean failed, boolean retry);

}
