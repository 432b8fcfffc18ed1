/*
 * Help screen for Bluetooth data transfer that lets the user start a connection check against the
 * stored user's primary or secondary device and then reports the outcome. A connect click marks
 * the device to test as active, saves the user, and sends STOP, START and TRY_RASP_CONNECT local
 * broadcasts. The receiver registered in onResume then updates the shared progress dialog, falls
 * back from primary to secondary on failure, shows an error, or pops back toward the home stack.
 * Results arrive only while the receiver is registered, and the registered flag keeps onPause and
 * onStop from unregistering it twice.
 */
package com.philips.dreammapper.fragment.dataconnection;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.RobotoButton;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.settings.TherapyDeviceFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;
import com.philips.sleepmapper.activity.HomePannelActivity;

import unnamed.UserRepository;

public class BluetoothHelpFragment extends SettingsMenuFragment implements NavigableFragment {

    /**
     * True between registration in onResume and the first unregister in onPause or onStop, so the
     * second of those calls skips unregisterReceiver.
     */
    private boolean registered;
    /**
     * Dialog owned by the host activity; replaced on each connect click and cancelled on every
     * terminal outcome and lifecycle stop.
     */
    private ProgressDialog progressDialog;
    private UserRepository userStore;
    private RespironicsUser user;
    private RobotoButton connectButton1;
    private RobotoButton connectButton2;
    /**
     * Connection types of the primary and secondary device, read once in onCreateView and used by
     * layout choice, button state and fallback logic.
     */
    private ConnectionType connectionType1;
    private ConnectionType connectionType2;

    /**
     * Only actions added to the filter in onResume reach this receiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        // Failure actions go through showConnectionError, which may retry on the secondary device.
        // New data, no new data and a failed log upload all count as finished and leave the
        // screen. The literal is the receiver of equalsIgnoreCase, so an intent with a null action
        // matches nothing instead of throwing.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.logDebug("SM-BTooth", "BluetoothHelpFragment - Received a broadcast of " + intent.getAction());

            if("ACTION_INVALID_SERIAL".equalsIgnoreCase(intent.getAction())){
                showConnectionError();
            } else if ("ACTION_BT_FAILED".equalsIgnoreCase(intent.getAction())){
                showConnectionError();
            } else if("NEW_UDF_DATA".equalsIgnoreCase(intent.getAction())){
                navigateHome2();
            } else if("ACTION_NO_NEW_DATA".equalsIgnoreCase(intent.getAction())) {
                navigateHome2();
            } else if("ACTION_LOG_FAILED_TO_UPLOAD".equalsIgnoreCase(intent.getAction())){
                navigateHome2();
            } else if("ACTION_BT_FAILED_TO_READ".equalsIgnoreCase(intent.getAction())) {
                showConnectionError();
            } else if("ACTION_STATE_MACHINE_FAILED".equalsIgnoreCase(intent.getAction())) {
                showConnectionError();
            } else if("ACTION_PULL_PROGRESS".equalsIgnoreCase(intent.getAction())) {
                // Missing PullProgress extras set the progress to 0.
                progressDialog.setProgress(intent.getIntExtra("PullProgress", 0));
            } else if("ACTION_PULL_STARTED".equalsIgnoreCase(intent.getAction()))
            {
                progressDialog.show();
            }
        }
    };

    public boolean isValidEmail(final String email) {
        return true;
    }

    @Override
    public void setMessage(FragmentMessage myMessage) {
        this.myMessage = myMessage;
    }

    @Override
    public void setStackType(int stackType) {
        myStackType = stackType;
    }


    @Override
    public int navButtonId() {
        return myMessage.getButtonId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        // The host must be a HomePannelActivity, or this cast throws.
        progressDialog = ((HomePannelActivity)getActivity()).getProgressDialog(false);
        userStore = new UserRepository();
        user = userStore.getUser();
        // Both connection types must be set before selectLayout runs on the next line, because it
        // reads these fields.
        connectionType1 = user.mDeviceConfigState.getConnectionType();
        connectionType2 = user.mSecondaryDeviceConfigState.getConnectionType();
        // Inflated with a null parent and attachToRoot false; the returned view is attached by the
        // fragment framework.
        View v = inflater.inflate(selectLayout(), null, false);
        connectButton1 = (RobotoButton) v.findViewById(R.id.bt_help_connect_button1);
        connectButton1.setOnClickListener(connectClickListener);
        connectButton2 = (RobotoButton) v.findViewById(R.id.bt_help_connect_button2);
        connectButton2.setOnClickListener(connectClickListener);

        // With no Bluetooth device, both buttons are disabled, so startConnectionCheck's fallback
        // to navigateHome2 is not reached from a click.
        if((connectionType1 != ConnectionType.BLUETOOTH) && (connectionType2 != ConnectionType.BLUETOOTH)) {
            connectButton1.setEnabled(false);
            connectButton2.setEnabled(false);
        }

        View btHelpSetupButton = v.findViewById(R.id.bt_help_setup_button);
        btHelpSetupButton.setOnClickListener(setupClickListener);

        setupTitle(v);
        return v;
    }

        /**
         * Picks the integral layout when a Bluetooth-connected device reports pcmHasBluetooth,
         * otherwise the module layout. If both are Bluetooth, either flag suffices. If only the
         * primary is Bluetooth, only its flag counts. For example, primary Bluetooth without the
         * flag and secondary on another type gives module. Primary not Bluetooth and secondary
         * Bluetooth with the flag gives integral.
         */
        private int selectLayout(){
        if((connectionType1== ConnectionType.BLUETOOTH) && (connectionType2== ConnectionType.BLUETOOTH)
                && (user.mDeviceConfigState.mCurrentDevice.pcmHasBluetooth
                || user.mSecondaryDeviceConfigState.mCurrentDevice.pcmHasBluetooth)) {
            return R.layout.bluetooth_help_integral;
        } else if (((connectionType1 == ConnectionType.BLUETOOTH)
                ?user.mDeviceConfigState.mCurrentDevice.pcmHasBluetooth
                :((connectionType2 == ConnectionType.BLUETOOTH)
                        && user.mSecondaryDeviceConfigState.mCurrentDevice.pcmHasBluetooth))){
            return R.layout.bluetooth_help_integral;
        } else {
            return R.layout.bluetooth_help_module;
        }
    }

