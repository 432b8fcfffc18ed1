package com.philips.dreammapper.device;

/**
 * Used to propagate Connectivity Responses from the callee.
 */
public interface DeviceSerialNumberListener {
    /**
     * Called once the serial number request succeeds.
     */
    void onDeviceSerialNumberSuccess();
    /**
     * contentResponse carries the server's response body alongside the error code.
     */
    void onDeviceSerialNumberFailure(int errorCode, String contentResponse);
}
