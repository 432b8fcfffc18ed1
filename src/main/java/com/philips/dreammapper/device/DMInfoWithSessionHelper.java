/*
 * Holds the most recent max session id in one lazily created, process-wide instance, written by
 * DMInfoMaxSessionRequestManager and readable from anywhere.
 */
package com.philips.dreammapper.device;

import com.philips.dreammapper.utils.Logger;

public class DMInfoWithSessionHelper {

    private static final String TAG = DMInfoWithSessionHelper.class.getSimpleName();
    private static DMInfoWithSessionHelper mInstance;
    /**
     * Stays -1 until a request stores an id; request errors also reset it to -1.
     */
    private int maxSessionId = -1;

    // singleton, obtained through getInstance()
    private DMInfoWithSessionHelper() {
    }

    public static DMInfoWithSessionHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DMInfoWithSessionHelper();
        }
        return mInstance;
    }

    public int getMaxSessionId() {
        Logger.logDebug(TAG, "In getMaxSessionId ==>" + maxSessionId);
        return maxSessionId;
    }

    /**
     * Package-private, so only classes in this package can change the id.
     */
    void setMaxSessionId(int maxSessionId) {
        Logger.logDebug(TAG, "In setMaxSessionId ==>" + maxSessionId);
        this.maxSessionId = maxSessionId;
    }
}
