/*
 * Turns login and device-info callbacks into view calls. login shows the progress dialog and
 * starts a remembered login with this presenter as the callback, and fetchUser starts the
 * device-info fetch. Each callback acts only while a view is attached. The dialog that login opens
 * is hidden by a login failure or by either device-info outcome, never by login success.
 */
package com.philips.dreammapper.fragment;

import com.philips.dreammapper.device.DeviceInfoListener;
import com.philips.dreammapper.device.DeviceInfoManager;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;

import java.net.HttpURLConnection;

import unnamed.LoginCallback;
import unnamed.LoginManager;

/**
 * Drives a LoginView: signs the user in with the credentials the logon page gave, then fetches the
 * user's devices, and tells the view which error to show when either fails.
 */
public class LoginPresenter implements LoginCallback, DeviceInfoListener {
    /**
     * Not final because clear sets it to null, and every callback checks it before use.
     */
    private LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    /**
     * Drops the view, so results that arrive later reach nobody.
     */
    public void clear() {
        view = null;
    }

    public void login(String email, char[] password) {
        view.showProgressDialog();
        new LoginManager().loginWithRemember(email, password, this, true);
    }

    public void fetchUser() {
        new DeviceInfoManager().getDeviceInfo(this);
    }

    @Override
    public void onLoginSuccess(RespironicsUser user) {
        if (view != null) {
            // The progress dialog is left showing here; only onLoginFailure and the device-info
            // callbacks hide it.
            view.onLoginSuccess(user);
        }
    }

    /**
     * Wrong credentials (the server's login error code, or 401) give the login error, 412 the
     * phone's date and time error, and any other failure the retry dialog.
     */
    @Override
    public void onLoginFailure(int error) {
        if (view != null) {
            view.hideProgressDialog();
            if (error == AppConfig.loginErrorCode || error == HttpURLConnection.HTTP_UNAUTHORIZED) {
                view.showLoginError();
            } else if (error == HttpURLConnection.HTTP_PRECON_FAILED) {
                view.showServerError();
            } else {
                // For example, a 500 lands here.
                view.showRetryDialog();
            }
        }
    }

    @Override
    public void onDeviceInfoSuccess() {
        if (view != null) {
            view.hideProgressDialog();
            view.onDeviceInfoReady();
        }
    }

    @Override
    public void onDeviceInfoFailure(int errorCode) {
        if (view != null) {
            view.hideProgressDialog();
            // The error code is not looked at, so every device-info failure offers a retry.
            view.showRetryDialog();
        }
    }
}
