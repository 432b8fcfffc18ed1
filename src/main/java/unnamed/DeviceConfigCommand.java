/*
 * Carries the parameters of a device-configuration request: a target Wi-Fi network, a
 * configuration state and a ready flag. Each is read and written through plain accessors.
 */
package unnamed;

import com.philips.dreammapper.models.DeviceConfigurationState;

public class DeviceConfigCommand extends Request {

    private WifiNetwork target;
    private DeviceConfigurationState configState;
    private boolean ready;

    /**
     * Lists the commands this request can carry, exposed to other code as CommandType values.
     */
    public enum Operation implements CommandType {

        GET_CURRENT_WIFI_NETWORK, TEST_RDAS, GET_SCANNED_NETWORKS, SET_WIFI_NETWORK, RESET_CPAP;
    }

    public DeviceConfigurationState getConfigState() {
        return configState;
    }

    public WifiNetwork getTarget() {
        return target;
    }

    public boolean isReady() {
        return ready;
    }

    public void setConfigState(DeviceConfigurationState configState) {
        this.configState = configState;
    }

    public void setTarget(WifiNetwork target) {
        this.target = target;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
