package com.philips.dreammapper.fragment.settings;

import unnamed.RequestCallback;
import unnamed.RequestSender;
import unnamed.SettingsRequest;

public class RequestPresenter implements RequestCallback {
    DeviceSettingsView view;
    public RequestPresenter(DeviceSettingsView view){
        this.view=view;
    }
    @Override
    public void onSuccess(SettingsRequest request) {
        view.hideProgressDialog();
        view.onSuccess();

    }

    /**
     * Each submission creates a new RequestSender, and exactly one of onSuccess or onFailure is
     * expected to hide the progress dialog it shows.
     */
    public void submitRequest(SettingsRequest request){
        view.showProgressDialog();
        RequestSender requestSender = new RequestSender();
        requestSender.send(request,this);

    }
    @Override
    public void onFailure(int error) {
        // The progress dialog is hidden first so that the error is not shown underneath it.
        view.hideProgressDialog();
        view.showError(error);
    }
}
