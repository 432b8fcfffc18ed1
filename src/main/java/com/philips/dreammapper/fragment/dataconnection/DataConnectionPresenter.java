/*
 * Connects a DataConnectionView to two requests. fetchDataForSerial remembers the serial and sends
 * a SerialRequest, while startPull starts a DataSharingConsentRequest. Both show the progress
 * dialog first and pass this object as the listener, so the callbacks below update the view.
 */
package com.philips.dreammapper.fragment.dataconnection;

import java.net.HttpURLConnection;

import unnamed.ConnectionListener;
import unnamed.DataSharingConsentRequest;
import unnamed.SerialRequest;

public class DataConnectionPresenter implements ConnectionListener, DataSharingConsentRequest.PullListener {
    private DataConnectionView view;
    /**
     * Null until fetchDataForSerial runs; onSuccess shows whatever value was stored last.
     */
    private String serialNumber;

    public DataConnectionPresenter(DataConnectionView view) {
        this.view = view;
    }

    public void fetchDataForSerial(String serialNumber, boolean useExternal) {
        view.showProgressDialog();
        this.serialNumber = serialNumber;
        new SerialRequest().send(this, serialNumber, useExternal);
    }

    public void onCancel() {
    }

    @Override
    public void onFailure() {
        view.hideProgressDialog();
        // A consent pull that failed hides the dialog and counts as no consent given.
        view.setInteractive(false);
    }

    public void startPull() {
        view.showProgressDialog();
        new DataSharingConsentRequest().start(this);
    }

    @Override
    public void onSuccess() {
        view.showSerial(serialNumber);
    }

    @Override
    public void onError(final int status) {
        // The view is reset before the error is shown, and the progress dialog is hidden last.
        view.resetState();
        view.showError(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
        view.hideProgressDialog();
    }

    @Override
    public void setInteractive(final boolean active) {
        // Passes the listener's interactivity flag straight through to the view.
        view.setInteractive(active);
    }
}
