/*
 * Base class for the app's fragments, providing dialog tracking, navigation through the host
 * activity, runtime permission prompts and a setup banner. Dialogs opened through showDialog, or
 * through unexpectedHttpError with tracking, go into openDialogs and are cancelled in onStart,
 * onPause and onDestroyView. The list is created in onCreate, so showDialog before then silently
 * does nothing. doesAppHavePermission stores a PermissionCallback, shows an explanation or
 * settings dialog, and onRequestPermissionsResult later reports grant or denial to that callback.
 * setupMessagingBanner prompts first for a device serial number and then for a mask, and its click
 * handler opens the matching screen.
 */
package com.philips.dreammapper.fragmentsupport;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.settings.ChangeDeviceSerialNumberFragment;
import com.philips.dreammapper.fragment.settings.MaskTypeFragment;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.UserUtils;
import com.philips.sleepmapper.activity.FirstNightActivity;
import com.philips.sleepmapper.activity.HomePannelActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.PermissionCallback;
import unnamed.UserRepository;

public abstract class AbstractBaseFragment extends Fragment implements NavigableFragment {
    private static final String TAG = "AbstractBaseFragment";
    /**
     * Carries the navigation button id. navButtonId and swapWithCurrentFragment read it, so it
     * must be set before either is called.
     */
    public FragmentMessage myMessage;
    public int myStackType;
    /**
     * Created in onCreate and emptied by removeOpenDialogs. Only dialogs shown through showDialog
     * or tracked by unexpectedHttpError are added.
     */
    protected List<Dialog> openDialogs;
    protected RespironicsUser respironicsUser;
    /**
     * Set by doesAppHavePermission on API 23 and above, and read in onRequestPermissionsResult.
     * Only the most recent callback is kept.
     */
    private PermissionCallback iPermissionCallback;
    /**
     * Set by setupMessagingBanner and reset to null by hideMessagingBanner.
     */
    private View lytNotification;

    /**
     * The serial number takes priority: the mask screen opens only when a serial number already
     * exists. When both exist, the click does nothing. pendingRetry is set just before the serial
     * number screen opens.
     */
    private void handleClickAddDsnMask() {

        RespironicsUser respironicsUser = new UserRepository().getUser();
        if (!UserUtils.hasDeviceSerialNumber(respironicsUser)) {
            AppUtils.pendingRetry = true;
            ChangeDeviceSerialNumberFragment fragment = new ChangeDeviceSerialNumberFragment();
            Bundle args = new Bundle();
            args.putBoolean("add_primary_dsn", true);
            args.putString("Device", getString(R.string.SCREEN_THERAPY_DEVICE_PRIMARY_DEVICE_LABEL));
            fragment.setArguments(args);
            navigateTo(fragment);
        } else if (!UserUtils.hasMask(respironicsUser)) {
            MaskTypeFragment maskTypeFragment = new MaskTypeFragment();
            navigateTo(maskTypeFragment);
        }

        //Here we add options to add DSN/Device and then mask based on whether they already exist
    }

