/*
 * Scans for Wi-Fi networks through a device command and lets the user pick one or enter a custom
 * SSID, then sends the chosen network settings back to the device. Requests go out through
 * RequestTask, and each reply arrives as a Response in msg.obj on scanHandler or saveHandler. The
 * scan reply rebuilds the network spinner, and the spinner's selection listener then shows the
 * fields needed for a known or a custom network. A save button validates input and sends
 * SET_WIFI_NETWORK. The airplane-mode error offers a retry that reissues the same request with its
 * ready flag set to true.
 */
package com.philips.dreammapper.fragment.wifi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.BluetoothProgressDialog;
import com.philips.dreammapper.controls.CustomSpinner;
import com.philips.dreammapper.controls.HeaderSpinnerAdapter;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;
import com.philips.dreammapper.models.RespironicsUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceConfigCommand;
import unnamed.RequestTask;
import unnamed.Response;
import unnamed.ResponseParser;
import unnamed.UserRepository;
import unnamed.WifiNetwork;

@SuppressLint("ValidFragment")
public class WiFiConfigurationFragment extends SettingsMenuFragment {
    private EditText passwordInput;
    private Button saveButton;
    /**
     * The action codes travel through handleError and showRetryDialog to retryAction, which uses
     * them to choose the request to reissue.
     */
    private static final int WIFI_SCAN = 1;
    private static final int WIFI_CONFIGURE = 2;
    private CustomSpinner networkSpinner;
    private EditText ssidInput;
    /**
     * Holds the last scan result. Each scan reply replaces it, and selectKnownNetwork looks up
     * security types here.
     */
    private List<WifiNetwork> networks;
    private CustomSpinner securityTypeSpinner;
    private HeaderSpinnerAdapter spinnerAdapter;
    private BluetoothProgressDialog bluetoothProgress;
    private RespironicsUser user;
    private ProgressDialog progressDialog;
    /**
     * Read from the "Device" argument and cleared in onStop, so only the first onStart after
     * creation starts a scan automatically.
     */
    private boolean fromDevice;
    private TextInputLayout passwordLayout;

    private final Handler scanHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            dismissProgressDelayed(bluetoothProgress, progressDialog);
            bluetoothProgress.dismissAllowingStateLoss();
            // Starting from an empty list means a failed scan, or a success with no data, rebuilds
            // the spinner with only the "Other" entry.
            networks = new ArrayList<>();

