/*
 * Base class for settings screens that end a flow by returning home, send the Wi-Fi connection
 * setting and drive Bluetooth setup progress dialogs. A loaded user triggers the Wi-Fi request
 * only when an HCP is available. The success dialog follows in both cases, and its OK button leads
 * home. Bluetooth progress shows two dialogs and keeps the Bluetooth one in a field for a message
 * posted a moment later. A timer later dismisses both dialogs.
 */
package com.philips.dreammapper.fragmentsupport;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.BluetoothProgressDialog;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.sleepmapper.activity.HomePannelActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.BluetoothProgressUpdater;
import unnamed.ConnectionRequest;
import unnamed.Request;
import unnamed.RequestTask;
import unnamed.UserStateHandler;

public abstract class SettingsMenuFragment extends AbstractBaseFragment {
    /**
     * Set by showBluetoothSetupProgress and read by the delayed message task.
     */
    private BluetoothProgressUpdater bluetoothDialog;

    private void showWifiSuccessDialog() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SettingsMenuFragment.this.navigateHome();
            }
        };
        // The OK listener sends the user home rather than only closing the dialog.
        showDialog(MessageDialog.create(getActivity(), -1, R.string.ALERT_WIFI_STATUS_RESULT_SUCCESS, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, -1, listener, false));
    }

    public void showMessageDialog(int messageResId) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SettingsMenuFragment.this.navigateHome();
            }
        };
        // Same home-on-OK behaviour as the Wi-Fi success dialog, but with the caller's message.
        showDialog(MessageDialog.create(getActivity(), -1, messageResId, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, listener));
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        setHasOptionsMenu(true);
        super.onResume();
    }

    public void navigateHome() {
        // A set localized flag is used up once: it is cleared and the sleep screen is shown
        // instead of popping back to stack 3.
        if (AppUtils.localized) {
            AppUtils.localized = false;
            ((HomePannelActivity) getActivity()).showSleepScreen();
            return;
        }
        ((HomePannelActivity) getActivity()).popBackStackTo(3);
    }

    // The options menu is always enabled, whatever the caller asks for.
    @Override // androidx.fragment.app.Fragment
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(true);
    }

    // The menu is always kept hidden, whatever the caller asks for.
    @Override // androidx.fragment.app.Fragment
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(false);
    }

    private void sendWifiConnectionSetting(ProgressDialog progressDialog) {
        // Marks the Wi-Fi connection as primary and hands the caller's progress dialog to the task
        // that runs the request.
        ConnectionRequest connectionRequest = new ConnectionRequest();
        connectionRequest.handler = new UserStateHandler();
        connectionRequest.connectionType = ConnectionType.WIFI;
        connectionRequest.action = ((ConnectionRequest.Action) null).SET_CONNECTION;
        connectionRequest.primary = true;
        new RequestTask(false, getActivity(), null, progressDialog).execute(new Request[]{connectionRequest});
    }

    public void handleUserLoaded(ProgressDialog progressDialog, RespironicsUser respironicsUser) {
        // The success dialog below shows whether or not the request was sent.
        if (respironicsUser.isHcpAvailable) {
            sendWifiConnectionSetting(progressDialog);
        }
        showWifiSuccessDialog();
    }

    public void showBluetoothSetupProgress(final String str, final BluetoothProgressDialog bluetoothProgressDialog, ProgressDialog progressDialog) {
        bluetoothProgressDialog.show(getActivity().getSupportFragmentManager(), "BluetoothSetupProgress");
        progressDialog.show();
        // Stored so the posted task can reach it. A later call replaces it.
        this.bluetoothDialog = bluetoothProgressDialog;
        postProgressMessage(str, bluetoothProgressDialog);
    }

    private void postProgressMessage(final String str, final BluetoothProgressDialog bluetoothProgressDialog) {
        // Handler() binds to the calling thread's looper, so this needs a thread that has one,
        // such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Skips the message if the dialog closed during the 5 ms delay. The message goes
                // to whichever dialog the field holds when the task runs.
                if (bluetoothProgressDialog.getDialog() != null && bluetoothProgressDialog.getDialog().isShowing()) {
                    SettingsMenuFragment.this.bluetoothDialog.showMessage(str);
                }
            }
        }, 5L);
    }

    public void dismissProgressDelayed(final BluetoothProgressDialog bluetoothProgressDialog, final ProgressDialog progressDialog) {
        // Timer runs the task on its own background thread after 500 ms, not on the main thread.
        new Timer().schedule(new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                DialogFragment dialogFragment = bluetoothProgressDialog;
                if (dialogFragment != null && dialogFragment.getDialog() != null) {
                    // dismissAllowingStateLoss avoids the exception a plain dismiss throws once
                    // the activity state has been saved.
                    bluetoothProgressDialog.dismissAllowingStateLoss();
                }
                ProgressDialog dialog = progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 500L);
    }
}
