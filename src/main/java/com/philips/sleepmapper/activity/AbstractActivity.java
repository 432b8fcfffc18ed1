/*
 * Base activity that sets up tracking with the application context on create and ties Config
 * lifecycle-data collection to pause and resume, so subclasses get both by calling through to
 * super.
 */
package com.philips.sleepmapper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.mobile.Config;
import com.philips.dreammapper.R;

import unnamed.TrackingManager;

public abstract class AbstractActivity extends AppCompatActivity {

    private void initTracking(Context context) {
        TrackingManager.getInstance().init(context);
    }

    /**
     * Builds a new dialog on each call; callers that want reuse must keep it themselves.
     */
    protected ProgressDialog getProgressDialog(boolean isCancelable) {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.TransparentDialog);
        progressDialog.setCancelable(isCancelable);
        return progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTracking(getApplicationContext());
        Config.setContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
    }
}