    /**
     * Request code 100 selects the camera text, and any other code selects the location text.
     */
    private void informUserToGrantPermissionFromSettings(int requestCode) {
        String message = getString(requestCode == 100 ?
                R.string.ALERT_CAMERA_PERMISSION_SECOND_MESSAGE_ANDROID :
                R.string.ALERT_LOCATION_PERMISSION_SECOND_MESSAGE_ANDROID);

        final View.OnClickListener buttonListenerLeft = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        final View.OnClickListener buttonListenerRight = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppSettings(getActivity());
            }
        };

        // The Settings button is wired to buttonListenerRight, which opens the app settings, and
        // Cancel to the empty buttonListenerLeft. The dialog is shown directly, so the lifecycle
        // methods do not cancel it.
        MessageDialog instructionsDialog = MessageDialog.create(getActivity(), -1,
                message, R.drawable.icon_launcher,
                R.string.SCREEN_SETTINGS_TITLE,
                R.string.ALERT_CANCEL_BUTTON,
                buttonListenerRight, buttonListenerLeft, true);

        instructionsDialog.show();
    }

    /**
     * First-stage explanation: OK launches the system permission request, which reports back
     * through onRequestPermissionsResult.
     */
    private void informUserWhyPermissionIsRequired(final String permission, final int requestCode) {
        String message = (requestCode == 100 ?
                getString(R.string.ALERT_CAMERA_PERMISSION_FIRST_MESSAGE_ANDROID) :
                getString(R.string.ALERT_LOCATION_PERMISSION_FIRST_MESSAGE_ANDROID));

        final View.OnClickListener buttonListenerLeft = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSystemPermissionAccessDialog(permission, requestCode);
            }
        };

        final View.OnClickListener buttonListenerRight = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        MessageDialog instructionsDialog = MessageDialog.create(getActivity(), -1,
                message, R.drawable.icon_launcher,
                R.string.ALERT_OK_BUTTON, -1,
                buttonListenerLeft, buttonListenerRight, true);

        instructionsDialog.show();
    }

    /**
     * Removing through the iterator empties the list while walking it, avoiding a
     * ConcurrentModificationException. Each dialog is cancelled before it is removed. Requires
     * onCreate to have created openDialogs.
     */
    private void removeOpenDialogs() {
        final Iterator<Dialog> I = openDialogs.iterator();
        while (I.hasNext()) {
            final Dialog dialog = I.next();
            dialog.cancel();
            I.remove();
        }
    }

    protected void cameraNotSupported() {
        MessageDialog instructionsDialog = MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE,
                R.string.ALERT_CAMARA_NOT_SUPPORTED_MESSAGE_ANDROID, R.drawable.icon_launcher,
                R.string.ALERT_OK_BUTTON, -1, null, null, true);

        instructionsDialog.show();
    }

    /**
     * Returns true at the first back-facing camera. If cameras exist but none face back, the flag
     * ends false. For example, a single front camera gives false, while zero cameras skips the
     * loop and returns the initial true.
     */
    protected boolean checkForBackCamera() {
        boolean isCameraBackSupported = true;
        for (int camIndex = 0; camIndex < Camera.getNumberOfCameras(); camIndex++) {
            final Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camIndex, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return true;
            }

            isCameraBackSupported = false;
        }

        return isCameraBackSupported;

    }

    /**
     * Below API 23 this returns true without checking. From API 23 it stores the callback, and if
     * the permission is missing it returns false and shows a dialog. When the system says a
     * rationale is due, that dialog points to app settings; otherwise an explanation is shown
     * whose OK requests the permission.
     */
    protected boolean doesAppHavePermission(PermissionCallback permissionCallback, String permission, final int requestCode) {

        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.iPermissionCallback = permissionCallback;
            if (ContextCompat.checkSelfPermission(getActivity(),
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {

                hasPermission = false;

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        permission)) {

                    informUserToGrantPermissionFromSettings(requestCode);

                } else {
                    informUserWhyPermissionIsRequired(permission, requestCode);
                }

            }
        }
        return hasPermission;
    }

    /**
     * Builds the same transparent-styled progress dialog used across fragments, with cancelability
     * chosen by the caller.
     */
    protected ProgressDialog getProgressDialog(boolean cancellable, Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.TransparentDialog_active);
        progressDialog.setCancelable(cancellable);

        return progressDialog;
    }

    /**
     * Acts only when the banner is visible, then drops the reference, so later calls do nothing
     * until setupMessagingBanner runs again.
     */
    protected void hideMessagingBanner() {
        if (lytNotification != null && lytNotification.getVisibility() == View.VISIBLE) {
            lytNotification.setVisibility(View.GONE);
            lytNotification = null;
        }
    }

    @Override
    public void setMessage(FragmentMessage message) {
        myMessage = message;
    }

    @Override
    public int navButtonId() {
        // Throws NullPointerException if myMessage was never set.
        return myMessage.getButtonId();
    }

    /**
     * The host activity must implement NavigationHost, since the cast fails otherwise.
     */
    protected void navigateTo(AbstractBaseFragment baseFragment) {
        ((NavigationHost) getActivity()).navigateFragmentTo(1, baseFragment);
    }

    /**
     * Any host that is not HomePannelActivity is cast to FirstNightActivity, so only those two
     * hosts are supported.
     */
    protected void navigateToParentActivity() {

        if (getActivity() instanceof HomePannelActivity) {
            ((HomePannelActivity) getActivity()).popBackStackTo(1);
        } else {
            ((FirstNightActivity) getActivity()).createFragment(1);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must exist before showDialog or the lifecycle cleanup methods touch it.
        openDialogs = new ArrayList<>();

    }

    @Override
    public void onDestroyView() {
        // Cancels tracked dialogs before the view goes away, so none outlive it.
        removeOpenDialogs();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cancels tracked dialogs whenever the fragment leaves the foreground.
        removeOpenDialogs();
        super.onPause();
    }

    /**
     * Codes 100 (camera) and 101 (location) match the codes the dialog helpers pass to
     * requestPermissions, and both are handled identically. A grant commits preferences and calls
     * onPermissionGranted. A denial, or an empty result from a cancelled request, calls
     * onPermissionDenied. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    PreferencesStore preferencesStore = new PreferencesStore(getActivity());
                    preferencesStore.commitChanges();

                    if (iPermissionCallback != null) {
                        iPermissionCallback.onPermissionGranted();
                    }

                } else {
                    if (iPermissionCallback != null) {
                        iPermissionCallback.onPermissionDenied();
                    }
                }
            }
            break;
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    PreferencesStore preferencesStore = new PreferencesStore(getActivity());
                    preferencesStore.commitChanges();

                    if (iPermissionCallback != null) {
                        iPermissionCallback.onPermissionGranted();
                    }

                } else {
                    if (iPermissionCallback != null) {
                        iPermissionCallback.onPermissionDenied();
                    }
                }

            }

            break;
            default: {
                break;
            }

        }
    }

    @Override
    public void onStart() {
        // Tracked dialogs are cleared again on start, so a fragment never resumes with stale
        // tracked dialogs.
        removeOpenDialogs();
        super.onStart();
    }

    /**
     * Does nothing without a view or an attached activity. The user is reloaded on each call, so
     * the banner reflects the current serial number and mask state.
     */
    protected void setupMessagingBanner(View view) {
        if (view == null || getActivity() == null) {
            return;
        }
        lytNotification = view.findViewById(R.id.lyt_notification_add_dsn);
        respironicsUser = new UserRepository().getUser();
        Logger.logDebug(TAG, "PRIMARY DEVICE ASSIGNED : " + UserUtils.hasDeviceSerialNumber(respironicsUser) + "\tMASK SELECTED : " + UserUtils.hasMask(respironicsUser));

        // View.findViewById matches the view's own id first, so this returns lytNotification
        // itself, which then receives the click listener.
        View notificationView = lytNotification.findViewById(R.id.lyt_notification_add_dsn);

        notificationView.setOnClickListener(view1 -> handleClickAddDsnMask());
        if (!UserUtils.hasDeviceSerialNumber(respironicsUser)) {
            TextView mTitleTextView = view.findViewById(R.id.title_message_view);
            TextView mDescTextView = view.findViewById(R.id.desc_message_view);

            mTitleTextView.setText(getString(R.string.TITLE_DSN_REQUIRED));
            mDescTextView.setText(getString(R.string.DESC_DSN_REQUIRED));
            ((ImageView) view.findViewById(R.id.img_warning_message_view)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_waring_orange));
            lytNotification.setVisibility(View.VISIBLE);
        } else if (!UserUtils.hasMask(respironicsUser)) {
            // Reached only when a serial number exists but no mask is chosen, and it sets the
            // first-time-use flag before showing the mask prompt.
            UserUtils.setFirstTimeUse(true);

            TextView mTitleTextView = view.findViewById(R.id.title_message_view);
            TextView mDescTextView = view.findViewById(R.id.desc_message_view);

            mTitleTextView.setText(getString(R.string.TITLE_MASK_REQUIRED));
            mDescTextView.setText(getString(R.string.DESC_MASK_REQUIRED));
            ((ImageView) view.findViewById(R.id.img_warning_message_view)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_waring_blue));
            lytNotification.setVisibility(View.VISIBLE);
        } else {
            hideMessagingBanner();
        }
    }

    protected void showCameraPermissionInformation() {

        final View.OnClickListener buttonListenerLeft = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSystemPermissionAccessDialog(Manifest.permission.CAMERA, 100);
            }
        };

        final View.OnClickListener buttonListenerRight = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        MessageDialog instructionsDialog = MessageDialog.create(getActivity(), -1,
                getString(R.string.ALERT_CAMERA_PERMISSION_FIRST_MESSAGE_ANDROID), R.drawable.icon_launcher,
                R.string.ALERT_OK_BUTTON, R.string.ALERT_CANCEL_BUTTON,
                buttonListenerLeft, buttonListenerRight, true);

        instructionsDialog.show();
    }

    /**
     * Silently skips the dialog before onCreate or after detachment. Otherwise it tracks the
     * dialog so the lifecycle methods can cancel it.
     */
    public void showDialog(Dialog dialog) {
        if (openDialogs == null || getActivity() == null) {
            return;
        }
        openDialogs.add(dialog);
        dialog.show();
    }

    /**
     * The view must contain lyt_header_screen, or the lookup returns null and the call fails.
     */
    protected void showHeader(@NonNull View view, boolean show) {
        View rlyHeader = view.findViewById(R.id.lyt_header_screen);
        rlyHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void showLocationPermissionInformation() {

        final View.OnClickListener buttonListenerLeft = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSystemPermissionAccessDialog(Manifest.permission.ACCESS_FINE_LOCATION, 101);
            }
        };

        final View.OnClickListener buttonListenerRight = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        MessageDialog instructionsDialog = MessageDialog.create(getActivity(), -1,
                getString(R.string.ALERT_LOCATION_PERMISSION_FIRST_MESSAGE_ANDROID), R.drawable.icon_launcher,
                R.string.ALERT_OK_BUTTON, R.string.ALERT_CANCEL_BUTTON,
                buttonListenerLeft, buttonListenerRight, true);

        instructionsDialog.show();
    }

    /**
     * The result arrives in onRequestPermissionsResult with the same request code.
     */
    protected void showSystemPermissionAccessDialog(final String permission, final int requestCode) {
        requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Gives the new fragment a fresh message with this fragment's button id and stack type 2
     * before navigating.
     */
    protected void swapWithCurrentFragment(AbstractBaseFragment abstractBaseFragment) {
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(myMessage.getButtonId());
        abstractBaseFragment.myMessage = fragmentMessage;
        abstractBaseFragment.setStackType(2);
        ((NavigationHost) getActivity()).navigateFragmentTo(1, abstractBaseFragment);
    }

    /**
     * A timeout (408) or no response (0) uses the short MessageDialog overload, and any other code
     * uses the long one, with the same generic message in both. For example, code 500 with
     * showDialog true and trackDialog false shows the dialog, but lifecycle cleanup will not
     * cancel it. The dialog is returned either way.
     */
    protected Dialog unexpectedHttpError(int httpResponseCode, boolean showDialog, boolean trackDialog) {
        Dialog dialog;
        // 408 is an HTTP timeout, 0 means no response was received
        if (httpResponseCode == 408 ||
                httpResponseCode == 0) {

            dialog = MessageDialog.create(getActivity(),
                    R.string.ALERT_ERROR_TITLE,
                    R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE,
                    R.string.ALERT_OK_BUTTON);
        } else {
            String error = getString(R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE);
            dialog = MessageDialog.create(getActivity(),
                    R.string.ALERT_ERROR_TITLE,
                    error,
                    R.drawable.icon_launcher,
                    R.string.ALERT_OK_BUTTON, -1,
                    null, null, true);
        }
        if (trackDialog) {
            openDialogs.add(dialog);
        }
        if (dialog != null && showDialog) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Empty by default, so subclasses that need back handling override it.
     */
    public void onBackPressed() {
    }

    /**
     * Overload for list-based fragments, sending them through the same host call as navigateTo.
     */
    protected void navigateTo(AbstractBaseListFragment abstractBaseFragment) {
        ((NavigationHost) getActivity()).navigateFragmentTo(1, abstractBaseFragment);
    }
}
