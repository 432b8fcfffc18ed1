package com.philips.dreammapper.fragment;

import java.util.List;

import unnamed.FeedItem;

/**
 * The view side of PrescriptionPresenter: the feed screen, shown the server's messages (or the
 * empty state), its progress and its errors.
 */
public interface PrescriptionView {

    /**
     * PrescriptionPresenter passes an empty feed to this method unchanged.
     */
    void showPrescriptions(List<FeedItem> prescriptions);

    void showNoPrescriptions();

    void showProgressDialog();

    void hideProgressDialog();

    void showError(int error);

    void showAbsoluteServerDialog();
}
