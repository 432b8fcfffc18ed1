/*
 * Callback for an info-with-session request: success delivers a DMInfoWithSession, and error
 * carries no details.
 */
package com.philips.dreammapper.device;

public interface IInfoSessionResponseListener {

    void onSuccessInfoWithSession(DMInfoWithSession infoWithSession);
    void onErrorInfoWithSession();
}
