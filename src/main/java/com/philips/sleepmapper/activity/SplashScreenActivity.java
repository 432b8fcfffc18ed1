/*
 * Drives app startup: loads debug preferences off the main thread, sends the startup request, and
 * on the reply opens the next screen after a short delay. Control runs onCreate, ConfigLoadTask,
 * RequestTask, then messageHandler, which calls startActivityDelayed or showErrorDialog; a retry
 * from the error dialog re-enters at ConfigLoadTask. A missing stored country overrides the
 * startup result. The error dialog is torn down on pause and rebuilt on resume.
 */
package com.philips.sleepmapper.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.NetworkStatus;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.ServerUrls;

import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.RequestTask;
import unnamed.StartupRequest;

/**
 * This activity runs the startup request and starts the next activity based on its result.
 */
public class SplashScreenActivity extends AbstractActivity {

    private Handler mainHandler;
    private Dialog progressDialog;
    private Dialog errorDialog;
    /**
     * Set when onPause removes a visible error dialog, so onResume builds a new one.
     */
    private boolean errorDialogPending;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When another activity already sits below it in the task, this instance closes at once
        // instead of restarting the startup flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.splash_screen);
        // Created on the main thread, so delayed starts run there; onDestroy sets it to null to
        // stop later posts.
        mainHandler = new Handler();

        progressDialog = new ProgressDialog(this, R.style.TransparentDialog);
        // Created here but shown only when the user presses retry in the error dialog.
        progressDialog.setCancelable(false);
        ServerUrls.initDebugPrefs(getApplicationContext());
        AppUtils.updateLocale(this);
        new ConfigLoadTask().execute();
    }

    private class ConfigLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs on a background thread; because onPostExecute follows it, AppConfig is set
            // before the startup request is built.
            if (!AppConfig.environment.isProduction()) {
                PreferencesStore store = new PreferencesStore(getApplicationContext());
                AppConfig.buildType = store.getWebUrl();
                AppConfig.altApiKey = store.getOtherWebUrl();
                AppConfig.altClientId = store.getOtherPcmUrl();
                AppConfig.isDebug = store.isUseLocal();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void output) {
            HttpRequest request = new HttpRequest();
            request.content = new StartupRequest(getApplicationContext());
            // onPostExecute runs on the main thread; the reply returns to messageHandler as a
            // Message whose obj is an HttpResponse.
            new RequestTask(false, getApplicationContext(), messageHandler, null).execute(request);
        }
    }

    /**
     * Built as the activity is constructed on the main thread, so handleMessage runs there and can
     * touch dialogs and start activities.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            PreferencesStore store = new PreferencesStore(getApplicationContext());
            // A null stored country sends the user to country selection whatever the startup
            // result was.
            if (store.getCountry() == null) {
                startActivityDelayed(SelectCountryActivity.class);
                return;
            }
            // Halt offers a retry, each of the other three actions picks the next activity, and
            // any other value leaves the splash showing.
            switch ((StartupRequest.Action) ((HttpResponse) message.obj).result) {
                case Halt:
                    showErrorDialog(SplashScreenActivity.this);
                    break;
                case FirstTimeUser:
                    startActivityDelayed(FirstNightActivity.class);
                    break;
                case NoLoggedInUser:
                    startActivityDelayed(LoginActivity.class);
                    break;
                case Proceed:
                    startActivityDelayed(HomePannelActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared so no later pause or resume sees a stale dialog.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog.cancel();
            errorDialog = null;
        }
        if (mainHandler != null) {
            // Clears pending work on mainHandler, the delayed start among it.
            mainHandler.removeCallbacksAndMessages(null);
        }
        mainHandler = null;
        getLoaderManager().destroyLoader(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog showing at pause is closed and replaced by a flag; onResume builds a fresh one,
        // so the retry choice survives leaving and returning.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog.cancel();
            errorDialog = null;
            errorDialogPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (errorDialogPending) {
            errorDialogPending = false;
            showErrorDialog(this);
        }

    }

    /**
     * Waits 2000 ms so the splash stays visible, then starts the target and finishes this
     * activity; a splash already destroyed starts nothing.
     */
    private void startActivityDelayed(final Class<? extends Activity> activityClass) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(),activityClass));
                finish();
            }
        }, 2000);
    }

    /**
     * Shows the error dialog that lets the user retry the startup request.
     */
    private void showErrorDialog(Context context) {
        View.OnClickListener yesClickListener, noClickListener, settingClickListener;
        yesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                new ConfigLoadTask().execute();
            }
        };
        noClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        };
        settingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashScreenActivity.this, SelectServerActivity.class));
                finish();
            }
        };
        // The dialog is built only while the activity is live, since a dialog needs a window that
        // still exists.
        if (context != null
                && context instanceof Activity
                && !((Activity) context).isDestroyed()
                && !((Activity) context).isFinishing()) {
            // Online failures offer retry or exit; offline, non-production builds swap exit for a
            // settings button that opens server selection, while production builds keep retry or
            // exit.
            if (NetworkStatus.isOnline()) {
                errorDialog = MessageDialog.create(context,
                        R.string.ALERT_ERROR_TITLE,
                        R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE,
                        R.drawable.icon_launcher,
                        R.string.ALERT_RETRY_BUTTON,
                        R.string.ALERT_OK_BUTTON,
                        yesClickListener,
                        noClickListener,
                        false);
                errorDialog.show();
            } else {
                if (!AppConfig.environment.isProduction()) {
                    errorDialog = MessageDialog.create(context,
                            R.string.ALERT_ERROR_TITLE,
                            R.string.ALERT_CHECK_INTERNET_MESSAGE,
                            R.drawable.icon_launcher,
                            R.string.ALERT_RETRY_BUTTON,
                            R.string.SCREEN_SETTINGS_TITLE,
                            yesClickListener,
                            settingClickListener,
                            false);
                } else {
                    errorDialog = MessageDialog.create(context,
                            R.string.ALERT_ERROR_TITLE,
                            R.string.ALERT_CHECK_INTERNET_MESSAGE,
                            R.drawable.icon_launcher,
                            R.string.ALERT_RETRY_BUTTON,
                            R.string.ALERT_OK_BUTTON,
                            yesClickListener,
                            noClickListener,
                            false);
                }
                errorDialog.show();
            }
        }
    }
}
