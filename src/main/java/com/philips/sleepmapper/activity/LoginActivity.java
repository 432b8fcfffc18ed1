/*
 * Shows the login web view in one content frame. On a fresh start it copies debug server
 * preferences into AppConfig in non-production builds and places a LoginWebViewFragment, keeping a
 * reference for back handling. A recreated instance restarts at the splash screen instead.
 * Analytics are flushed on start, and the Flurry session ends on stop when AppConfig.enabled is
 * false.
 */
package com.philips.sleepmapper.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.LoginWebViewFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.utils.AppConfig;

import unnamed.FragmentNavigator;
import unnamed.AnalyticsTracker;

/**
 * This activity shows the login screen.
 */

public class LoginActivity extends BaseActivity {

    private LoginWebViewFragment loginFragment;

    @Override
    public Dialog getWaitingDialog(String... text) {
        // This activity supplies no waiting dialog.
        return null;
    }

    @Override
    public void setupAppTitle(boolean forceRefresh) {
    }

    @Override
    public void navigateFragmentTo(int displayId,Fragment fragment) {
        FragmentNavigator.showFragment(this, R.id.content_frame, displayId,fragment);
    }

    @Override
    public void onBackPressed() {
        /*
        Add custom behaviour when back button is getting pressed on the Webview fragment.
         */
        Fragment currentFragment = FragmentNavigator.getTopFragment(this);
        // While the login web view is on top, back only closes its progress dialog and never
        // leaves the activity; loginFragment is the instance placed in onCreate.
        if(currentFragment instanceof LoginWebViewFragment) {
            loginFragment.dismissProgressDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same recreate rule as the first-night screen: super.onCreate(null) skips fragment
        // restore, then the splash screen restarts the flow.
        if(savedInstanceState != null && !savedInstanceState.isEmpty()) {
            super.onCreate(null);
            Intent navigationIntent = new Intent();
            navigationIntent.setClass(this, SplashScreenActivity.class);
            startActivity(navigationIntent);
            finish();
        }
        else {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.actvity_login);
            // Copies the stored debug server choices into AppConfig's static fields before the
            // login page is placed; the splash screen does the same on its startup path.
            if (!AppConfig.environment.isProduction()) {
                PreferencesStore store = new PreferencesStore(getApplicationContext());
                AppConfig.buildType = store.getWebUrl();
                AppConfig.altApiKey = store.getOtherWebUrl();
                AppConfig.altClientId = store.getOtherPcmUrl();
                AppConfig.isDebug = store.isUseLocal();
            }

            loginFragment = new LoginWebViewFragment();
            FragmentMessage myMessage = new FragmentMessage();
            AbstractBaseFragment fragment = loginFragment;
            fragment.myMessage = myMessage;
            FragmentNavigator.replaceFragment(this,R.id.content_frame, fragment);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().flushAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!AppConfig.enabled) {
            FlurryAgent.onEndSession(this);
        }
    }

}
