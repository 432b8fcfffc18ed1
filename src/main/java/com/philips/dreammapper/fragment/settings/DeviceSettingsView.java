/*
 * Contract a settings screen implements to show progress, success and errors.
 */
package com.philips.dreammapper.fragment.settings;

public interface DeviceSettingsView {
    void onSuccess();
    void showError(int errorResId);

    void showProgressDialog();

    void hideProgressDialog();
}
