/*
 * Starts the sleep screen's background loads, each through its own request object and an inline
 * listener, and routes the results to the SleepScreenView. Failures of the side requests go
 * through reportFailure, while summary failures show dialogs of their own. Two fields link calls
 * across time: consentOption carries the last consent check's answer into showConsentDialogs, and
 * deviceStatePending defers loadDeviceState until the contact-preferences callback arrives. A
 * main-looper Handler holds at most one pending summary reload.
 */
package com.philips.dreammapper.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.communication.JsonRequest;
import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.device.DeviceInfoListener;
import com.philips.dreammapper.device.DeviceInfoManager;
import com.philips.dreammapper.http.pcm.requests.PcmRequest;
import com.philips.dreammapper.model.passwordExpiry.GetPasswordExpiration;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Logger;

import java.net.HttpURLConnection;
import java.util.List;

import unnamed.AnalyticsScreen;
import unnamed.AnalyticsTracker;
import unnamed.CacheCleaner;
import unnamed.ConnectionListener;
import unnamed.ConsentCallback;
import unnamed.DataCallback;
import unnamed.DataRange;
import unnamed.FeedItem;
import unnamed.FeedRepository;
import unnamed.LanguagePreferenceRequest;
import unnamed.LinkedInfoRequest;
import unnamed.MaskDataListener;
import unnamed.MaskDataRequest;
import unnamed.PatientConsentRequest;
import unnamed.PreferenceManager;
import unnamed.RequestCallback;
import unnamed.ResponseListener;
import unnamed.SerialRequest;
import unnamed.SessionStore;
import unnamed.SleepDataSet;
import unnamed.SummaryListener;
import unnamed.Ticker;
import unnamed.UserRepository;

/**
 * Presenter of the sleep screen: loads the therapy summary weeks, the device info, the feed's
 * prescriptions, the patient's country, consents, contact preferences, clinician link and password
 * expiry, and hands the results to the SleepScreenView.
 */
public class SleepPresenter {

    private static final String TAG = "SleepPresenter";
    /**
     * While the screen is up, the summary is loaded again once an hour.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 3600000;

    private final SleepScreenView view;
    /**
     * Bound to the main looper, so the delayed reload runs on the UI thread whatever thread calls
     * scheduleRefresh.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field because removeCallbacks matches by the Runnable object; a fresh method
     * reference per call would not cancel the one already posted.
     */
    private final Runnable delayedRefresh = this::loadSleepSummary;
    /**
     * The option of the last consent check (see ConsentCallback), whose missing notices
     * showConsentDialogs saves as accepted.
     */
    private int consentOption;
    /**
     * Set when the clinician link was asked for before the contact preferences gave the user's
     * GUID; the link is then looked up once they are loaded.
     */
    private boolean deviceStatePending;

    /**
     * Shared by loadSleepSummary and loadPreviousData, so both weeks feed the same graph and the
     * same error handling.
     */
    private final SummaryListener summaryListener = new SummaryListener() {
        @Override
        public void onSummaryLoaded(SleepDataSet sleepDataSet) {
            view.showGraphData(sleepDataSet);
            // The sleep-screen page tag goes out only while the view reports it has not been
            // logged yet; setLogToAppTentive then suppresses it for later loads.
            if (!view.isLoggedToAppTentive()) {
                AnalyticsTracker.getInstance().sendPageTag(AnalyticsScreen.DM_ANALYTICS_SLEEP_SCREEN, null);
                view.setLogToAppTentive();
            }
        }

        @Override
        public void onFailure(int statusCode) {
            view.hideProgressDialog();
            // A 412 shows no dialog; the server's 412 for a patient without data arrives as an
            // empty week instead.
            if (statusCode == HttpURLConnection.HTTP_GONE) {
                // 410 (HTTP_GONE) gets the server dialog rather than the generic error dialog; a
                // 500, for example, reaches showErrorDialog(500) instead.
                view.showAbsoluteServerDialog();
            } else if (statusCode != HttpURLConnection.HTTP_PRECON_FAILED) {
                view.showErrorDialog(statusCode);
            }
        }
    };

    /**
     * Hears the outcome of telling the server the patient's language.
     */
    private final Ticker languageListener = new Ticker() {
        @Override
        public void stop() {
            // In this Ticker, stop serves as the success callback and setInterval as the failure
            // callback that carries the status code.
            Logger.logDebug(TAG, "Language sent");
        }

        @Override
        public void setInterval(int statusCode) {
            reportFailure("Language", statusCode);
        }
    };

