/*
 * Names analytics events for Bluetooth transfer, help and setup failures. Each event carries a
 * fixed string label, readable through the label field or getLabel.
 */
package unnamed;

public enum FeatureEvent {

    DM_ANALYTICS_SLEEP_BLUETOOTH_TRANSFER_FAIL        ("SleepBluetoothTransferFail")
    , DM_ANALYTICS_FEED_BLUETOOTH_HELP_FAIL           ("FeedBluetoothHelpFail")
    ,DM_ANALYTICS_SETTINGS_BLUETOOTH_SETUP_BLUETOOTH_IS_OFF ("SettingsBluetoothSetupBluetoothIsOff")
    ,DM_ANALYTICS_SETTINGS_BLUETOOTH_SETUP_FAIL ("SettingsBluetoothSetupFail")
    ,DM_ANALYTICS_BLUETOOTH_SETUP_FAILURE ("BluetoothSetupFailure")
    ;

    public final String label;

    FeatureEvent(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
