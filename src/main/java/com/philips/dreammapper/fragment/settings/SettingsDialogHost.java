/*
 * Declares the dialog callbacks a settings screen host supplies: progress, warning, success, error
 * and several device or server error dialogs.
 */
package com.philips.dreammapper.fragment.settings;

public interface SettingsDialogHost {
	void showErrorDialog(int error);
	void hideProgressDialog();
	void showWarningDialog();
	void hideWarningDialog();
	void showSuccessDialog();
	void showUnknownDeviceDialog();
	void showAbsoluteServerDialog();
	void showInvalidSerialNumberDialog();
	void showProgressDialog();
}