    public SleepPresenter(SleepScreenView view) {
        this.view = view;
    }

    /**
     * Loads the current week of the therapy summary.
     */
    public void loadSleepSummary() {
        // A new CacheCleaner is made per call; the range argument picks the current week, and
        // results and failures come back through summaryListener.
        new CacheCleaner().fetch(summaryListener, DataRange.CURRENT_DATA);
    }

    /**
     * Shows the week before the one on screen, from the cache or from the server.
     */
    public void loadPreviousData() {
        new CacheCleaner().fetch(summaryListener, DataRange.PREVIOUS_DATA);
    }

    /**
     * Shows the cached week after the one on screen.
     */
    public void showLatestData() {
        // loadNextWeek returns its data directly, with no listener, so there is no failure path or
        // dialog here.
        view.showGraphData(new CacheCleaner().loadNextWeek());
    }

    /**
     * Loads the therapy devices' info (which decides whether AHI and mask fit are shown), then the
     * current week of the summary.
     */
    public void loadDeviceInfo() {
        new DeviceInfoManager().getDeviceInfo(new DeviceInfoListener() {
            @Override
            public void onDeviceInfoSuccess() {
                loadSleepSummary();
            }

            @Override
            public void onDeviceInfoFailure(int errorCode) {
                reportFailure("Device info", errorCode);
                // The summary is loaded in both outcomes, so a failed device-info fetch still
                // leads to a summary load, after the failure is reported.
                loadSleepSummary();
            }
        });
    }

    /**
     * Loads the feed and hands its items to the view, which pushes a waiting prescription to the
     * device, and updates the feed badge.
     */
    public void loadPrescriptions() {
        new FeedRepository().setListener(new DataCallback() {
            @Override
            public void onDataReceived(List<FeedItem> feedItemList) {
                // Both calls run only on success; a feed error leaves the badge as it was.
                view.checkForSilentPrescriptionAndUpdate(feedItemList);
                view.updateBadge();
            }

            @Override
            public void onError(int call) {
                reportFailure("Feed", call);
            }
        });
    }

    /**
     * Loads the patient's country, which the licence agreement link and the shop menu entry use.
     */
    public void loadServerConfig() {
        new MaskDataRequest().load(new MaskDataListener() {
            @Override
            public void onDataLoaded(String countryCode) {
                // refreshMenu follows setCountry so the menu is rebuilt with the new country; a
                // null country is passed on just as MaskDataRequest delivered it.
                view.setCountry(countryCode);
                view.refreshMenu();
            }

            @Override
            public void onRequestError(int error) {
                reportFailure("Patient country", error);
            }
        });
    }

    /**
     * Loads the contact preferences (which give the user's GUID) and checks the patient's consents;
     * a missing privacy notice or EULA consent reaches the view as its re-consent option. The
     * app's language goes to the server until it has been taken for the user.
     */
    public void loadPatientInfo() {
        RespironicsUser user = new UserRepository().getCurrentUser();
        // A null user skips only the language request, not the preferences and consent requests
        // below.
        if (user != null && !user.hasSentLanguageToServer) {
            new LanguagePreferenceRequest().submit(AppUtils.getLocaleLanguageTag(), languageListener);
        }
        // The preferences and consent requests start without waiting for each other, so their
        // callbacks may arrive in either order.
        new PreferenceManager().setListener(new RequestCallback() {
            @Override
            public void onRequestFailed(int status) {
                reportFailure("Contact preferences", status);
            }

            @Override
            public void onRequestDone() {
                // The flag is cleared before loadDeviceState is called; if the GUID is still
                // missing, that call sets it again and waits for the next preferences result.
                if (deviceStatePending) {
                    deviceStatePending = false;
                    loadDeviceState();
                }
            }
        });
        new PatientConsentRequest().sendRequest(new ConsentCallback() {
            @Override
            public void onNavigateHome(int status) {
                // Stored before the view is told, so a later showConsentDialogs call uses this
                // status.
                consentOption = status;
                view.onEULAPrivacyUpdate(status);
            }

            @Override
            public void onRetry() {
                Logger.logError(TAG, "Patient consent request failed");
            }
        });
    }

