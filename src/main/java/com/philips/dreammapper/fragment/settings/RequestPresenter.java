package com.philips.dreammapper.fragment.settings;

import unnamed.MaskSetting;
import unnamed.MaskUpdateRequest;
import unnamed.StateListener;

public class RequestPresenter implements StateListener {
    DeviceSettingsView view;
    public RequestPresenter(DeviceSettingsView view){
        this.view=view;
    }
    @Override
    public void onResult(MaskSetting request) {
        view.hideProgressDialog();
        view.onSuccess();

    }

    /**
     * Each submission creates a new MaskUpdateRequest, and exactly one of onResult or onState is
     * expected to hide the progress dialog it shows.
     */
    public void submitRequest(MaskSetting request){
        view.showProgressDialog();
        MaskUpdateRequest requestSender = new MaskUpdateRequest();
        requestSender.send(request,this);

    }
    @Override
    public void onState(int error) {
        // The progress dialog is hidden first so that the error is not shown underneath it.
        view.hideProgressDialog();
        view.showError(error);
    }
}
