/*
 * Hosts the debug server selection fragment in one content frame, replacing whatever is there.
 * Shared libraries are set up before the base start, and returnToSplash restarts the startup flow
 * and closes this screen.
 */
package com.philips.sleepmapper.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.debug.SelectServerFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;

import unnamed.FragmentNavigator;

/**
 * This activity shows the server selection screen.
 */
public class SelectServerActivity extends BaseActivity {


    @Override
    public Dialog getWaitingDialog(String... text) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
        if (text != null && text.length > 0) {
            ((TextView)dialog.findViewById(R.id.loading_dialog_text)).setText(text[0]);
        }
        return dialog;
    }

    @Override
    public void navigateFragmentTo(int displayId,Fragment fragment) {
        // displayId is ignored; every navigation replaces the fragment in the content frame.
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    @Override
    public void setupAppTitle(boolean forceRefresh) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_server_selection);
        // With no window background and an RGBA_8888 format, the layout does all drawing in 32-bit
        // colour.
        getWindow().setBackgroundDrawable(null);
        getWindow().setFormat(PixelFormat.RGBA_8888);
       showServerFragment();
    }

    private void showServerFragment() {
        FragmentMessage myMessage = new FragmentMessage();
        myMessage.setButtonId(6);
        AbstractBaseFragment selectServerFragment = new SelectServerFragment();
        selectServerFragment.myMessage = myMessage;
        FragmentNavigator.replaceFragment(this, R.id.content_frame, selectServerFragment);
    }

    public void returnToSplash() {
        // The splash's settings button finishes the splash before opening this screen, so
        // returning starts a new splash instance.
        startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Libraries are set up before super.onStart, which dispatches start to the hosted
        // fragment.
        BaseActivity.initLibraries(getApplicationContext());
        super.onStart();
    }
}