    /**
     * Looks up whether a clinician is linked to the patient, which decides whether the device
     * settings may be changed.
     */
    public void loadDeviceState() {
        // Without the GUID the lookup is deferred instead of sent. The flag is consumed only by
        // the contact-preferences callback set in loadPatientInfo, so it resolves only after that
        // method has run.
        if (PreferenceManager.getContactPreferences().getContactPreferenceUserGuid() == null) {
            deviceStatePending = true;
            return;
        }
        new LinkedInfoRequest().start(new ResponseListener() {
            @Override
            public void onSuccess() {
                Logger.logDebug(TAG, "Clinician link loaded");
            }

            @Override
            public void onFailure(int statusCode) {
                reportFailure("Clinician link", statusCode);
            }
        });
    }

    /**
     * Loads the password expiry record and ends the session once the password is older than the
     * expiry duration.
     */
    public void loadPasswordExpiry() {
        JsonRequest request = new JsonRequest(Request.Method.GET, PcmRequest.PASSWORD_EXPIRY_URL.getUrl(), null,
                response -> {
                    Logger.logJson(TAG, "Password expiry response", response.toString());
                    GetPasswordExpiration expiration = new Gson().fromJson(response.toString(), GetPasswordExpiration.class);
                    SessionStore sessionStore = SessionStore.getInstance();
                    // Example: a duration of 0 stores false, and a duration of 90 stores true.
                    sessionStore.setPasswordExpiration(expiration.getPasswordExpirationDuration() > 0);
                    if (sessionStore.shouldForceLogoutUser2(expiration)) {
                        // The force-logout flag is set before the broadcast, so a receiver
                        // handling FORCE_LOGOUT already sees it in SessionStore.
                        sessionStore.setForceLogout(true);
                        // LocalBroadcastManager delivers only inside this app's process, to
                        // receivers registered with it for this action.
                        LocalBroadcastManager.getInstance(DreamMapperApp.getAppContext()).sendBroadcast(new Intent("FORCE_LOGOUT"));
                    }
                },
                error -> Logger.logError(TAG, "Password expiry request failed", error));
        // Queued on the shared RequestQueue; a failed request is only logged, and the session is
        // left as it was.
        RequestQueue.getInstance().addRequest(request);
    }

    /**
     * Saves the notices of the last consent check that the patient has now accepted.
     */
    public void showConsentDialogs() {
        // Example: option 1 accepts Privacy, 2 accepts EULA and 3 accepts both; 0 or any other
        // value sends nothing.
        if (consentOption == 1 || consentOption == 3) {
            acceptConsent("Privacy");
        }
        if (consentOption == 2 || consentOption == 3) {
            acceptConsent("EULA");
        }
    }

    /**
     * Loads the summary again after an hour, unless cancelled before.
     */
    public void scheduleRefresh() {
        // Removing first keeps at most one reload pending, so repeated calls restart the hour
        // instead of stacking reloads; 3600000 ms is 60 × 60 × 1000.
        handler.removeCallbacks(delayedRefresh);
        handler.postDelayed(delayedRefresh, REFRESH_INTERVAL_MILLIS);
    }

    public void cancelDelayedRefresh() {
        handler.removeCallbacks(delayedRefresh);
    }

    private void acceptConsent(String consentType) {
        // Each consent is sent as accepted (true) through its own SerialRequest, so Privacy and
        // EULA succeed or fail independently.
        new SerialRequest().send(new ConnectionListener() {
            @Override
            public void onSuccess() {
                Logger.logDebug(TAG, consentType + " consent accepted");
            }

            @Override
            public void onError(int statusCode) {
                // A label such as "EULA consent" goes to reportFailure, so a 410 here also opens
                // the server dialog.
                reportFailure(consentType + " consent", statusCode);
            }
        }, consentType, true);
    }

    /**
     * A 410 means this app version is no longer served; other failures of the background requests
     * are only logged, and the next refresh asks again.
     */
    private void reportFailure(String request, int statusCode) {
        // Example: reportFailure("Feed", 500) logs "Feed request failed: 500" and shows nothing.
        if (statusCode == HttpURLConnection.HTTP_GONE) {
            view.showAbsoluteServerDialog();
        } else {
            Logger.logError(TAG, request + " request failed: " + statusCode);
        }
    }
}
