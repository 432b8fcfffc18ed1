package com.philips.dreammapper.communication;

/**
 * The app's traffic with the server as a whole.
 */
public class CommunicationManager {

    private static final CommunicationManager instance = new CommunicationManager();

    public static CommunicationManager getInstance() {
        return instance;
    }

    /**
     * Drops the server requests still queued or running, so none of them completes after a logout.
     */
    public void clear() {
        // Uses the shared RequestQueue, and creates it if no request has yet done so.
        RequestQueue.getInstance().cancelAll();
    }
}
