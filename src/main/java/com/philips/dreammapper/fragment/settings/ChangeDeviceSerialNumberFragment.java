/*
 * Lets the user view or change the serial number of either the primary or the secondary therapy
 * device, chosen by the "Device" argument. A typed or scanned value fills the field, and a text
 * watcher keeps currentSerial and the Save button in step with it. Save, from the title button or
 * the save-changes dialog, passes the primary and secondary pair to SerialNumberPresenter. The
 * presenter reports back through the SettingsDialogHost methods implemented here. On success, a
 * SET_CONNECTION request runs in a RequestTask, and saveResultHandler then clears the edited
 * device's stored Bluetooth name and address and pops the back stack to 1.
 */
package com.philips.dreammapper.fragment.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.philips.dreammapper.R;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.barcodescanner.BarcodeScanner;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.coaching.ModalWebViewFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.sleepmapper.activity.HomePannelActivity;

import unnamed.ConnectionRequest;
import unnamed.PermissionCallback;
import unnamed.RequestTask;
import unnamed.UserRepository;
import unnamed.UserStateHandler;

public class ChangeDeviceSerialNumberFragment extends SettingsMenuFragment implements SettingsDialogHost, NavigableFragment {

    private EditText serialNumberEdit;
    private TextInputLayout serialNumberLayout;
    private TextView primarySerialText;
    private TextView noteText;
    private TextView scanButton;
    private TextView saveButton;

    private ProgressDialog progressDialog;
    /**
     * The "Device" argument. It is compared case-insensitively with the primary and secondary
     * label strings to pick the device being edited.
     */
    private String deviceLabel;

    /**
     * Loaded once in onCreateView; saveResultHandler reads its own copy from the repository.
     */
    private RespironicsUser user;

    private SerialNumberPresenter serialController;
    private String currentSerial;
    /**
     * originalSerial is the stored value, with null turned into "". currentSerial follows the
     * field or the read-only value; showWifiSuccessDialog compares the two.
     */
    private String originalSerial;

    private final View.OnClickListener scanClickListener = view -> onScanClick();

    /**
     * The watcher is attached before this call, so each setText here runs onTextChanged.
     * currentSerial therefore starts at the loaded value, and Save is enabled whenever that value
     * is non-empty. The one exception is the primary-with-HCP case, where the watcher is removed
     * first and Save stays disabled.
     */
    private void loadSerialNumbers() {
        if (deviceLabel.equalsIgnoreCase(getString(R.string.SCREEN_THERAPY_DEVICE_PRIMARY_DEVICE_LABEL))) {
            // Without an HCP, the primary serial can be edited or scanned. With one, it is shown
            // read-only alongside the note text.
            if (!user.isHcpAvailable) {
                primarySerialText.setVisibility(View.INVISIBLE);
                scanButton.setVisibility(View.VISIBLE);
                serialNumberEdit.setVisibility(View.VISIBLE);
                serialNumberLayout.setVisibility(View.VISIBLE);
                noteText.setVisibility(View.INVISIBLE);
            } else {
                primarySerialText.setVisibility(View.VISIBLE);
                scanButton.setVisibility(View.INVISIBLE);
                serialNumberLayout.setVisibility(View.INVISIBLE);
                serialNumberEdit.setVisibility(View.INVISIBLE);
                noteText.setVisibility(View.VISIBLE);
                // Removed before the setText further down so the read-only case cannot enable
                // Save. currentSerial is set by hand instead.
                serialNumberEdit.removeTextChangedListener(serialWatcher);
                currentSerial = user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber;

            }

            serialNumberEdit.setText(user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber);
            // Mapping null to "" keeps a non-null receiver for the equalsIgnoreCase call in
            // showWifiSuccessDialog.
            originalSerial = user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber != null ? user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber : "";
            primarySerialText.setText(user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber);
        } else {
            // The secondary case changes no visibility; the views keep their layout defaults.
            originalSerial = user.mSecondaryDeviceConfigState.mCurrentDevice.pcmSerialNumber != null ? user.mSecondaryDeviceConfigState.mCurrentDevice.pcmSerialNumber : "";
            serialNumberEdit.setText(user.mSecondaryDeviceConfigState.mCurrentDevice.pcmSerialNumber);
        }
    }

    /**
     * Requires a host that implements NavigationHost and a "Device" argument. Save starts disabled
     * until the watcher sees non-empty text.
     */
    private void setupTitleBar(View layout) {
        ((NavigationHost) getActivity()).setupAppTitle(false);

        final TextView labelView = layout.findViewById(R.id.generic_titlebar_text);
        labelView.setText(getArguments().getString("Device"));

        saveButton = layout.findViewById(R.id.title_button);
        saveButton.setText(getString(R.string.SCREEEN_GENERIC_SAVE_BUTTON));
        saveButton.setOnClickListener(saveClickListener);

        View seperator = layout.findViewById(R.id.vertical_seperator);
        seperator.setVisibility(View.VISIBLE);

        setSaveEnabled(false);
    }

