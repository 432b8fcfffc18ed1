/*
 * Shows the reminders page in the shared web view, full width inside a linear layout, with the
 * header hidden. Every address stays in the web view, and load errors fall back to the base
 * connection-error display. Each resume records a reminders analytics event.
 */
package com.philips.dreammapper.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.DMWebViewFragment;
import com.philips.dreammapper.utils.ServerUrls;

import unnamed.AnalyticsScreen;
import unnamed.AnalyticsTracker;

@SuppressLint("ClickableViewAccessibility")
public class ReminderWebViewFragment extends DMWebViewFragment{
    private LinearLayout parentLayout;

    @Override
    protected Boolean shouldLoadInWebView(final Uri uri) {

        return true;

    }


    @Override
    protected void onLoadError() {
        showConnectionError();
    }

    @Override
    protected void autoLogin(final String username, final String password, boolean registerSuccess) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate, so the reminders address and the authenticated flag are
        // already in place while the base class runs.
        url = ServerUrls.getRemindersUrl();
        authenticated = true;
        updateTitleOnLoad = false;
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);

        // The container supplies layout parameters, but the view is not attached here; the
        // fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.html_fragment_webview, container, false);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.parent_layout);
        parentLayout.addView(webView);
        stackId = 5;
        showHeader(rootView, false);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching lets the next onCreateView add the same web view to a new layout, since a view
        // may have only one parent.
        parentLayout.removeView(webView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackEvent(AnalyticsScreen.DM_ANALYTICS_REMINDERS_SCREEN, null);
    }

    @Override
    public void setStackType(int myStackType) {
        this.myStackType = myStackType;
    }

    @Override
    protected void onPageLoaded(final String url) {

    }

    @Override
    protected void onTitleReceived(final String url) {

    }
}
