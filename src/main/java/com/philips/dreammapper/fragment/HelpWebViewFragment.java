/*
 * Shows help pages in the inherited web view, switched by a radio submenu between FAQ, support and
 * about. Above them sits a banner asking the user to add a device serial number or choose a mask.
 * onCreate starts on the FAQ URL, and onCreateView adds the web view to a container, which
 * onDestroyView removes again. The banner is rebuilt from the stored user in onResume and after
 * back navigation, and tapping it opens the step that is still missing.
 */
package com.philips.dreammapper.fragment;

import com.philips.dreammapper.fragmentsupport.NavigableFragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.DMWebViewFragment;
import com.philips.dreammapper.fragment.settings.ChangeDeviceSerialNumberFragment;
import com.philips.dreammapper.fragment.settings.MaskTypeFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.dreammapper.utils.UserUtils;

import unnamed.UserRepository;

public class HelpWebViewFragment extends DMWebViewFragment implements NavigableFragment {

    private RadioGroup submenuGroup;

    private RelativeLayout webViewContainer;

    private View messagingBanner;

    /**
     * Reacts only to the help submenu. An id that matches none of the three branches reloads the
     * current url unchanged.
     */
    private RadioGroup.OnCheckedChangeListener submenuListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int optionId) {
            if (radioGroup == submenuGroup) {
                if (optionId == R.id.faq_menu_item) {
                    url = ServerUrls.getFaqUrl();
                } else if (optionId == R.id.support_menu_item) {
                    url = ServerUrls.getSupportUrl();
                } else if (optionId == R.id.about_menu_item) {
                    url = ServerUrls.getAboutUrl();
                    // The about URL gets the query built from the app version appended.
                    url += AppUtils.buildVersionQuery(getContext());
                }

                loadUrlWithHeaders(url);
            }
        }
    };

    @Override
    protected void onLoadError() {
        // Any load failure shows the inherited connection error.
        showConnectionError();
    }

    @Override
    public void setMessage(FragmentMessage message) {
        myMessage = message;
    }

    @Override
    public void setStackType(int stackType) {
        myStackType = stackType;
    }

    @Override
    protected Boolean shouldLoadInWebView(Uri url) {
        // Every URL is kept inside the web view.
        return true;
    }

    @Override
    protected void autoLogin(String username, String password, boolean registerSuccess) {
    }

    @Override
    public boolean handlesMessage(String messageId) {
        // Claims every message id, so FeedsFragment.openFragmentMessage always marks the message
        // before navigating here.
        return true;
    }

    @Override
    protected void onPageLoaded(String url) {
    }

    @Override
    protected void onTitleReceived(String title) {
    }

    @Override
    public int navButtonId() {
        return myMessage.getButtonId();
    }

    @Override
    protected void setupMessagingBanner(View view) {

        // Nothing can be bound without a view and an attached activity.
        if (view == null || getActivity() == null) {
            return;
        }

        messagingBanner = view.findViewById(R.id.lyt_notification_add_dsn);

        UserRepository userRepository = new UserRepository();
        respironicsUser = userRepository.getUser();

        Logger.logDebug("HelpWebViewFragment", "PRIMARY DEVICE ASSIGNED : " + UserUtils.hasDeviceSerialNumber(respironicsUser)
                + "\tMASK SELECTED : " + UserUtils.hasMask(respironicsUser));

        messagingBanner.findViewById(R.id.lyt_notification_add_dsn).setOnClickListener(view1 -> handleClickAddDsnMask());

        // The serial number is checked before the mask. A missing serial gives the orange warning,
        // a missing mask gives the blue one and sets first-time use, and having both hides the
        // banner.
        if (!UserUtils.hasDeviceSerialNumber(respironicsUser)) {
            ((TextView) view.findViewById(R.id.title_message_view)).setText(getString(R.string.TITLE_DSN_REQUIRED));
            ((TextView) view.findViewById(R.id.desc_message_view)).setText(getString(R.string.DESC_DSN_REQUIRED));
            ((ImageView) view.findViewById(R.id.img_warning_message_view)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_waring_orange));
            messagingBanner.setVisibility(View.VISIBLE);
        } else {
            if (!UserUtils.hasMask(respironicsUser)) {
                UserUtils.setFirstTimeUse(true);
                ((TextView) view.findViewById(R.id.title_message_view)).setText(getString(R.string.TITLE_MASK_REQUIRED));
                ((TextView) view.findViewById(R.id.desc_message_view)).setText(getString(R.string.DESC_MASK_REQUIRED));
                ((ImageView) view.findViewById(R.id.img_warning_message_view)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_waring_blue));
                messagingBanner.setVisibility(View.VISIBLE);
            } else {
                hideMessagingBanner();
            }
        }
    }

    private void handleClickAddDsnMask() {
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        if (!UserUtils.hasDeviceSerialNumber(user)) {
            // Makes FeedsFragment refetch its messages when the user navigates back to it.
            AppUtils.pendingRetry = true;

            ChangeDeviceSerialNumberFragment changeDeviceSerialNumberFragment = new ChangeDeviceSerialNumberFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("add_primary_dsn", true);
            bundle.putString("Device", getString(R.string.SCREEN_THERAPY_DEVICE_PRIMARY_DEVICE_LABEL));
            changeDeviceSerialNumberFragment.setArguments(bundle);

            navigateTo(changeDeviceSerialNumberFragment);
        } else {
            // When the user has both a serial number and a mask, a tap does nothing.
            if (!UserUtils.hasMask(user)) {
                navigateTo(new MaskTypeFragment());
            }
        }
    }

    @Override
    protected void hideMessagingBanner() {
        // The reference is dropped after hiding, and setupMessagingBanner looks the view up again
        // on the next call.
        if (messagingBanner != null && messagingBanner.getVisibility() == View.VISIBLE) {
            messagingBanner.setVisibility(View.GONE);
            messagingBanner = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Logger.logDebug("HelpWebViewFragment", "HelpWebViewFragment -- onBackPressed");
        setupMessagingBanner(getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These values are assigned before super.onCreate runs, so they are already in place
        // during the inherited creation step.
        url = ServerUrls.getFaqUrl();
        authenticated = true;
        updateTitleOnLoad = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Logger.logDebug("SM-Detail", "onCreateView start");
        View view = inflater.inflate(R.layout.help_screen_fragment, null, false);
        submenuGroup = view.findViewById(R.id.help_submenu);
        submenuGroup.setOnCheckedChangeListener(submenuListener);

        webViewContainer = view.findViewById(R.id.container_web_view);
        webViewContainer.addView(webView);
        // The stack id is set to 7 each time the view is created.
        stackId = 7;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so removing the web view here lets the next
        // onCreateView add it to a new container.
        webViewContainer.removeView(webView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The banner is refreshed from the stored user before the inherited resume logic runs.
        setupMessagingBanner(getView());
        super.onResume();
    }

}
