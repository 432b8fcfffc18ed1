/*
 * Base class for list screens that share a screen message, a list of tracked dialogs and a setup
 * banner. The host activity must implement NavigationHost, and it receives every forward
 * navigation on stack 1. A dialog created with tracking goes into the list, which is built in
 * onCreate. The list is emptied and its dialogs cancelled on each pause and view teardown. The
 * banner asks the current user first for a device serial number and then for a mask, and tapping
 * it opens the matching settings screen.
 */
package com.philips.dreammapper.fragmentsupport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.settings.ChangeDeviceSerialNumberFragment;
import com.philips.dreammapper.fragment.settings.MaskTypeFragment;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.UserUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.UserRepository;

public abstract class AbstractBaseListFragment extends ListFragment implements NavigableFragment {
    protected FragmentMessage message;
    /**
     * Null until onCreate runs. Holds dialogs from unexpectedHttpError with track set, until
     * removeOpenDialogs cancels them.
     */
    protected List<Dialog> dialogs;
    /**
     * Set by setupMessagingBanner. Cleared by hideMessagingBanner only once it hides a visible
     * banner.
     */
    private View messagingBanner;

    /**
     * Follows the banner's priority: a missing serial number is handled before a missing mask. A
     * user who has both gets no navigation from a tap.
     */
    private void handleClickAddDsnMask() {
        RespironicsUser user = new UserRepository().getCurrentUser();
        if (!UserUtils.hasDeviceSerialNumber(user)) {
            AppUtils.pendingRetry = true;
            ChangeDeviceSerialNumberFragment changeDeviceSerialNumberFragment = new ChangeDeviceSerialNumberFragment();
            // The screen gets a fresh message and stack type 3. Its arguments ask it to add the
            // primary device under the primary device label.
            changeDeviceSerialNumberFragment.myMessage = new FragmentMessage();
            changeDeviceSerialNumberFragment.myStackType = 3;
            Bundle bundle = new Bundle();
            bundle.putBoolean("add_primary_dsn", true);
            bundle.putString("Device", getString(R.string.SCREEN_THERAPY_DEVICE_PRIMARY_DEVICE_LABEL));
            changeDeviceSerialNumberFragment.setArguments(bundle);
            navigateToFragment(changeDeviceSerialNumberFragment);
        } else if (!UserUtils.hasMask(user)) {
            navigateTo(new MaskTypeFragment());
        }
    }

    private void removeOpenDialogs() {
        // Removing through the iterator rather than the list lets each entry be dropped during the
        // loop without a ConcurrentModificationException.
        Iterator<Dialog> it = this.dialogs.iterator();
        while (it.hasNext()) {
            Dialog next = it.next();
            next.cancel();
            it.remove();
        }
    }

    public void onBackPressed() {
    }

    @Override
    public void setMessage(FragmentMessage message) {
        this.message = message;
    }

    @Override
    public int navButtonId() {
        // Throws NullPointerException if neither setMessage nor attachMessage has run first.
        return message.getButtonId();
    }

    /**
     * Casts the attached activity to NavigationHost, so this fails when detached or hosted by
     * another activity type. The argument must also be a Fragment.
     */
    protected void navigateToFragment(NavigableFragment navigableFragment) {
        ((NavigationHost) getActivity()).navigateFragmentTo(1, (Fragment) navigableFragment);
    }

    protected ProgressDialog createProgressDialog(boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.TransparentDialog);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    protected void hideMessagingBanner() {
        View view = this.messagingBanner;
        // A banner that exists but is already hidden keeps its reference. Only a visible banner is
        // both hidden and forgotten.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            this.messagingBanner.setVisibility(View.GONE);
            this.messagingBanner = null;
        }
    }

    protected void navigateTo(AbstractBaseListFragment abstractBaseListFragment) {
        ((NavigationHost) getActivity()).navigateFragmentTo(1, (Fragment) abstractBaseListFragment);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must exist before onPause or onDestroyView, since both iterate it through
        // removeOpenDialogs.
        this.dialogs = new ArrayList();
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super closes the dialogs while the view and activity are still in
        // place.
        removeOpenDialogs();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        removeOpenDialogs();
        super.onPause();
    }

    protected void setupMessagingBanner(View view) {
        // Does nothing when the view is null or the fragment is detached, because the drawables
        // below need the activity.
        if (view != null && getActivity() != null) {
            this.messagingBanner = view.findViewById(R.id.lyt_notification_add_dsn);
            RespironicsUser user = new UserRepository().getCurrentUser();
            // The banner itself carries this id, and View.findViewById returns the view it is
            // called on when the id matches. So the click listener is set on the banner.
            this.messagingBanner.findViewById(R.id.lyt_notification_add_dsn).setOnClickListener(view1 -> AbstractBaseListFragment.this.handleClickAddDsnMask());
            Logger.logDebug("AbstractBaseListFragment",
                    "PRIMARY DEVICE ASSIGNED : " + UserUtils.hasDeviceSerialNumber(user) + "\tMASK SELECTED : " + UserUtils.hasMask(user));
            // The serial number check comes first, so a user missing both sees only the orange
            // serial number warning.
            if (!UserUtils.hasDeviceSerialNumber(user)) {
                ((TextView) view.findViewById(R.id.title_message_view)).setText(getString(R.string.TITLE_DSN_REQUIRED));
                ((TextView) view.findViewById(R.id.desc_message_view)).setText(getString(R.string.DESC_DSN_REQUIRED));
                ((ImageView) view.findViewById(R.id.img_warning_message_view)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_waring_orange));
                this.messagingBanner.setVisibility(View.VISIBLE);
            } else if (!UserUtils.hasMask(user)) {
                // With a serial number present but no mask, first-time use is also marked before
                // the blue mask warning shows.
                UserUtils.setFirstTimeUse(true);
                ((TextView) view.findViewById(R.id.title_message_view)).setText(getString(R.string.TITLE_MASK_REQUIRED));
                ((TextView) view.findViewById(R.id.desc_message_view)).setText(getString(R.string.DESC_MASK_REQUIRED));
                ((ImageView) view.findViewById(R.id.img_warning_message_view)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_waring_blue));
                this.messagingBanner.setVisibility(View.VISIBLE);
            } else {
                hideMessagingBanner();
            }
        }
    }

    /**
     * statusCode is the HTTP status; show shows the dialog at once; track keeps it so it is
     * cancelled on pause.
     */
    protected Dialog unexpectedHttpError(int statusCode, boolean show, boolean track) {
        Dialog dialog;
        // Status 408 or 0 gets the plain generic message. Any other code, for example 500, is
        // formatted into that same text with String.format.
        if (statusCode == 408 || statusCode == 0) {
            dialog = MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE, R.string.ALERT_OK_BUTTON);
        } else {
            dialog = MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, String.format(getString(R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE), statusCode), R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, -1, null, null, true);
        }
        // Tracking happens even when show is false, so a dialog returned unshown is still
        // cancelled on the next pause or view teardown.
        if (track) {
            this.dialogs.add(dialog);
        }
        if (dialog != null && show) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Has the same effect as setMessage.
     */
    public void attachMessage(FragmentMessage fragmentMessage) {
        this.message = fragmentMessage;
    }
}