    /**
     * In both states the button stays visible; only its enabled flag and text color change.
     */
    private void setSaveEnabled(boolean enabled) {

        if (enabled) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
            saveButton.setTextColor(0xFFFFFFFF);

        } else {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));

        }
    }

    private void onScanClick() {
        // Request code 100 goes with the camera permission. If permission is not yet held, the
        // scan waits for onPermissionGranted in the callback.
        boolean hasPerm = this.doesAppHavePermission(createPermissionCallback(),
                Manifest.permission.CAMERA, 100);
        if (hasPerm) {
            launchBarcodeScanner();
        }
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //hide keyboard
            InputMethodManager nputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            nputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The pair is in primary-then-secondary order, which is how requestSerialNumber
            // receives it.
            String[] serials = collectSerialNumbers();

            serialController.requestSerialNumber(serials[0], serials[1]);
        }
    };


    /**
     * Index 0 is the primary serial and index 1 the secondary. The edited side comes from the
     * trimmed field and the other side from the stored user. Example: editing the secondary device
     * with a stored primary of "ABC" and typed text " X1 " gives ["ABC", "X1"]. A label matching
     * neither string leaves both entries null.
     */
    private String[] collectSerialNumbers() {
        String[] primarySecondary = new String[2];
        if (deviceLabel.equalsIgnoreCase(getString(R.string.SCREEN_THERAPY_DEVICE_PRIMARY_DEVICE_LABEL))) {
            primarySecondary[0] = serialNumberEdit.getText().toString().trim();
            primarySecondary[1] = user.mSecondaryDeviceConfigState.mCurrentDevice.pcmSerialNumber;
        }
        if (deviceLabel.equalsIgnoreCase(getString(R.string.SCREEN_THERAPY_DEVICE_SECONDARY_DEVICE_LABEL))) {
            primarySecondary[0] = user.mDeviceConfigState.mCurrentDevice.pcmSerialNumber;
            primarySecondary[1] = serialNumberEdit.getText().toString().trim();
        }
        return primarySecondary;
    }

    private final TextWatcher serialWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables Save, even spaces only, because trimming happens later in
            // collectSerialNumbers.
            setSaveEnabled(s.length() > 0);
            currentSerial = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @SuppressLint("HandlerLeak")
    private final Handler saveResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UserRepository userRepository = new UserRepository();
            // This is a freshly loaded user, not the fragment's field.
            RespironicsUser user = userRepository.getUser();

            // Only the edited device's Bluetooth name and address are blanked; the other device
            // keeps its state.
            if (isPrimaryDevice()) {
                user.mDeviceConfigState.btDeviceName = "";
                user.mDeviceConfigState.btAddress = "";
            } else {
                user.mSecondaryDeviceConfigState.btDeviceName = "";
                user.mSecondaryDeviceConfigState.btAddress = "";
            }
            // The user is saved before navigation, so the cleared values persist even when no
            // activity remains to pop.
            userRepository.saveUser(user);
            // A screen left before the reply has nothing to pop back from.
            if (getActivity() != null) {
                ((HomePannelActivity) getActivity()).popBackStackTo(1);
            }
        }
    };

    private PermissionCallback createPermissionCallback() {
        return new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                launchBarcodeScanner();
            }

            @Override
            public void onPermissionDenied() {

            }
        };
    }

    @Override
    public void hideProgressDialog() {
        // Does nothing when no dialog was ever created or it has already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showWarningDialog() {
        ((HomePannelActivity) getActivity()).clearCaches();
    }

    @Override
    public void hideWarningDialog() {
        // Shows the error saying the primary and secondary serial numbers are the same.
        MessageDialog dialog = MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_SAME_PRIMARY_SECONDARY_SERIAL_NUMBER_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON);
        dialog.show();
    }

    private boolean isPrimaryDevice() {
        // Uses the application context rather than getString, so it still works when
        // saveResultHandler runs after the fragment has detached. getString would throw in that
        // case.
        return deviceLabel.equalsIgnoreCase(DreamMapperApp.getAppContext().getString(R.string.SCREEN_THERAPY_DEVICE_PRIMARY_DEVICE_LABEL));
    }

    @Override
    public void showProgressDialog() {
        // Each call replaces the field, so only the latest dialog can be dismissed by
        // hideProgressDialog.
        progressDialog = getProgressDialog(false, getActivity());
        progressDialog.show();
    }

    @Override
    public int navButtonId() {
        return myMessage.getButtonId();
    }

    @Override
    public void showSuccessDialog() {
        // The static pendingRetry flag is true only when the primary device was edited, and only
        // then is the menu refreshed.
        AppUtils.pendingRetry = deviceLabel
                .equalsIgnoreCase(getString(R.string.SCREEN_THERAPY_DEVICE_PRIMARY_DEVICE_LABEL));
        if (AppUtils.pendingRetry)
            ((HomePannelActivity) getActivity()).refreshMenu();

        // The request sets an SD connection for the edited device, and its reply goes to
        // saveResultHandler. The task gets the application context, not the activity.
        ConnectionRequest request = new ConnectionRequest();
        request.handler = new UserStateHandler();
        request.connectionType = ConnectionType.SD;
        request.primary = this.isPrimaryDevice();
        request.action = ConnectionRequest.Action.SET_CONNECTION;
        RequestTask task = new RequestTask(false, getActivity().getApplicationContext(), saveResultHandler, null);
        task.execute(request);
    }

    public void showSaveChangesDialog() {

        // No leaves without saving. Yes resubmits through the presenter exactly as the Save button
        // does.
        View.OnClickListener discardListener = view -> ((HomePannelActivity) getActivity()).popBackStackTo(1);

        View.OnClickListener saveListener = view -> {
            String[] serials = collectSerialNumbers();

            serialController.requestSerialNumber(serials[0], serials[1]);
        };
        MessageDialog dialog = MessageDialog.create(getActivity(), -1, R.string.ALERT_SAVE_CHANGES_MESSAGE,
                R.drawable.icon_launcher, R.string.ALERT_YES_BUTTON, R.string.ALERT_NO_BUTTON, saveListener, discardListener, false);
        dialog.show();
    }

    @Override
    public void showErrorDialog(int mIsError) {
        // The error code is passed straight to unexpectedHttpError.
        unexpectedHttpError(mIsError, true, false);
    }

    // True when the entered serial number differs from the stored one
    public boolean showWifiSuccessDialog() {
        // The comparison ignores case, so "abc" against a stored "ABC" counts as unchanged.
        return !originalSerial.equalsIgnoreCase(currentSerial);
    }

    @Override
    public void setMessage(FragmentMessage myMessage) {
        this.myMessage = myMessage;
    }

    @Override
    public void setStackType(int myStackType) {
        this.myStackType = myStackType;
    }

    public boolean isValidEmail(String email) {
        return false;
    }

    @Override
    public void showAbsoluteServerDialog() {
        // Checks that an activity exists and is not finishing before casting it and showing the
        // dialog.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((HomePannelActivity) getActivity()).showAppObsoleteDialog();
        }
    }

    @Override
    public void showInvalidSerialNumberDialog() {
        MessageDialog dialog = MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_INVALID_CPAP_SERIAL_NUMBER_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON);
        dialog.show();
    }

    /**
     * Opens the support page in a modal web view with an empty message and stack type 3.
     */
    private void openHelpPage() {
        ModalWebViewFragment fragment = new ModalWebViewFragment();
        FragmentMessage newMessage = new FragmentMessage();

        fragment.openModal(ServerUrls.getSupportUrl());
        fragment.myMessage = newMessage;
        fragment.myStackType = 3;

        navigateTo(fragment);
    }

    @Override
    public void showUnknownDeviceDialog() {
        View.OnClickListener clickListener = view -> {
        };
        // Yes opens the help page; No only closes the dialog.
        View.OnClickListener positiveListener = view -> openHelpPage();
        MessageDialog dialog1 = MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_UNKNOWN_CPAP_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_YES_BUTTON, R.string.ALERT_NO_BUTTON, positiveListener, clickListener, false);
        dialog1.show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.device_scan_screen, null, false);
        // deviceLabel and user must be set before loadSerialNumbers. That call runs last because
        // it also needs every view and the watcher in place.
        deviceLabel = this.getArguments().getString("Device");

        UserRepository userRepo = new UserRepository();

        user = userRepo.getUser();
        setupTitleBar(layout);

        primarySerialText = layout.findViewById(R.id.device_serial_number_value);
        serialNumberEdit = layout.findViewById(R.id.edit_serial_number);
        noteText = layout.findViewById(R.id.note_therapy_device);
        serialNumberEdit.addTextChangedListener(serialWatcher);

        serialNumberLayout = layout.findViewById(R.id.textInputLayout_serial_number);
        scanButton = layout.findViewById(R.id.scan_serial_number);
        scanButton.setOnClickListener(scanClickListener);

        loadSerialNumbers();

        return layout;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Built in onCreate and detached in onDestroy, so one presenter lasts across view
        // recreation.
        serialController = new SerialNumberPresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches startActivityForResult in launchBarcodeScanner. A missing
        // "result" extra becomes "", and the setText passes through the watcher, so Save follows
        // the scanned text.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String serialNumber = data.getStringExtra("result");
            serialNumber = serialNumber == null ? "" : serialNumber;
            serialNumberEdit.setText(serialNumber);

        }
    }

    @Override
    public void onDestroy() {
        // Detached before super.onDestroy so the presenter stops calling back into this fragment.
        serialController.detach();

        super.onDestroy();
    }

    private void launchBarcodeScanner() {
        boolean backCameraExists = checkForBackCamera();
        // Without a back camera, the scanner is never started and cameraNotSupported handles the
        // case.
        if (backCameraExists) {
            // Camera Exists
            Intent intent = new Intent(getActivity(), BarcodeScanner.class);
            startActivityForResult(intent, 1);
        } else {
            cameraNotSupported();
        }
    }
}
