package com.philips.dreammapper.fragment;

import java.util.List;

import unnamed.BadgeListener;
import unnamed.BluetoothSyncView;
import unnamed.EulaUpdateListener;
import unnamed.FeedItem;
import unnamed.SleepDataSet;

/**
 * The sleep screen as its presenter (SleepPresenter) sees it: it shows the loaded week, the
 * re-consent prompt, the feed badge and the outcome of the server requests.
 */
public interface SleepScreenView extends BluetoothSyncView, EulaUpdateListener, BadgeListener {

    /**
     * Called with the loaded week of sleep data.
     */
    void showGraphData(SleepDataSet sleepDataSet);

    /**
     * Takes the fetched feed messages so the screen can look through them for a silent
     * prescription.
     */
    void checkForSilentPrescriptionAndUpdate(List<FeedItem> list);

    void closeProgressDialog();

    void hideProgressDialog();

    void expandGraphView();

    void hideSleepLayouts();

    boolean isLoggedToAppTentive();

    void setLogToAppTentive();

    void refreshMenu();

    void setCountry(String country);

    void showAbsoluteServerDialog();

    void showErrorDialog(int statusCode);
}
