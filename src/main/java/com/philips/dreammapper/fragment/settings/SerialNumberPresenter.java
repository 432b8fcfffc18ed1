/*
 * Looks up a device by serial and model number, then fetches device info, and drives the host's
 * dialogs through both steps. requestSerialNumber shows progress and starts the serial lookup with
 * this object as listener. A successful lookup shows the warning dialog and chains into
 * fetchDeviceInfo, whose success and failure callbacks both end with the progress hidden and the
 * success dialog shown. A failed lookup hides progress and picks a dialog from the failure's field
 * name and code. The host is held in a field that detach clears.
 */
package com.philips.dreammapper.fragment.settings;

import com.philips.dreammapper.device.DeviceInfoListener;
import com.philips.dreammapper.device.DeviceInfoManager;
import com.philips.dreammapper.device.DeviceSerialNumberListener;
import com.philips.dreammapper.device.DeviceSerialNumberManager;

public class SerialNumberPresenter implements DeviceInfoListener, DeviceSerialNumberListener {

    private SettingsDialogHost view;

    public SerialNumberPresenter(SettingsDialogHost view) {
        this.view = view;
    }

    private void fetchDeviceInfo() {
        new DeviceInfoManager().getDeviceInfo(this);
    }

    @Override
    public void onDeviceInfoSuccess() {
        view.hideProgressDialog();
        view.showSuccessDialog();
    }

    @Override
    public void onDeviceInfoFailure(int errorCode) {
        // The failure outcome reaches the same end state as onDeviceInfoSuccess, only with the two
        // calls in the opposite order.
        view.showSuccessDialog();
        view.hideProgressDialog();
    }

    @Override
    public void onDeviceSerialNumberSuccess() {
        // The warning dialog is shown before device info is requested, so it is up while that
        // second request runs.
        view.showWarningDialog();
        fetchDeviceInfo();
    }

    @Override
    public void onDeviceSerialNumberFailure(int errorCode, String fieldName) {
        // The field-name substrings are tested in order and the first match wins. Code 410 is
        // checked only when no substring matches. For example, field
        // "SecondaryDeviceMatchesPrimary" with code 410 hides the warning dialog rather than
        // showing the server dialog. A null field name goes straight to the code-only branch.
        view.hideProgressDialog();
        if (fieldName != null) {
            if (fieldName.contains("ModelNumberNotFound") || fieldName.contains("NotEligibleToRegister")) {
                view.showUnknownDeviceDialog();
            } else if (fieldName.contains("SecondaryDeviceMatchesPrimary")) {
                view.hideWarningDialog();
            } else if (fieldName.contains("ExceptionDeviceSNFormat")) {
                view.showInvalidSerialNumberDialog();
            } else if (errorCode == 410) {
                view.showAbsoluteServerDialog();
            } else {
                view.showErrorDialog(errorCode);
            }
        } else {
            if (errorCode == 410) {
                view.showAbsoluteServerDialog();
            } else {
                view.showErrorDialog(errorCode);
            }
        }
    }

    /**
     * The progress dialog is shown before the request is sent; every failure path hides it again,
     * and the success path hides it in onDeviceInfoSuccess or onDeviceInfoFailure.
     */
    public void requestSerialNumber(String serialNumber, String modelNumber) {
        view.showProgressDialog();
        new DeviceSerialNumberManager().getDeviceSerialNumber(serialNumber,modelNumber,this);
    }

    public void detach() {
        // Drops the host reference so the presenter no longer holds the view.
        view = null;
    }

}
