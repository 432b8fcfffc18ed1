/*
 * Hosts the first-night guide in one content frame. On a fresh start it records an analytics event
 * and shows either the mask-type picker or the guide web view, chosen from the current user's
 * stored mask and connection type. When the system recreates it from saved state, it restarts the
 * flow at the splash screen and finishes instead. Fragments are shown through FragmentNavigator
 * under display id 2.
 */
package com.philips.sleepmapper.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.fng.FirstNightWebViewFragment;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.settings.MaskTypeFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseListFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;

import unnamed.FragmentNavigator;
import unnamed.AnalyticsTracker;
import unnamed.AnalyticsScreen;
import unnamed.UserRepository;

/**
 * This class is controller of FirstNightGuide module.
 */

public class FirstNightActivity extends BaseActivity {

    public void showObsoleteDialog() {
        // Dismissing this dialog in any way ends the whole process with System.exit(0), so the
        // user cannot continue past it.
        final Dialog mDialog = MessageDialog.create(this, R.string.ALERT_ERROR_TITLE, R.string.ALERT_APP_OBSOLETE_MESSAGE, R.string.ALERT_OK_BUTTON);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                System.exit(0);
            }
        });
        mDialog.show();
    }

    public Fragment createFragment(int displayId) {
        // Passes displayId to FragmentNavigator.popBackStack and returns null, so callers receive
        // no new fragment from this method.
        FragmentNavigator.popBackStack(this, displayId);
        return null;
    }

    @Override
    public Dialog getWaitingDialog(String... text) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
        // Only the first string is used; with no arguments the layout's own text stays.
        if (text != null && text.length > 0) {
            ((TextView)dialog.findViewById(R.id.loading_dialog_text)).setText(text[0]);
        }
        return dialog;
    }

    @Override
    public void setupAppTitle(boolean forceRefresh) {
    }

    @Override
    public void navigateFragmentTo(int displayId,Fragment fragment) {
        FragmentNavigator.showFragment(this, R.id.content_frame, displayId,fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-empty saved state means the activity was recreated; passing null to super.onCreate
        // stops the fragment manager from restoring old fragments, and the flow restarts from the
        // splash screen.
        if(savedInstanceState != null && !savedInstanceState.isEmpty()) {
            super.onCreate(null);
            Intent navigationIntent = new Intent();
            navigationIntent.setClass(this, SplashScreenActivity.class);
            startActivity(navigationIntent);
            finish();
        }
        else {
            super.onCreate(savedInstanceState);
            // Window features have to be requested before setContentView adds content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.fragment_containers);
            AnalyticsTracker.getInstance().trackEvent(AnalyticsScreen.DM_ANALYTICS_FIRST_NIGHT_GUIDE, null);
            UserRepository userRepository = new UserRepository();
            RespironicsUser user = userRepository.getCurrentUser();
            // The mask picker appears only for an existing user with neither a mask nor a
            // connection type; short-circuiting keeps mDeviceConfigState from being read for a
            // null user.
            if(user != null
                    && user.getMask() == null
                    && user.mDeviceConfigState.getConnectionType() == null) {
                AbstractBaseListFragment fragment = new MaskTypeFragment();
                FragmentMessage myMessage = new FragmentMessage();
                fragment.setMessage(myMessage);
                navigateFragmentTo(2, fragment);
            }
            else {
                AbstractBaseFragment fragment = new FirstNightWebViewFragment();
                FragmentMessage myMessage = new FragmentMessage();
                fragment.myMessage = myMessage;
                navigateFragmentTo(2, fragment);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug("SM-Detail", String.format("%s onDestroy()  ", FirstNightActivity.class.getName()));
        super.onDestroy();
    }
}
