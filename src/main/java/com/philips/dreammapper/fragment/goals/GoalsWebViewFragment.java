/*
 * Shows the goals page in a web view with its header hidden and keeps every link inside the view.
 * Page titles are ignored and updateTitleOnLoad is false. Each resume sends a goals page tag to
 * analytics.
 */
package com.philips.dreammapper.fragment.goals;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.DMWebViewFragment;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.utils.ServerUrls;

import unnamed.AnalyticsScreen;
import unnamed.AnalyticsTracker;

@SuppressLint("ClickableViewAccessibility")

public class GoalsWebViewFragment extends DMWebViewFragment implements NavigableFragment {

    private LinearLayout parentLayout;

    public GoalsWebViewFragment() {  }

    @Override
    protected Boolean shouldLoadInWebView(Uri uri) {
        return true;
    }

    @Override
    protected void onTitleReceived(String title) {

    }

    @Override
    protected void autoLogin(String user, String pass, boolean force) {}

    @Override
    protected void onPageLoaded(String url) {}

    @Override
    public int navButtonId() {
        // Needs setMessage to have run first, since myMessage is dereferenced.
        return myMessage.getButtonId();
    }


    @Override
    public void onCreate(Bundle bundle) {
        this.url = ServerUrls.getGoalsUrl();
        this.authenticated = true;
        this.updateTitleOnLoad = false;

        super.onCreate(bundle);
    }

    @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        View view = inflater.inflate(R.layout.html_fragment_webview, null);

        parentLayout = view.findViewById(R.id.parent_layout);
        parentLayout.addView(this.webView);

        int BOTTOM_NAVIGATION_MAX_BTN_ID = 3;
        // stackId is static on DMWebViewFragment, so this value is shared by every instance. The
        // settings web views write 6 to it, so the last screen created decides the value.
        DMWebViewFragment.stackId = BOTTOM_NAVIGATION_MAX_BTN_ID;

        showHeader(view, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees webView from this parent so a later onCreateView can add it again without addView
        // throwing.
        parentLayout.removeView(this.webView);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including a return from another screen, so one visit can send
        // several tags.
        AnalyticsTracker.getInstance().sendPageTag(AnalyticsScreen.DM_ANALYTICS_GOALS_SCREEN, null);
    }

    @Override
    protected void onLoadError() {
        showConnectionError();
    }

    @Override
    public void setMessage(FragmentMessage msg) {
        this.myMessage = msg;
    }

    @Override
    public void setStackType(int stackType) {
        this.myStackType = stackType;
    }

    public boolean isValidEmail(String email) {
        return false;
    }
}
