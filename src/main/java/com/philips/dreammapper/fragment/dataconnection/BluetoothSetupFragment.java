/*
 * Guides the user through pairing the current therapy device over Bluetooth, checking its serial,
 * and then saving a Bluetooth connection and a data-sharing consent. The consent toggle asks the
 * presenter for the "Bluetooth" key, and showSerial then enables the choose button. After a
 * location-permission check, startBluetoothDiscovery takes one of two paths. Built-in devices are
 * verified from an existing bond or found by discovery and bonded. Module devices are picked in a
 * device dialog. A bond change leads to collectBondedDevices and onDevicesSelected, which run a
 * serial-verification RequestTask whose Response reaches resultHandler. matchingDevices,
 * receiverRegistered and bluetoothProgressDialog are shared with the delayed dismissal task that
 * runs on a Timer thread.
 */
package com.philips.dreammapper.fragment.dataconnection;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.BluetoothDeviceDialog;
import com.philips.dreammapper.controls.BluetoothProgressDialog;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.wifi.WiFiStatusFragment;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.DeviceConfigurationState;
import com.philips.dreammapper.models.RespironicsDevice;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.BluetoothConnector;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.sleepmapper.activity.HomePannelActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParams;
import unnamed.AnalyticsTracker;
import unnamed.BluetoothProgressUpdater;
import unnamed.BluetoothSerialVerifier;
import unnamed.ConnectionRequest;
import unnamed.DeviceSetupState;
import unnamed.FeatureEvent;
import unnamed.PermissionCallback;
import unnamed.RequestTask;
import unnamed.Response;
import unnamed.UserRepository;
import unnamed.UserStateHandler;

/**
 * The suppressed lint check flags fragments without a no-argument constructor; this one needs the
 * back stack target passed in.
 */
