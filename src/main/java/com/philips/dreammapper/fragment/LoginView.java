package com.philips.dreammapper.fragment;

import com.philips.dreammapper.models.RespironicsUser;

/**
 * The view side of LoginPresenter: the logon screen, told of the sign-in and of the user's
 * devices being fetched, and shown progress and errors.
 */
public interface LoginView {

    void showProgressDialog();

    void hideProgressDialog();

    boolean isLoginLocked();

    /**
     * Called while the login progress dialog is still showing.
     */
    void onLoginSuccess(RespironicsUser user);

    void onDeviceInfoReady();

    void showLoginError();

    void showServerError();

    void showRetryDialog();
}