    private void setupTitle(View view){
        NavigationHost navHost = (NavigationHost) getActivity();
        navHost.setupAppTitle(false);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_bar);
        titleTextView.setText(getString(R.string.SCREEN_BT_HELP_TITLE));
    }

    private View.OnClickListener connectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((HomePannelActivity)getActivity()).clearCaches();
            // The dialog is fetched again here rather than reusing the one from onCreateView,
            // after the host's caches are cleared.
            progressDialog = ((HomePannelActivity)getActivity()).getProgressDialog(false);
            progressDialog.show();
            startConnectionCheck();
        }
    };

    /**
     * The primary is tried first; the secondary is checked here only when the primary is not
     * Bluetooth, and otherwise only later as the failure fallback in showConnectionError.
     */
    private void startConnectionCheck(){
        if(connectionType1 == ConnectionType.BLUETOOTH){
            checkPrimaryConnection();
        } else if(connectionType2 == ConnectionType.BLUETOOTH){
            checkSecondaryConnection();
        } else {
            navigateHome2();
        }
    }

    /**
     * Sends three local broadcasts in the fixed order STOP, START, TRY_RASP_CONNECT, all through
     * the host activity's LocalBroadcastManager.
     */
    private void sendConnectionBroadcasts(){
        Intent intentStop = new Intent();
        intentStop.setAction("STOP");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentStop);

        Intent intentStart = new Intent();
        intentStart.setAction("START");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentStart);

        Intent intentReconnect = new Intent();
        intentReconnect.setAction("TRY_RASP_CONNECT");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentReconnect);
    }

    /**
     * A failure while the primary is active retries on the secondary when that one is Bluetooth,
     * keeping the progress dialog open. Any other failure shows the error dialog and cancels
     * progress.
     */
    private void showConnectionError(){
        if((user.mActiveDevice.isPrimary) && (connectionType2 == ConnectionType.BLUETOOTH)){
            checkSecondaryConnection();
        } else {
            MessageDialog.create(getActivity(),
                    R.string.ALERT_ERROR_TITLE,
                    R.string.ALERT_BT_COMM_ERROR_MESSAGE,
                    R.drawable.icon_launcher,
                    R.string.ALERT_OK_BUTTON
            ).show();
            progressDialog.cancel();
        }
    }

    /**
     * The active device is saved before the broadcasts go out, so the stored user already names
     * the device being checked.
     */
    private void checkPrimaryConnection(){
        user.mActiveDevice = user.mDeviceConfigState;
        userStore.saveUser(user);
        sendConnectionBroadcasts();
        Logger.logDebug("SM-BTooth", "BluetoothHelpFragment - Primary connection check started");
    }

    private void checkSecondaryConnection(){
        user.mActiveDevice = user.mSecondaryDeviceConfigState;
        userStore.saveUser(user);
        sendConnectionBroadcasts();
        Logger.logDebug("SM-BTooth", "BluetoothHelpFragment - Secondary connection check started");
    }

    /**
     * Ends a check: cancels progress and asks the host to pop its back stack to position 1.
     */
    private void navigateHome2() {
        progressDialog.cancel();
        ((HomePannelActivity)getActivity()).popBackStackTo(1);
    }

    private View.OnClickListener setupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TherapyDeviceFragment frag = new TherapyDeviceFragment();
            Bundle args = new Bundle();
            // backCount 1 is passed to TherapyDeviceFragment as an argument.
            args.putInt("backCount", 1);
            frag.setArguments(args);
            navigateTo(frag);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        progressDialog.cancel();
        // The getActivity check skips unregistering once the fragment is detached.
        if(registered && (getActivity() != null)){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            registered = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume()
    {
        showWifiSuccessDialog();

        // Nine actions are registered here; they match the branches handled in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_INVALID_SERIAL");
        filter.addAction("ACTION_BT_FAILED");
        filter.addAction("NEW_UDF_DATA");
        filter.addAction("ACTION_NO_NEW_DATA");
        filter.addAction("ACTION_PULL_PROGRESS");
        filter.addAction("ACTION_BT_FAILED_TO_READ");
        filter.addAction("ACTION_STATE_MACHINE_FAILED");
        filter.addAction("ACTION_PULL_STARTED");
        filter.addAction("ACTION_LOG_FAILED_TO_UPLOAD");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        registered = true;

        super.onResume();
    }

    @Override
    public void onStop()
    {
        Logger.logDebug("SM-Detail", String.format("%s onStop()  ", BluetoothHelpFragment.class.getName()));
        super.onStop();
        progressDialog.cancel();
        // Normally already unregistered by onPause; the flag makes this a no-op then.
        if(registered && (getActivity() != null)){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * The host activity must be a BaseActivity, or this cast throws.
     */
    public boolean showWifiSuccessDialog() {
        return ((BaseActivity)getActivity()).isFromMessage();
    }
}