            // A detached fragment skips the dialogs and the network list, which need the activity.
            if (getActivity() != null) {
                Response result = (Response) msg.obj;
                if (result.success) {

                    if (result.data == null) {
                        // Success without data shows the reply's message in a dialog with no title
                        // resource (-1) instead of a list.
                        MessageDialog messageDialog = MessageDialog.create(
                                getActivity(), -1, result.messageResId,
                                R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON);
                        showDialog(messageDialog);
                    } else {
                        // The TypeToken keeps the generic element type, so Gson parses the JSON
                        // string into WifiNetwork objects rather than generic maps.
                        Type listType = new TypeToken<List<WifiNetwork>>() {
                        }.getType();
                        networks = new Gson().fromJson((String) result.data, listType);
                    }
                } else {
                    handleError(result, WIFI_SCAN);
                }
                // Runs on every outcome, error included, so the spinner always reflects the latest
                // scan attempt.
                populateNetworks(networks);
            }
        }
    };

    /**
     * Despite its name, this shows the scanning progress and hides the SSID, password, security
     * and save controls until the user picks a spinner entry.
     */
    private void showWifiSuccessDialog() {

        String title = getActivity().getResources().getString(R.string.STATUS_WIFI_CONFIGURATION_SCANNING);
        showBluetoothSetupProgress(title, bluetoothProgress, progressDialog);
        this.ssidInput.setVisibility(View.GONE);
        this.passwordLayout.setVisibility(View.GONE);
        this.securityTypeSpinner.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.GONE);

    }


    /**
     * Matching is case-insensitive on the displayed text. The "Other" entry opens manual entry,
     * any other entry except the default header selects a scanned network, and the header itself
     * changes nothing.
     */
    private final AdapterView.OnItemSelectedListener networkSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {
            if (networkSpinner.getSelectedItem().toString().equalsIgnoreCase(
                    getActivity().getResources().getString(R.string.SCREEN_WIFI_CONFIGURATION_NETWORK_NAME_OTHER))) {
                showCustomNetworkInput();
            } else if (!networkSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity()
                    .getResources().getString(R.string.SPINNER_DEFAULT_TEXT_NETWORK))) {
                selectKnownNetwork();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private void setupNetworkSpinner() {
        // The first adapter has only the "Other" entry under the default header text.
        // populateNetworks replaces it once a scan returns.
        spinnerAdapter = new HeaderSpinnerAdapter(true, this.getActivity(),
                R.layout.spinner_title_row, new String[]{getActivity().getResources().
                getString(R.string.SCREEN_WIFI_CONFIGURATION_NETWORK_NAME_OTHER)},
                getResources().getString(R.string.SPINNER_DEFAULT_TEXT_NETWORK));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        networkSpinner.setAdapter(spinnerAdapter);
        // The same listener goes to both setters, so either callback path leads to the same
        // handling.
        networkSpinner.setOnItemSelectedEvenIfUnchangedListener(this.networkSelectedListener);
        networkSpinner.setOnItemSelectedListener(this.networkSelectedListener);
    }

    private void setupSecuritySpinner() {
        String[] securityArray = getActivity().getResources().
                getStringArray(R.array.wifi_security_type_list);
        ArrayAdapter<String> securityAdapter = new HeaderSpinnerAdapter(false, this.getActivity(),
                R.layout.spinner_title_row, securityArray, getResources().
                getString(R.string.SPINNER_DEFAULT_TEXT_SECURITYTYPE));
        securityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securityTypeSpinner.setAdapter(securityAdapter);
    }

    /**
     * Only checks when the custom SSID field is visible; a scanned network always passes. The
     * check is isEmpty, so a single space passes and is sent as the SSID.
     */
    private boolean validateSsid() {

        if ((ssidInput.getVisibility() == View.VISIBLE) && (ssidInput.getText().toString().isEmpty())) {
            MessageDialog messageDialog = MessageDialog.create(
                    getActivity(), R.string.ALERT_ERROR_TITLE, R.string.SCREEN_WIFI_CONFIGURATION_NETWORK_NAME_EMPTY,
                    R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON);
            showDialog(messageDialog);
            return false;
        } else {
            return true;
        }
    }

    private void selectKnownNetwork() {
        // The security spinner's visibility is left alone here, so after a scan it stays hidden
        // while its selection is set from the scan data.
        ssidInput.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        this.saveButton.setVisibility(View.VISIBLE);

        String selectedSsid = networkSpinner.getSelectedItem().toString();

        // The first case-insensitive SSID match sets the security spinner. Its integer is used
        // directly as a spinner position, and saveWifiSettings sends that position back as the
        // security type. If nothing matches, the previous selection stays.
        for (int ii = 0; ii < networks.size(); ii++) {
            if (selectedSsid.equalsIgnoreCase(networks.get(ii).getSsid())) {
                securityTypeSpinner.setSelection((networks.get(ii).getSecurityType()));
                break;
            }
        }
    }

    private void showCustomNetworkInput() {
        ssidInput.setVisibility(View.VISIBLE);
        ssidInput.setText("");
        ssidInput.requestFocus();
        securityTypeSpinner.setVisibility(View.VISIBLE);
        // The save path sends the selected position as the security type, so position 4 is what
        // goes out unless the user changes it.
        securityTypeSpinner.setSelection(4);
        passwordLayout.setVisibility(View.VISIBLE);
        passwordInput.setText("");
        saveButton.setVisibility(View.VISIBLE);
    }

    private void openNetworkDropdown() {
        // The Handler binds to the calling thread's looper, which here is the main thread that
        // runs scanHandler. The background thread only posts to it, so performClick still runs on
        // the main thread, 100 ms later.
        final Handler mainThreadHandler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                mainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        networkSpinner.performClick();
                    }
                }, 100);
            }
        });
        thread.start();
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean valid = validateSsid();
            if (valid) {
                // A save from the button goes out with ready false; only a retry after the
                // airplane-mode error sends true.
                saveWifiSettings(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wifi_configuration, null, false);
        this.user = new UserRepository().getUser();

        ssidInput = (EditText) view.findViewById(R.id.wifi_name_value);
        // Caps typed SSID text at 33 characters and password text at 65.
        ssidInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(33)});
        passwordLayout = (TextInputLayout) view.findViewById(R.id.wifi_password_TextInputLayout);
        passwordInput = (EditText) view.findViewById(R.id.wifi_password_value);
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(65)});
        // Requires the fragment to have arguments; a missing "Device" key reads as false, so no
        // automatic scan starts.
        fromDevice = getArguments().getBoolean("Device");

        networkSpinner = (CustomSpinner) view.findViewById(R.id.wifi_dropdown);
        saveButton = (Button) view.findViewById(R.id.save_wifi_button);
        saveButton.setOnClickListener(saveClickListener);
        securityTypeSpinner = (CustomSpinner) view.findViewById(R.id.wifi_security_type);

        // These setup calls use the views found above, so they must come after the findViewById
        // lines.
        setupTitleBar(view);
        setupSecuritySpinner();
        setupNetworkSpinner();
        bluetoothProgress = BluetoothProgressDialog.newInstance(8);
        // One non-cancelable dialog, together with the Bluetooth progress fragment, is shared by
        // the scan and save paths and dismissed in both handlers.
        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentDialog_active);
        progressDialog.setCancelable(false);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (fromDevice) {
            scanNetworks(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        fromDevice = false;
    }

    @Override
    public void setStackType(int stackType) {
        myStackType = stackType;
    }

    /**
     * replace becomes the command's ready flag: false for the scan started from onStart, true when
     * retried. The user is reloaded here and shadows the field, so the scan uses the current
     * active device.
     */
    private void scanNetworks(boolean replace) {
        showWifiSuccessDialog();
        RespironicsUser user = new UserRepository().getUser();
        DeviceConfigCommand deviceComm = new DeviceConfigCommand();

        deviceComm.setReady(replace);
        deviceComm.type = DeviceConfigCommand.Operation.GET_SCANNED_NETWORKS;
        deviceComm.handler = new ResponseParser();
        deviceComm.setConfigState(user.mActiveDevice);
        new RequestTask(false, getActivity(), scanHandler, null).execute(deviceComm);
    }

    private final Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            dismissProgressDelayed(bluetoothProgress, progressDialog);
            if (getActivity() != null) {
                Response result = (Response) msg.obj;
                if (result.success) {
                    // Success hands over the user field loaded in onCreateView, not a freshly
                    // reloaded one.
                    handleUserLoaded(progressDialog, user);
                } else {
                    handleError(result, WIFI_CONFIGURE);
                }
            }
        }
    };

    private void saveWifiSettings(boolean confirmed) {
        String ssid;
        // The SSID comes from the text field when manual entry is visible, otherwise from the
        // spinner text. For example, picking "Home" sends ssid "Home" with the typed password and
        // the security position that selectKnownNetwork set.
        if (ssidInput.getVisibility() == View.VISIBLE) {
            ssid = ssidInput.getText().toString();
        } else {
            ssid = networkSpinner.getSelectedItem().toString();
        }
        showBluetoothSetupProgress(getActivity().getResources().getString(R.string.STATUS_WIFI_CONFIGURATION_SAVING),
                bluetoothProgress, progressDialog);
        String password = passwordInput.getText().toString();
        int securityType = securityTypeSpinner.getSelectedItemPosition();

        DeviceConfigCommand deviceComm = new DeviceConfigCommand();
        deviceComm.type = DeviceConfigCommand.Operation.SET_WIFI_NETWORK;
        deviceComm.handler = new ResponseParser();
        deviceComm.setReady(confirmed);
        deviceComm.setConfigState(user.mActiveDevice);

        deviceComm.setTarget(new WifiNetwork(ssid, password, securityType));
        new RequestTask(false, getActivity(), saveHandler, null).execute(deviceComm);
    }

    /**
     * Retries always send ready true. An unknown action code does nothing.
     */
    private void retryAction(int action) {
        switch (action) {
            case WIFI_CONFIGURE:
                saveWifiSettings(true);
                break;
            case WIFI_SCAN:
                scanNetworks(true);
                break;
            default:
        }
    }

    /**
     * Builds the entries in scan order and always appends "Other" last. For example, a scan of [A,
     * B] gives A, B, Other under the header. An empty or null list gives only Other, and the
     * dropdown is not opened.
     */
    private void populateNetworks(List<WifiNetwork> scannedNetworks) {
        List<String> asList = new ArrayList<>();

        if (scannedNetworks != null && !scannedNetworks.isEmpty()) {
            for (int i = 0; i < scannedNetworks.size(); i++) {
                asList.add(scannedNetworks.get(i).getSsid());
            }
        }
        asList.add(getActivity().getResources().getString(R.string.SCREEN_WIFI_CONFIGURATION_NETWORK_NAME_OTHER));
        String[] ssidArray = asList.toArray(new String[asList.size()]);
        spinnerAdapter = new HeaderSpinnerAdapter(true, this.getActivity(), R.layout.spinner_title_row,
                ssidArray, getResources().getString(R.string.SPINNER_DEFAULT_TEXT_NETWORK));
        networkSpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
        if (scannedNetworks != null && !scannedNetworks.isEmpty()) {
            openNetworkDropdown();
        }
    }

    /**
     * Only the airplane-mode message offers a retry. The unidentified-patient message uses the
     * inherited plain message dialog, and every other message gets an error-titled dialog with an
     * OK button.
     */
    private void handleError(Response<String> response, final int action) {
        if (response.messageResId == R.string.ALERT_WIFI_AIRPLANE_MODE_DISABLED_MESSAGE) {
            showRetryDialog(response.messageResId, action);
        } else if (response.messageResId == R.string.ALERT_WIFI_UNIDENTIFIED_PATIENT_MESSAGE) {
            showMessageDialog(response.messageResId);
        } else {
            MessageDialog messageDialog = MessageDialog.create(
                    getActivity(), R.string.ALERT_ERROR_TITLE, response.messageResId,
                    R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON);
            showDialog(messageDialog);
        }
    }

    private void showRetryDialog(int msgId, final int action) {
        // Yes reruns the failed action; No leaves the screen through navigateHome.
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryAction(action);
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateHome();
            }
        };
        MessageDialog messageDialog = MessageDialog.create(getActivity(), -1, msgId,
                R.drawable.icon_launcher, R.string.ALERT_YES_BUTTON, R.string.ALERT_NO_BUTTON,
                retryListener, cancelListener, false);
        showDialog(messageDialog);
    }

    private void setupTitleBar(View view) {
        ((NavigationHost) getActivity()).setupAppTitle(false);
        TextView titleBar = (TextView) view.findViewById(R.id.title_bar);
        titleBar.setText(getString(R.string.SCREEN_WIFI_CONFIGURATION_TITLE));
    }

}
