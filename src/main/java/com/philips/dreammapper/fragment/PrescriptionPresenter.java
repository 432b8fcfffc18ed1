package com.philips.dreammapper.fragment;

import java.net.HttpURLConnection;
import java.util.List;

import unnamed.DataCallback;
import unnamed.DeleteMessagesRequest;
import unnamed.FeedItem;
import unnamed.FeedRepository;
import unnamed.ResponseCallback;

/**
 * Drives a PrescriptionView: fetches the feed's messages from the server and deletes a message
 * there once it has been opened, then fetches the feed again.
 */
public class PrescriptionPresenter implements DataCallback, ResponseCallback {
    private PrescriptionView view;

    public PrescriptionPresenter(PrescriptionView view) {
        this.view = view;
    }

    /**
     * Drops the view, so results that arrive later reach nobody.
     */
    public void clear() {
        view = null;
    }

    public void fetchPrescriptions() {
        if (view != null) {
            // The fetch still goes ahead after clear; its result is then dropped.
            view.showProgressDialog();
        }
        new FeedRepository().setListener(this);
    }

    /**
     * An unread message is removed from the feed and deleted on the server, and the feed is fetched
     * again once the server has answered; for a read one the feed is only fetched again.
     */
    public void loadPrescriptions(boolean unread, String messageId) {
        if (unread) {
            // The message is removed from the local feed before the server has answered the
            // delete.
            FeedRepository.removeMessage(messageId);
            // The server's answer comes to onSuccess, which fetches the feed again, or to
            // onFailure.
            new DeleteMessagesRequest().deleteMessage(messageId, this);
        } else {
            new FeedRepository().setListener(this);
        }
    }

    @Override
    public void onDataReceived(List<FeedItem> feedItemList) {
        if (view != null) {
            view.hideProgressDialog();
            view.showPrescriptions(feedItemList);
        }
    }

    @Override
    public void onError(int call) {
        if (view != null) {
            view.hideProgressDialog();
            // A 410 gets its own dialog; every other status goes to showError unchanged.
            if (call == HttpURLConnection.HTTP_GONE) {
                view.showAbsoluteServerDialog();
            } else {
                view.showError(call);
            }
        }
    }

    @Override
    public void onSuccess(List<?> result) {
        // The delete's result list is not used; only the feed fetched again is shown.
        new FeedRepository().setListener(this);
    }

    @Override
    public void onFailure(int statusCode) {
        onError(statusCode);
    }
}
