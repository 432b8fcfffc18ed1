package com.philips.dreammapper.device;

/**
 * Used to propagate Device Info Server Connectivity Responses from the callee.
 */
public interface DeviceInfoListener {
    /**
     * Called only after the device info has been stored for the user.
     */
    void onDeviceInfoSuccess();
    /**
     * errorCode is an HTTP status, or 408 for any connection, server or parse error.
     */
    void onDeviceInfoFailure(int errorCode);
}
