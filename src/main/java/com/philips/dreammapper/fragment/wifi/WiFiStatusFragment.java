/*
 * Shows which WiFi network the therapy device is on and lets the user test that connection or go
 * to WiFi configuration. onCreateView binds the views and builds a non-cancelable progress dialog.
 * onStart shows that dialog and sends a GET_CURRENT_WIFI_NETWORK command through RequestTask, and
 * statusHandler fills the screen from the reply. The test button sends TEST_RDAS, and testHandler
 * receives that reply. A failure from either handler goes to handleResponse with a code (1 for
 * status, 2 for test), so a Yes in the airplane-mode dialog repeats the matching request with
 * ready set to true.
 */
package com.philips.dreammapper.fragment.wifi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.BluetoothProgressDialog;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;
import com.philips.sleepmapper.activity.HomePannelActivity;

import unnamed.DeviceConfigCommand;
import unnamed.RequestTask;
import unnamed.Response;
import unnamed.ResponseParser;
import unnamed.UserRepository;
import unnamed.WifiNetwork;

/**
 * WiFiStatusFragment checks the WiFi Connection from current WiFi status
 */

@SuppressLint("ValidFragment")
public class WiFiStatusFragment extends SettingsMenuFragment {
    /**
     * Shared by the status request and both handlers. It is created in onCreateView, so onStart
     * and the handlers depend on onCreateView having run first.
     */
    private ProgressDialog progressDialog;
    private TextView infoText;
    private TextView changeButtonInfo;
    private Button changeButton;
    private LinearLayout testWifiLayout;
    private RelativeLayout wifiStatusLayout;
    private BluetoothProgressDialog bluetoothProgressDialog;
    private RespironicsUser respironicsUser;
    /**
     * One listener serves both buttons: the wifi_test id starts a connection test, and any other
     * id (the change/setup button) opens WiFi configuration.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.wifi_test) {
                testNetwork(false);
            } else {
                showWifiSuccessDialog();
            }
        }
    };
    /**
     * Receives the TEST_RDAS reply on the main thread, with msg.obj holding the Response.
     */
    private final Handler testHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The dismiss comes before the activity check, so the dialog is closed even when the
            // fragment has been detached.
            progressDialog.dismiss();
            if (getActivity() != null) {
                dismissProgressDelayed(bluetoothProgressDialog, progressDialog);
                Response cpapResponse = (Response) msg.obj;
                if (cpapResponse.success) {
                    // On success the loaded progress dialog and user go to the inherited
                    // handleUserLoaded.
                    handleUserLoaded(progressDialog, respironicsUser);

                } else {
                    // Code 2 makes a later Yes choice rerun testNetwork.
                    handleResponse(cpapResponse, 2);
                }
            }
        }
    };
    /**
     * Receives the GET_CURRENT_WIFI_NETWORK reply and updates the header, test section and change
     * button.
     */
    private final Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (getActivity() != null) {
                progressDialog.dismiss();
                // The header starts with the no-network text, so a failed request leaves that text
                // in place.
                infoText.setText(getActivity().getResources().getString(R.string.SCREEN_WIFI_STATUS_HEADER_WITHOUT_NETWORK));
                Response cpapResponse = (Response) msg.obj;
                if (cpapResponse.success) {
                    wifiStatusLayout.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    // The response data is expected to be a JSON string that maps onto
                    // WifiNetwork.
                    WifiNetwork wifiNetwork = gson.fromJson((String) cpapResponse.data,
                            WifiNetwork.class);

                    // A null SSID means the device has no network. That case hides the test
                    // section and relabels the change button as a setup button. Otherwise the SSID
                    // is formatted into the header.
                    if (wifiNetwork.getSsid() != null) {
                        infoText.setText(getActivity().getResources().getString(R.string.SCREEN_WIFI_STATUS_HEADER_WITH_NETWORK, wifiNetwork.getSsid()));
                        testWifiLayout.setVisibility(View.VISIBLE);
                        changeButtonInfo.setText(getActivity().getResources().getString(R.string.SCREEN_WIFI_STATUS_CHANGE_BUTTON_INFO));
                        changeButton.setText(getActivity().getResources().getString(R.string.SCREEN_WIFI_STATUS_CHANGE_BUTTON));
                    } else {
                        infoText.setText(getActivity().getResources().getString(R.string.SCREEN_WIFI_STATUS_HEADER_WITHOUT_NETWORK));
                        testWifiLayout.setVisibility(View.GONE);
                        changeButtonInfo.setText(getActivity().getResources().getString(R.string.SCREEN_WIFI_STATUS_SETUP_BUTTON_INFO));
                        changeButton.setText(getActivity().getResources().getString(R.string.SCREEN_SETUP_BUTTON));
                    }
                } else {
                    // Code 1 makes a later Yes choice rerun requestCurrentWifiNetwork.
                    handleResponse(cpapResponse, 1);
                }
            }
        }
    };

    /**
     * Error dialog whose OK button pops the home panel back to its first screen
     */
    private void showErrorDialog(int errorMessageId) {

        // Casts the host to HomePannelActivity, so this dialog works only inside that activity.
        final View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePannelActivity) getActivity()).popBackStackTo(1);
            }

        };
        MessageDialog errorDialog = MessageDialog.create(getActivity(),
                R.string.ALERT_ERROR_TITLE,
                errorMessageId,
                R.drawable.icon_launcher,
                R.string.ALERT_OK_BUTTON,
                buttonListener);

        // Going through showDialog adds the dialog to openDialogs, so the base class cancels it on
        // pause, start or view destruction.
        showDialog(errorDialog);
    }

    /**
     * Used for the missing-WiFi-accessory message: Retry sends the status request again with ready
     * false, and Cancel goes home.
     */
    private void showRetryDialog(int errorMessageId) {

        View.OnClickListener leftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Retry" requests the current WiFi network again
                requestCurrentWifiNetwork(false);
            }

        };

        View.OnClickListener rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Cancel" navigates home
                navigateHome();

            }

        };
        MessageDialog errorDialog = MessageDialog.create(getActivity(),
                -1,
                errorMessageId,
                R.drawable.icon_launcher,
                R.string.ALERT_RETRY_BUTTON, R.string.ALERT_CANCEL_BUTTON,
                leftClickListener, rightClickListener, false);

        showDialog(errorDialog);
    }

    /**
     * Opens WiFiConfigurationFragment with a fresh FragmentMessage, stack type 3 and the "Device"
     * argument set to true.
     */
    private void showWifiSuccessDialog() {
        FragmentMessage fragmentMessage = new FragmentMessage();
        WiFiConfigurationFragment wiFiConfigurationFragment = new WiFiConfigurationFragment();
        wiFiConfigurationFragment.myMessage = fragmentMessage;
        wiFiConfigurationFragment.myStackType = 3;
        Bundle args = new Bundle();
        args.putBoolean("Device", true);
        wiFiConfigurationFragment.setArguments(args);
        navigateTo(wiFiConfigurationFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wifi_status, null, false);
        Button wifiTest = (Button) view.findViewById(R.id.wifi_test);
        testWifiLayout = (LinearLayout) view.findViewById(R.id.test_wifi_layout);
        wifiStatusLayout = (RelativeLayout) view.findViewById(R.id.wifi_status_layout);
        changeButtonInfo = (TextView) view.findViewById(R.id.change_button_info);
        bluetoothProgressDialog = BluetoothProgressDialog.newInstance(8);

        wifiTest.setOnClickListener(buttonClickListener);
        UserRepository userRepository = new UserRepository();
        // The user is loaded once here and reused by testNetwork and testHandler.
        // requestCurrentWifiNetwork loads its own copy on every call.
        respironicsUser = userRepository.getUser();

        infoText = (TextView) view.findViewById(R.id.text_info);
        changeButton = (Button) view.findViewById(R.id.wifi_change);
        changeButton.setOnClickListener(buttonClickListener);
        setupTitleBar(view);

        // Not cancelable, so the user cannot dismiss it while a request is running.
        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentDialog_active);
        progressDialog.setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen queries the device again. The base
        // onStart has already cancelled any tracked dialogs.
        progressDialog.show();
        requestCurrentWifiNetwork(false);

    }

    /**
     * Stores the value in the inherited myStackType.
     */
    @Override
    public void setStackType(int stackType) {
        myStackType = stackType;
    }

    /**
     * Get the current WiFi network from CPAP.
     */
    private void requestCurrentWifiNetwork(boolean ready) {
        Logger.logDebug("SM-Detail", String.format("%s.%s", WiFiStatusFragment.class.getName(), "Get the current WiFi network from CPAP"));
        // Hidden until a successful status reply makes it visible again.
        wifiStatusLayout.setVisibility(View.GONE);
        RespironicsUser user = new UserRepository().getUser();
        DeviceConfigCommand devicecommand = new DeviceConfigCommand();
        devicecommand.type = DeviceConfigCommand.Operation.GET_CURRENT_WIFI_NETWORK;
        // False on the first attempt, true when repeated through the Yes choice of the
        // airplane-mode dialog.
        devicecommand.setReady(ready);
        devicecommand.handler = new ResponseParser();
        devicecommand.setConfigState(user.mActiveDevice);
        // The progress dialog is handed to RequestTask, and statusHandler dismisses it when the
        // reply arrives.
        RequestTask requestTask = new RequestTask(false, getActivity(), statusHandler, progressDialog);
        requestTask.execute(devicecommand);
    }

    private void testNetwork(boolean ready) {
        Logger.logDebug("SM-Detail", String.format("%s.%s", WiFiStatusFragment.class.getName(), "Test the network in CPAP"));
        // Shows the Bluetooth progress with the testing text. testHandler later passes both
        // dialogs to dismissProgressDelayed.
        showBluetoothSetupProgress(getActivity().getResources().getString(R.string.STATUS_WIFI_STATUS_TESTING),
                bluetoothProgressDialog, progressDialog);
        DeviceConfigCommand devicecommand = new DeviceConfigCommand();
        devicecommand.type = DeviceConfigCommand.Operation.TEST_RDAS;
        devicecommand.handler = new ResponseParser();
        devicecommand.setReady(ready);
        devicecommand.setConfigState(respironicsUser.mActiveDevice);
        // No progress dialog is passed here, unlike the status request.
        RequestTask requestTask = new RequestTask(false, getActivity(), testHandler, null);
        requestTask.execute(devicecommand);
    }

    /**
     * choice is the system code carried through showYesNoDialog. Any value other than 1 or 2 does
     * nothing.
     */
    private void handleDialogChoice(int choice) {
        // Repeat the failed request, this time marked as ready.
        switch (choice) {
            case 1: // Current WiFi network
                requestCurrentWifiNetwork(true);
                break;

            case 2: // Test Wifi
                testNetwork(true);
                break;

            default:
                break;
        }
    }

    /**
     * Single-button error whose OK navigates home.
     */
    private void showGenericErrorDialog(int errorMessageId) {

        final View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateHome();
            }

        };
        MessageDialog errorDialog = MessageDialog.create(getActivity(),
                R.string.ALERT_ERROR_TITLE,
                errorMessageId,
                R.drawable.icon_launcher,
                R.string.ALERT_OK_BUTTON, -1,
                buttonListener, false);

        showDialog(errorDialog);
    }

    private void setupTitleBar(View v) {
        // Modify the title bar title and menu button options.
        ((NavigationHost) getActivity()).setupAppTitle(false);

        TextView pageTitle = (TextView) v.findViewById(R.id.title_bar);
        pageTitle.setText(getString(R.string.SCREEN_WIFI_STATUS_TITLE));
    }

    /**
     * Picks the dialog from the response's message resource id. Airplane mode gets Yes/No (Yes
     * repeats the request), no accessory gets Retry/Cancel, unidentified patient goes to the
     * inherited showMessageDialog, and a Bluetooth error returns to the first screen. Any other id
     * gets the generic error. For example, a failed test with the airplane message offers Yes,
     * which calls testNetwork(true).
     */
    private void handleResponse(Response<String> httpResponse, int system) {
        final int messageID = httpResponse.messageResId;

        if (messageID == R.string.ALERT_WIFI_AIRPLANE_MODE_DISABLED_MESSAGE) {
            showYesNoDialog(messageID, system);
        } else if (messageID == R.string.ALERT_NO_WIFI_ACCESSORY_MESSAGE) {
            showRetryDialog(messageID);
        } else if (messageID == R.string.ALERT_WIFI_UNIDENTIFIED_PATIENT_MESSAGE) {
            showMessageDialog(messageID);
        } else if (messageID == R.string.ALERT_BT_COMM_ERROR_MESSAGE) {
            showErrorDialog(messageID);
        } else {
            showGenericErrorDialog(messageID);
        }

    }

    /**
     * system is captured as final so the Yes listener can hand it to handleDialogChoice later. No
     * navigates home.
     */
    private void showYesNoDialog(int messageResId, final int system) {

        final View.OnClickListener yes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDialogChoice(system);
            }
        };

        final View.OnClickListener no = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateHome();
            }
        };

        MessageDialog instructionsDialog = MessageDialog.create(getActivity(), -1,
                messageResId, R.drawable.icon_launcher,
                R.string.ALERT_YES_BUTTON, R.string.ALERT_NO_BUTTON,
                yes, no, false);
        showDialog(instructionsDialog);
    }
}
