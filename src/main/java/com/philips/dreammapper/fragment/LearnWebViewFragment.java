/*
 * Shows learning pages in the shared web view, with a radio-button submenu above it that switches
 * between three pages. Picking a submenu button replaces the current address, loads it with
 * headers and records an analytics event for that page. The apnea page is the one loaded first.
 * The web view is attached under the submenu when the view is built and detached when the view is
 * torn down, so the same web view can be reused when the view is rebuilt.
 */
package com.philips.dreammapper.fragment;

import com.philips.dreammapper.fragmentsupport.NavigableFragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.DMWebViewFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;

import unnamed.AnalyticsScreen;
import unnamed.AnalyticsTracker;

public class LearnWebViewFragment extends DMWebViewFragment implements NavigableFragment {

    /**
     * Acts only on this fragment's own submenu group, and a checked id other than the three known
     * buttons changes nothing. Storing the new address in url as well as loading it keeps the
     * field in step with the page on screen.
     */
    private RadioGroup.OnCheckedChangeListener submenuListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group == submenuGroup) {
                if (checkedId == R.id.apnea_menu_item) {
                    url = ServerUrls.getApneaUrl();
                    loadUrlWithHeaders(url);
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsScreen.DM_ANALYTICS_LEARN_APNEA_SCREEN, null);
                } else if (checkedId == R.id.equipment_menu_item) {
                    url = ServerUrls.getEquipmentUrl();
                    loadUrlWithHeaders(url);
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsScreen.DM_ANALYTICS_LEARN_EQUIPMENT_SCREEN, null);
                } else if (checkedId == R.id.troubleshoot_menu_item) {
                    url = ServerUrls.getTroubleshootingUrl();
                    loadUrlWithHeaders(url);
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsScreen.DM_ANALYTICS_LEARN_TROUBLESHOOT_SCREEN, null);
                }
            }
        }
    };
    private RadioGroup submenuGroup;
    private RelativeLayout parentLayout;

    /**
     * setMessage must have been called first, because myMessage is read here without a null check.
     */
    @Override
    public int navButtonId() {
        return myMessage.getButtonId();
    }

    /**
     * Every address gets the same answer, whatever its scheme or host.
     */
    @Override
    protected Boolean shouldLoadInWebView(final Uri uri) {
        return true;

    }

    /**
     * These fields are set before super.onCreate, so they already hold the apnea address and the
     * authenticated flag while the base class runs.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        url = ServerUrls.getApneaUrl();
        authenticated = true;
        updateTitleOnLoad = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.logDebug("SM-Detail", "onCreateView start");
        View v = inflater.inflate(R.layout.learn_screen_fragment, null, false);
        submenuGroup = (RadioGroup) v.findViewById(R.id.learn_submenu);
        submenuGroup.setOnCheckedChangeListener(this.submenuListener);
        parentLayout = (RelativeLayout) v.findViewById(R.id.parent_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchoring the full-size web view below the submenu keeps it from covering the radio
        // buttons.
        params.addRule(RelativeLayout.BELOW, R.id.learn_submenu);
        stackId = 2;
        parentLayout.addView(webView, params);
        return v;

    }



    @Override
    public void onDestroyView() {
        // The web view must leave this layout here. An Android view can have only one parent, and
        // onCreateView adds the same web view to a freshly inflated layout.
        super.onDestroyView();
        parentLayout.removeView(webView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the apnea page is tracked on resume. The other two pages are tracked only at the
        // moment their button is picked.
        if (submenuGroup.getCheckedRadioButtonId() == R.id.apnea_menu_item) {
            AnalyticsTracker.getInstance().trackEvent(AnalyticsScreen.DM_ANALYTICS_LEARN_APNEA_SCREEN, null);
        }
    }

    @Override
    protected void onLoadError() {
        showConnectionError();
    }

    public boolean isValidEmail(final String email) {
        return true;
    }

    @Override
    public void setMessage(FragmentMessage m) {
        myMessage = m;
    }

    @Override
    public void setStackType(final int stackType) {
        myStackType = stackType;
    }

    @Override
    protected void onPageLoaded(final String url) {
    }

    @Override
    protected void autoLogin(final String username, final String password, boolean registerSuccess) {
    }

    @Override
    protected void onTitleReceived(final String url) {
    }
}
