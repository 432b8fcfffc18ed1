/*
 * Maps each connection kind to the string stored for it, and back again. getForCommonName scans
 * all constants for an exact match and returns null for a null name or an unknown one.
 */
package com.philips.dreammapper.models;

import org.apache.commons.lang3.StringUtils;

public enum ConnectionType {
    BLUETOOTH("Bluetooth"),
    BLUETOOTH_OTHER_DEVICE("BluetoothOtherDevice"),
    SD("SD_string"),
    MODEM("MODEM_string"),
    WIFI("WIFI");

    private String commonName;

    private ConnectionType(String commonName) {
        this.commonName = commonName;
    }

    public static ConnectionType getForCommonName(String commonNameParam) {
        if (commonNameParam == null) {
            return null;
        }
        for (ConnectionType connectionType : ConnectionType.values()) {
            // StringUtils.equals is null-safe and case-sensitive, so "wifi" does not match WIFI,
            // whose common name is "WIFI".
            if (StringUtils.equals(commonNameParam, connectionType.commonName)) {
                return connectionType;
            }
        }
        return null;
    }

    public String getCommonName() {
        return commonName;
    }
}