@SuppressLint("ValidFragment")
public class BluetoothSetupFragment extends SettingsMenuFragment
        implements DataConnectionView, BluetoothDeviceDialog.DeviceSelectionListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Created in onCreate and cancelled in onDestroy; its replies come back through showSerial,
     * setInteractive, showError and the progress methods of DataConnectionView.
     */
    private DataConnectionPresenter presenter;
    /**
     * Copied in onCreateView from the current device; true picks discovery by the exact expected
     * name, false picks a user-chosen device dialog and a "PR" name prefix filter over bonded
     * devices.
     */
    private boolean hasBluetooth;
    /**
     * Counts no-CPAP-found results; it starts at 0 and is reset to 0 each time matching bonds are
     * removed.
     */
    private int attemptCount;
    /**
     * Shared by the main thread and the Timer thread in scheduleProgressDismiss, and guards
     * against registering or unregistering bluetoothReceiver twice.
     */
    private boolean receiverRegistered;
    private BluetoothDeviceDialog deviceDialog;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set to the same object as bluetoothProgressDialog in showBluetoothProgress, and used only to
     * show status text.
     */
    private BluetoothProgressUpdater progressUpdater;
    private BluetoothProgressDialog bluetoothProgressDialog;
    private ToggleButton consentToggle;
    /**
     * Non-cancelable spinner built in onCreateView; the presenter's show and hide calls and the
     * setup flow all use this one instance.
     */
    private ProgressDialog progressDialog;
    private boolean localReceiverRegistered;
    private Button chooseButton;
    /**
     * Discovery hits whose names match the expected prefix; if it is empty when discovery
     * finishes, the no-device dialog is shown, and the current dismissal task clears it.
     */
    private ArrayList<BluetoothDevice> matchingDevices;
    private DeviceConfigurationState deviceState;
    /**
     * Gates showNoDeviceDialog; it is set on a failed discovery, on a no-CPAP result and after a
     * completed bond, and cleared at the start of each bond change.
     */
    private boolean noDeviceFound;
    /**
     * Registered with the local broadcast manager in onResume; a failure or a finished pull
     * returns to the back stack target after 3 seconds, while ACTION_PULL_PROGRESS is received but
     * changes nothing.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_BT_FAILED".equalsIgnoreCase(intent.getAction())
                    || "ACTION_PULL_COMPLETED".equalsIgnoreCase(intent.getAction())
                    || "ACTION_BT_FAILED_TO_CONNECT".equalsIgnoreCase(intent.getAction())
                    || "ACTION_BT_FAILED_TO_READ".equalsIgnoreCase(intent.getAction())) {
                popBackStack();
            }
        }
    };

    /**
     * The choose button goes through the permission check; any other view skips discovery,
     * disables the button and verifies already bonded devices at once.
     */
    private final View.OnClickListener chooseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.data_connection_choose_button) {
                checkPermissionAndStart();
            } else {
                chooseButton.setClickable(false);
                collectBondedDevices();
            }
        }
    };

    /**
     * Attached to the OK button of the failure dialogs, so a failure analytics event with the
     * product model is sent only when the user dismisses one.
     */
    private final View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsParams params = new AnalyticsParams();
            params.getParams().put("productModel", deviceState.mCurrentDevice.pcmModelNumber);
            params.getParams().put("error", FeatureEvent.DM_ANALYTICS_BLUETOOTH_SETUP_FAILURE.getLabel());
            AnalyticsTracker.getInstance().sendEvent(FeatureEvent.DM_ANALYTICS_BLUETOOTH_SETUP_FAILURE, params);
        }
    };

    /**
     * Handles bond changes, discovery hits and the end of discovery, and does nothing once the
     * fragment is detached from its activity.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    onBondStateChanged(device, intent);
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    Logger.logDebug("SM-BTooth", "BluetoothSetup - Bluetooth found " + device.getName());

                    // Both names are compared upper-cased by prefix: for example "pr bt 2345"
                    // becomes "PR BT 2345" and matches. Each match is bonded at once, so two
                    // matching devices would each get a createBond call.
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(device.getName()) &&
                            org.apache.commons.lang3.StringUtils.startsWith(device.getName().toUpperCase(Locale.ROOT), getBluetoothName(deviceState.mCurrentDevice))) {
                        Logger.logDebug("SM-BTooth", "BluetoothSetup - Bluetooth match found and is a Integral device" + device.getName());
                        matchingDevices.add(device);
                        onDeviceSelected(device);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.endsWith(action) && matchingDevices.isEmpty()) {
                    noDeviceFound = true;
                    Logger.logDebug("SM-BTooth", "BluetoothSetup - Matching devices list is empty.");
                    showNoDeviceDialog();
                }
            }
        }
    };

    /**
     * RequestTask posts the verification Response as message.obj. The spinner is closed and the
     * 3-second progress dismissal is scheduled before the outcome is chosen, so every branch
     * leaves the UI unblocked.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (getActivity() != null) {
                progressDialog.dismiss();
                scheduleProgressDismiss();
                Response response = (Response) message.obj;

                // A missing Response shows the no-CPAP alert without the analytics button handler.
                if (response == null) {
                    Logger.logDebug("SM-BTooth", "BluetoothSetup - result was null for bluetooth builder");
                    MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_BT_SETUP_NO_CPAP_FOUND_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON).show();
                } else if (response.success) {
                    Logger.logDebug("SM-BTooth", "BluetoothSetup - bluetooth builder was successful");
                    updateProgressStatus(getActivity().getResources().getString(R.string.STATUS_BT_SETUP_SUCCESS));
                    Logger.logDebug("SM-Detail", "BluetoothSetup -  Apptentive log BLUETOOTH_SETUP_SUCCESS");
                    setBluetoothConnection();
                    AnalyticsParams params = new AnalyticsParams();
                    params.getParams().put("productModel", deviceState.mCurrentDevice.pcmModelNumber);
                    AnalyticsTracker.getInstance().sendActionTag(AnalyticsEvent.DM_ANALYTICS_BLUETOOTH_SETUP_SUCCESS, params);
                    ((HomePannelActivity) getActivity()).clearCaches();
                    if (isNavigationRequested()) {
                        showWifiStatus();
                    } else {
                        checkConsent();
                    }
                } else if (response.messageResId == R.string.ALERT_WRONG_CPAP_MESSAGE) {
                    Logger.logDebug("SM-BTooth", "BluetoothSetup - returned bad_serial");
                    String wrongCpapMsg = String.format(getString(R.string.ALERT_WRONG_CPAP_MESSAGE), deviceState.mCurrentDevice.pcmSerialNumber);
                    Logger.logDebug("SM-Detail", "Bluetooth setup - ALERT_WRONG_CPAP_MESSAGE log apptentive ");
                    MessageDialog.create(getActivity(), -1, wrongCpapMsg, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, failureClickListener, true).show();
                } else if (response.messageResId == R.string.ALERT_ERROR_TITLE) {
                    Logger.logDebug("SM-BTooth", "BluetoothSetup - returned bad_bluetooth");
                    Logger.logDebug("SM-Detail", "Bluetooth setup - ALERT_BT_SETUP_CPAP_NOT_SUPPORTED_MESSAGE log apptentive ");
                    MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_BT_SETUP_CPAP_NOT_SUPPORTED_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, failureClickListener, true).show();
                } else if (response.messageResId == R.string.ALERT_BT_SETUP_NO_CPAP_FOUND_MESSAGE) {
                    noDeviceFound = true;
                    Logger.logDebug("SM-BTooth", "BluetoothSetup - returned bt_error so show NO CPAP found message");
                    attemptCount++;

                    if (attemptCount >= 1) {
                        unpairMatchingDevices();
                        attemptCount = 0;
                    }

                    showNoDeviceDialog();
                }

                // After any result, discovery events are no longer needed, so the receiver is
                // dropped while it is still registered.
                if (receiverRegistered) {
                    unregisterDiscoveryReceiver();
                }
            }
        }
    };

    /**
     * Sends a true consent for the "DMToEADataSharing" key; showSerial then stores it and returns
     * home.
     */
    private final View.OnClickListener consentYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.logDebug("BTSetupFragment", "btConsentYesListener");
            presenter.fetchDataForSerial("DMToEADataSharing", true);
        }
    };

    /**
     * A refusal is not sent at once: first the deny dialog is shown, and only its OK button sends
     * false.
     */
    private final View.OnClickListener consentNoListener = view -> {
        Logger.logDebug("BTSetupFragment", "btConsentNoListener");
        showConsentDenyDialog();
    };

    private final View.OnClickListener denyOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.logDebug("BTSetupFragment", "btConsentDenyOkayListener");
            presenter.fetchDataForSerial("DMToEADataSharing", false);
        }
    };

    /**
     * Back stack entry that popBackStack returns to through HomePannelActivity.popBackStackTo.
     */
    private final int backStackTarget;

    public BluetoothSetupFragment(int backStackTarget) {
        this.backStackTarget = backStackTarget;
    }

    /**
     * Clears the static localized flag before the activity resets to the sleep screen.
     */
    private void returnToHome() {
        if (getActivity() != null) {
            AppUtils.localized = false;
            ((HomePannelActivity) getActivity()).resetToSleepScreen();
        }
    }

    @Override
    public void setStackType(int type) {
        myStackType = type;
    }

    private void showWifiStatus() {
        swapWithCurrentFragment(new WiFiStatusFragment());
    }

    /**
     * If consent was already given, the screen just leaves after 3 seconds; otherwise the consent
     * dialog is shown.
     */
    private void checkConsent() {
        PreferencesStore store = new PreferencesStore(getActivity());
        boolean consented = store.isBtDataShareConsented();
        if (!consented) {
            showConsentDialog();
        } else {
            popBackStack();
        }
    }

    /**
     * BluetoothConnector is stopped first, then a SET_CONNECTION request for BLUETOOTH carries the
     * primary flag of the active device. No Handler is passed, so nothing here waits for the
     * outcome.
     */
    private void setBluetoothConnection() {
        ConnectionRequest request = new ConnectionRequest();
        BluetoothConnector.stopBluetooth(getActivity());
        request.connectionType = ConnectionType.BLUETOOTH;
        request.primary = deviceState.isPrimary;
        request.handler = new UserStateHandler();
        request.action = ConnectionRequest.Action.SET_CONNECTION;
        Context context = getActivity().getApplicationContext();
        new RequestTask(false, context, null, null).execute(request);
    }

    /**
     * Picks bonded devices and always passes the list, even an empty one, to onDevicesSelected.
     * Built-in devices need an exact upper-cased name match. Module devices need a case-sensitive
     * "PR" prefix, and StringUtils.startsWith returns false for a null name.
     */
    private void collectBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_BT_COMM_ERROR_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON).show();
        } else {
            BluetoothConnector.stopBluetooth(getActivity());
            // Discovery is cancelled because a running discovery slows the Bluetooth connections
            // that verification opens.
            adapter.cancelDiscovery();
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            ArrayList<BluetoothDevice> devices = new ArrayList();
            Logger.logDebug("SM-BTooth", "BluetoothSetup - In progress of verifying appropriate Bluetooth device");
            if (bonded != null && !bonded.isEmpty()) {
                for (BluetoothDevice device : bonded) {
                    if (hasBluetooth) {
                        if (device.getName() != null && org.apache.commons.lang3.StringUtils.equals(device.getName()
                                .toUpperCase(Locale.ROOT), getBluetoothName(deviceState.mCurrentDevice))) {
                            devices.add(device);
                        }
                    } else if (org.apache.commons.lang3.StringUtils.startsWith(device.getName(), "PR")) {
                        Logger.logDebug("SM-Detail", "BluetoothSetup - Adding bluetooth device " + device.getName());
                        devices.add(device);
                    }
                }
            }

            onDevicesSelected(devices);
        }
    }

    /**
     * Yes sends consent and No leads to the deny dialog; the message is the two consent sections
     * joined with nothing between them.
     */
    private void showConsentDialog() {
        String consentMessage = getString(R.string.ALERT_BT_CONSENT_SECTION_1)
                + getString(R.string.ALERT_BT_CONSENT_SECTION_2);
        MessageDialog.create(getActivity(), -1, consentMessage, R.drawable.icon_launcher,
                R.string.ALERT_YES_BUTTON, R.string.ALERT_NO_BUTTON, consentYesListener, consentNoListener, false).show();
    }

    /**
     * The deny text adds a click-here link to the product guide PDF for the device's language;
     * only an OK button is offered.
     */
    private void showConsentDenyDialog() {
        String instructionUrl = ServerUrls.getProductGuidePdfUrl(Locale.getDefault().getLanguage());
        String consentMessage = getString(R.string.ALERT_BT_CONSENT_DENY_DESCRIPTION) + getString(R.string.ALERT_CLICK_HERE_HYPERLINK, instructionUrl);

        Logger.logDebug("SM-Detail", "Privacy Notice -->" + consentMessage);
        MessageDialog.create(getActivity(), -1, consentMessage, R.drawable.icon_launcher,
                R.string.ALERT_OK_BUTTON, -1, denyOkListener, null, false).show();
    }

    /**
     * Shows both the Bluetooth progress dialog and the spinner, then posts the connecting status 5
     * ms later through updateProgressStatus.
     */
    private void showBluetoothProgress() {
        bluetoothProgressDialog = BluetoothProgressDialog.newInstance(8);
        bluetoothProgressDialog.show(getActivity().getSupportFragmentManager(), "BluetoothSetupProgress");
        progressDialog.show();
        progressUpdater = bluetoothProgressDialog;
        updateProgressStatus(getActivity().getResources().getString(R.string.STATUS_BT_SETUP_CONNECTING));
    }

    /**
     * Always schedules the progress dismissal, which also makes the choose button clickable again;
     * the dialog itself appears only while the fragment is attached and noDeviceFound is set.
     */
    private void showNoDeviceDialog() {
        scheduleProgressDismiss();

        if (getActivity() != null && noDeviceFound) {
            Dialog dialog = MessageDialog.create(getActivity(),
                    R.string.ALERT_ERROR_TITLE, R.string.ALERT_BT_SETUP_NO_CPAP_FOUND_MESSAGE,
                    R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, failureClickListener, true);
            showDialog(dialog);
        }
    }

    /**
     * Needs bluetoothAdapter, which is set in startBluetoothDiscovery. Names are compared without
     * regard to case, and a failed removeBond is only logged.
     */
    private void unpairMatchingDevices() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices != null && !pairedDevices.isEmpty()) {
            for (BluetoothDevice device : pairedDevices) {
                if (getBluetoothName(deviceState.mCurrentDevice).equalsIgnoreCase(device.getName())) {
                    try {
                        // removeBond is a hidden API, so it is called through reflection
                        Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                        m.invoke(device, (Object[]) null);
                    } catch (Exception ex) {
                        Logger.logDebug("SM-BTooth", "BluetoothSetup - Un-paired Bluetooth " + device.getName());
                    }
                }
            }
        }
    }

    /**
     * One registration at a time, so each broadcast is handled once. The flag is set before
     * registering so the handler and the timers know this receiver must be unregistered.
     */
    private void registerDiscoveryReceiver(IntentFilter filter) {
        if (!receiverRegistered) {
            receiverRegistered = true;
            getActivity().registerReceiver(bluetoothReceiver, filter);
        }
    }

    /**
     * Safe to call repeatedly, because the flag makes each extra call do nothing.
     */
    private void unregisterDiscoveryReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(bluetoothReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * If permission is granted later, discovery starts; if it is denied, nothing happens, and the
     * choose button stays clickable because it was never disabled on that path.
     */
    private PermissionCallback createPermissionCallback() {
        return new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                startBluetoothDiscovery();
            }

            @Override
            public void onPermissionDenied() {
            }
        };
    }

    /**
     * The dismissal runs on a Timer thread 3 seconds later. It closes the progress dialog shown
     * when it was scheduled; unless a newer setup has started since, it also clears the match
     * list, and it unregisters the receiver only if that progress dialog is still attached.
     */
    private void scheduleProgressDismiss() {
        // Captured now so that the task can later tell whether a newer showBluetoothProgress has
        // replaced the field.
        final BluetoothProgressDialog scheduledDialog = bluetoothProgressDialog;
        TimerTask progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Example: if setup is restarted within the 3 seconds, the field holds a new
                // dialog, so current is false; the old dialog is still dismissed, but the new
                // run's matches, receiver and spinner are left alone.
                boolean current = scheduledDialog == bluetoothProgressDialog;
                if (current) {
                    matchingDevices.clear();
                }
                if (scheduledDialog != null && scheduledDialog.getDialog() != null) {
                    scheduledDialog.dismissAllowingStateLoss();
                    if (current) {
                        unregisterDiscoveryReceiver();
                    }
                }

                if (current && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };
        // Re-enabled at once on the calling thread, not after the delay.
        chooseButton.setClickable(true);
        Timer progressTimer = new Timer();
        progressTimer.schedule(progressTimerTask, 3000L);
    }

    /**
     * Looks for an existing bond whose name equals the expected one without regard to case. The
     * first match starts verification and returns true, so startBluetoothDiscovery skips
     * discovery; false means no such bond exists.
     */
    private boolean verifyPairedDevice() {
        bluetoothAdapter.cancelDiscovery();
        Set<BluetoothDevice> paired = bluetoothAdapter.getBondedDevices();
        DeviceSetupState data = new DeviceSetupState();
        data.type = DeviceSetupState.Step.VERIFY_SERIAL;
        data.handler = new BluetoothSerialVerifier();
        data.setConfigState(deviceState);
        ArrayList<BluetoothDevice> devices = new ArrayList();
        boolean result = false;

        if (paired != null && !paired.isEmpty()) {
            Iterator<BluetoothDevice> iterator = paired.iterator();

            while (iterator.hasNext()) {
                BluetoothDevice pairedDevice = iterator.next();

                if (pairedDevice.getName() != null && pairedDevice.getName().equalsIgnoreCase(getBluetoothName(deviceState.mCurrentDevice))) {
                    result = true;
                    BluetoothConnector.stopBluetooth(getActivity());
                    Logger.logDebug("SM-BTooth", "BluetoothSetup - Integral therapy device was already paired so start verifying, Bluetooth name:" + pairedDevice.getName());
                    devices.add(pairedDevice);
                    data.setDevices(devices);
                    new RequestTask(false, getActivity(), resultHandler, null).execute(data);
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void hideProgressDialog() {
        if (getActivity() != null && this.progressDialog != null) {
            this.progressDialog.cancel();
        }
    }

    /**
     * Turning the toggle on asks the presenter for the "Bluetooth" key, and the button is enabled
     * only when showSerial receives it; turning it off disables the button at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            presenter.fetchDataForSerial("Bluetooth", true);
        } else {
            chooseButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DataConnectionPresenter(this);
    }

    /**
     * Reads the active device of the current user each time the view is built, and picks the
     * built-in or module texts from its Bluetooth flag.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        deviceState = (new UserRepository()).getCurrentUser().mActiveDevice;
        hasBluetooth = deviceState.mCurrentDevice.pcmHasBluetooth;
        matchingDevices = new ArrayList();
        View view = inflater.inflate(R.layout.bluetooth_setup_integral, null, false);
        setupTitleBar(view);
        TextView header = view.findViewById(R.id.integral_header);
        TextView label2 = view.findViewById(R.id.sec_bt_setup_integral);
        TextView label1 = view.findViewById(R.id.sec_bt_setup_therapy);
        if (deviceState.mCurrentDevice.pcmHasBluetooth) {
            header.setText(Html.fromHtml(getString(R.string.SCREEN_BT_SETUP_INTEGRAL_HEADER)));
            label1.setText(AppUtils.toHtmlSpanned(getString(R.string.SCREEN_BT_SETUP_INTEGRAL_1ST)));
            // The second line shows the expected advertised name, for example "PR BT 2345".
            label2.setText(AppUtils.toHtmlSpanned(String.format(getString(R.string.SCREEN_BT_SETUP_INTEGRAL_2ND), getBluetoothName(deviceState.mCurrentDevice))));
        } else {
            header.setText(Html.fromHtml(getString(R.string.SCREEN_BT_SETUP_MODULE_HEADER)));
            label1.setText(AppUtils.toHtmlSpanned(getString(R.string.SCREEN_BT_SETUP_ANDROID_MODULE_1ST)));
            label2.setText(AppUtils.toHtmlSpanned(getString(R.string.SCREEN_BT_SETUP_ANDROID_MODULE_2ND)));
        }
        chooseButton = view.findViewById(R.id.data_connection_choose_button);
        consentToggle = view.findViewById(R.id.sec_bt_setup_consent_toggle_btn);
        consentToggle.setOnCheckedChangeListener(this);
        chooseButton.setOnClickListener(chooseClickListener);
        // Not cancelable, so the user cannot dismiss it while a request is running.
        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentDialog_active);
        progressDialog.setCancelable(false);
        return view;
    }

    @Override
    public void onDestroy() {
        presenter.onCancel();
        super.onDestroy();
    }

    /**
     * The local receiver is registered only when the flag shows it is not already registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (HomePannelActivity.class.isInstance(getActivity())) {
            ((HomePannelActivity) getActivity()).updatePendingFlag();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BT_FAILED");
        filter.addAction("ACTION_PULL_COMPLETED");
        filter.addAction("ACTION_PULL_PROGRESS");
        filter.addAction("ACTION_BT_FAILED_TO_CONNECT");
        filter.addAction("ACTION_BT_FAILED_TO_READ");
        // Kept from a pause and resume without a stop, so each broadcast is handled once.
        if (!localReceiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.localReceiver, filter);
            localReceiverRegistered = true;
        }
    }

    /**
     * Both receivers are dropped only when the local one was registered and the activity is
     * present. Discovery is cancelled unless the manufacturer is unknown, and any progress dialog
     * is closed 3 seconds later.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (HomePannelActivity.class.isInstance(getActivity())) {
            ((HomePannelActivity) getActivity()).clearPendingFlags(true);
        }

        if (localReceiverRegistered && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
            unregisterDiscoveryReceiver();
            localReceiverRegistered = false;
        }

        if (!AppUtils.isUnknownManufacturer()) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }

        scheduleProgressDismiss();
    }

    /**
     * Starts a pull only while data-sharing consent has not yet been stored.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(new PreferencesStore(getActivity())).isBtDataShareConsented()) {
            presenter.startPull();
        }
    }

    @Override
    public void showProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }

    }

    private void setupTitleBar(@NonNull View view) {
        ((TextView) view.findViewById(R.id.title_bar)).setText(getString(R.string.SCREEN_BT_SETUP_TITLE));
        ((NavigationHost) getActivity()).setupAppTitle(false);
    }

    /**
     * The status is applied 5 ms later and only while the Bluetooth progress dialog is showing;
     * bluetoothProgressDialog must already be set by showBluetoothProgress.
     */
    private void updateProgressStatus(final String status) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bluetoothProgressDialog.getDialog() != null &&
                        bluetoothProgressDialog.getDialog().isShowing()) {
                    progressUpdater.showMessage(status);
                }
            }
        }, 5L);
    }

    /**
     * Stops BluetoothConnector and turns the adapter on. Built-in devices show progress, then
     * either verify an existing bond or register the receiver and start discovery. Module devices
     * get a device dialog whose choices come back through onDeviceSelected or onDevicesSelected.
     */
    private void startBluetoothDiscovery() {
        BluetoothConnector.stopBluetooth(getActivity());
        if (hasBluetooth) {
            showBluetoothProgress();
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        AppUtils.turnBluetoothOn(bluetoothAdapter, 2500);
        Logger.logDebug("SM-BTooth", "BluetoothSetup - BLUETOOTH is now ON");
        if (hasBluetooth) {
            if (!verifyPairedDevice()) {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerDiscoveryReceiver(filter);
                Logger.logDebug("SM-BTooth", "BluetoothSetup - Making BLUETOOTH discoverable");
                bluetoothAdapter.startDiscovery();
            }
        } else {
            chooseButton.setClickable(true);
            deviceDialog = new BluetoothDeviceDialog(getActivity(), false, this);
            deviceDialog.show();
        }

    }

    /**
     * When the permission is already held, the button is disabled and discovery starts now;
     * otherwise the callback starts it after the grant, using request code 101.
     */
    private void checkPermissionAndStart() {
        if (doesAppHavePermission(createPermissionCallback(), "android.permission.ACCESS_FINE_LOCATION", 101)) {
            chooseButton.setClickable(false);
            startBluetoothDiscovery();
        }

    }

    /**
     * True only when the arguments hold "BLUETOOTHSETUP_NAVIGATION" set to true; with no arguments
     * it is false.
     */
    private boolean isNavigationRequested() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("BLUETOOTHSETUP_NAVIGATION", false);
    }

    /**
     * Waits 3 seconds and pops only if the activity is still attached and not finishing.
     */
    private void popBackStack() {
        new Handler().postDelayed(() -> {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((HomePannelActivity) getActivity()).popBackStackTo(backStackTarget);
            }
        }, 3000L);
    }

    @Override
    public void resetState() {
        chooseButton.setEnabled(false);
        consentToggle.setChecked(false);
    }

    /**
     * Handles the presenter's reply by key. The data-sharing key resets the last sync time to 0,
     * stores automatic Bluetooth as 1 and the consent, then returns home. The "Bluetooth" key
     * enables the choose button. Any other key only hides the spinner.
     */
    @Override
    public void showSerial(String serial) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            hideProgressDialog();
            if ("DMToEADataSharing".equals(serial)) {
                Logger.logDebug("BTSetupFragment", "bluetoothDataSharingConsented");
                AppUtils.lastSyncTime = 0L;
                PreferencesStore prefsStore = new PreferencesStore(getActivity());
                prefsStore.setAutomaticBluetooth(1);
                prefsStore.setBtDataShareConsented(true);
                returnToHome();
            } else if ("Bluetooth".equals(serial)) {
                chooseButton.setEnabled(true);
            }
        }
    }

    /**
     * Only 408 (HTTP Request Timeout) and 0 show the generic error, and only while the activity is
     * alive; any other code is ignored here.
     */
    @Override
    public void showError(int response) {
        if ((response == 408 || response == 0) && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE,
                    R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE, R.drawable.icon_launcher,
                    R.string.ALERT_OK_BUTTON).show();
        }
    }

    /**
     * Missing extras default to Integer.MIN_VALUE and match no branch. BONDING to BONDED verifies
     * the bonded devices, and BONDING to NONE reports a pairing failure. Any other change only
     * clears noDeviceFound, and the device dialog is closed on every bond change.
     */
    @Override
    public void onBondStateChanged(BluetoothDevice device, Intent intent) {
        noDeviceFound = false;
        int newBond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
        int previousBond = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
        if (newBond == BluetoothDevice.BOND_BONDED && previousBond == BluetoothDevice.BOND_BONDING) {
            Logger.logDebug("SM-BTooth", "BluetoothSetup - Paired with device " + device.getName() + " start verifying appropriate Bluetooth device");
            noDeviceFound = true;
            collectBondedDevices();
        } else if (newBond == BluetoothDevice.BOND_NONE && previousBond == BluetoothDevice.BOND_BONDING) {
            Logger.logDebug("SM-Detail", "BluetoothSetup - Device pairing not successful log apptentive hiding the Bluetooth progress dialog ");
            AnalyticsParams params = new AnalyticsParams();
            params.getParams().put("productModel", deviceState.mCurrentDevice.pcmModelNumber);
            params.getParams().put("error", FeatureEvent.DM_ANALYTICS_BLUETOOTH_SETUP_FAILURE.getLabel());
            AnalyticsTracker.getInstance().sendEvent(FeatureEvent.DM_ANALYTICS_BLUETOOTH_SETUP_FAILURE, params);
            MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_BT_SETUP_NO_CPAP_FOUND_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON).show();
            Logger.logDebug("SM-BTooth", "BluetoothSetup - Device pairing not successful, hiding the Bluetooth progress dialog.");
            scheduleProgressDismiss();
        }

        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        }

    }

    // The device advertises itself as "PR BT " followed by the last four serial digits
    private String getBluetoothName(RespironicsDevice device) {
        // The serial must have at least four characters, or substring throws; for example
        // "ABC12345" gives "PR BT 2345".
        String serial = device.pcmSerialNumber;
        return ("PR BT " + serial.substring(serial.length() - 4)).toUpperCase(Locale.ROOT);
    }

    /**
     * Called by the discovery receiver and by the device dialog. The module path shows progress
     * here, and createBond is called by reflection, with any failure only logged.
     */
    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        try {
            if (!hasBluetooth) {
                showBluetoothProgress();
            }
            // A receiver already registered by discovery hears bonding too.
            registerDiscoveryReceiver(new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            Logger.logDebug("SM-BTooth", "BluetoothSetup - Pairing with device " + device.getName());
            Method m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception ex) {
            Logger.logError("SM-BTooth", ex.getMessage(), new Exception[0]);
        }

    }

    /**
     * Runs the VERIFY_SERIAL request with the given devices and the active configuration, and
     * resultHandler receives the Response. On the module path the progress dialog is created only
     * if none exists yet.
     */
    @Override
    public void onDevicesSelected(ArrayList<BluetoothDevice> devices) {
        if (!hasBluetooth && bluetoothProgressDialog == null) {
            showBluetoothProgress();
        }
        BluetoothConnector.stopBluetooth(getActivity());
        Logger.logDebug("SM-BTooth", "BluetoothSetup - Inside verifyCPAPDevice, size of devicesToSearch = " + devices.size());
        DeviceSetupState data = new DeviceSetupState();
        data.type = DeviceSetupState.Step.VERIFY_SERIAL;
        data.handler = new BluetoothSerialVerifier();
        data.setDevices(devices);
        data.setConfigState(deviceState);
        new RequestTask(false, getActivity(), resultHandler, null).execute(data);
    }

    /**
     * True stores the data-sharing consent; in every case the spinner is hidden while the activity
     * is alive.
     */
    @Override
    public void setInteractive(boolean interactive) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Logger.logDebug("BTSetupFragment", "onSuccessBtConsented ===>" + interactive);
            if (interactive) {
                new PreferencesStore(getActivity()).setBtDataShareConsented(interactive);
            }
            hideProgressDialog();
        }
    }
}
