package com.philips.dreammapper.fragment.dataconnection;

/**
 * Display operations that DataConnectionPresenter calls while serial and consent requests run.
 */
public interface DataConnectionView {
    void resetState();

    void showError(int statusCode);

    void showProgressDialog();

    void hideProgressDialog();

    void setInteractive(boolean active);

    void showSerial(String serialNumber);
}
