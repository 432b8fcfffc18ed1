/*
 * Carries the state of a device-setup request: a list of Bluetooth devices and a device
 * configuration state, each set and read through plain accessors.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import com.philips.dreammapper.models.DeviceConfigurationState;

import java.util.List;

public class DeviceSetupState extends Request {

    /**
     * Lists the command steps this request can run; VERIFY_SERIAL is the only one.
     */
    public enum Step implements CommandType {

        VERIFY_SERIAL;
    }

    private List<BluetoothDevice> devices;
    private DeviceConfigurationState configState;

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
    }

    public List<BluetoothDevice> getDevices() {
        return devices;
    }

    public DeviceConfigurationState getConfigState() {
        return configState;
    }

    public void setConfigState(DeviceConfigurationState configState) {
        this.configState = configState;
    }
}
