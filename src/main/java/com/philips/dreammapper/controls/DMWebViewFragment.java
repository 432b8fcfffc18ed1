/*
 * Hosts one WebView for an abstract screen and turns its page events into native actions. onCreate
 * builds and configures the WebView and installs the client. onCreateView then loads the url
 * field, with signed headers when authenticated is set, or shows a session-expired alert instead.
 * While a page loads, the client shows one shared non-cancelable progress dialog. It intercepts
 * links on a custom scheme to close the screen, reload, open modals, videos or external apps, and
 * refresh data, and it hides the page on load errors. Subclasses decide which links stay in the
 * WebView and react to login, page-loaded, title and error events.
 */
package com.philips.dreammapper.controls;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.philips.dreammapper.R;
import com.philips.dreammapper.communication.RequestSigner;
import com.philips.dreammapper.fragment.coaching.ModalWebViewFragment;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.Environment;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.YoutubeLauncher;
import com.philips.sleepmapper.activity.HomePannelActivity;

import java.util.Map;


import unnamed.ConsentCallback;
import unnamed.PatientConsentRequest;
import unnamed.PreferenceManager;
import unnamed.RequestCallback;

public abstract class DMWebViewFragment extends AbstractBaseFragment implements ConsentCallback, RequestCallback {

    /**
     * Built once per fragment instance in onCreate; onCreateView returns this same instance as the
     * fragment's view.
     */
    protected WebView webView;
    /**
     * When true, onPageFinished forwards the page title to onTitleReceived; the "done" link clears
     * it so a late finish pushes no title.
     */
    protected boolean updateTitleOnLoad;
    /**
     * Set by onPageStarted and cleared after the first matching onPageFinished, so a finish with
     * no start before it does nothing.
     */
    private boolean pageLoading;
    /**
     * Must be set before onCreateView, which calls contains on it and loads it.
     */
    protected String url;
    protected boolean authenticated;
    /**
     * Static, so every instance shares one value; it is passed as the button id on messages for
     * modals opened from any of them.
     */
    protected static int stackId;
    /**
     * Holds the signed headers of the most recent authenticated load.
     */
    private Map<String, String> headers;
    protected boolean hasPendingLoad;
    /**
     * The single dialog shared by the helpers and the client; null means none is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates the dialog lazily and reuses it afterwards; because it is not cancelable, it stays
     * until dismissProgressDialog or onPageFinished dismisses it.
     */
    private void showProgressDialog2() {

        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.TransparentDialog);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

    }

    /**
     * Shows the dialog, then registers this fragment as the listener of a new PreferenceManager;
     * the dialog stays until a callback below dismisses it.
     */
    private void showProgressAndRefresh() {
        showProgressDialog2();
        PreferenceManager preferenceManager = new PreferenceManager();
        preferenceManager.setListener(this);
    }

    /**
     * Opens the url in a ModalWebViewFragment carrying a message with the shared stackId; when the
     * fragment is detached, the request is dropped without notice.
     */
    private void openModal(String url) {
        FragmentMessage message = new FragmentMessage();
        ModalWebViewFragment modal = new ModalWebViewFragment();
        message.setButtonId(stackId);
        modal.openModal(url);
        modal.myMessage = message;
        modal.myStackType = 3;
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).navigateFragmentTo(1, modal);
        }
    }

    private void openExternalLink(String url) {

        // ACTION_VIEW lets the system pick an app for the url; if none handles it, the error is
        // logged and nothing else happens.
        Intent launchExternal = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            startActivity(launchExternal);
        } catch (ActivityNotFoundException ex) {
            Logger.logError("SM-Detail", ex.getMessage(), ex);
        }
    }

    /**
     * Handles tel: and mailto: links by passing them to the system dialer or mail app; a missing
     * handler is only logged.
     */
    private void openContactLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW) ;
        intent.setData(Uri.parse(url));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.logError("SM-Detail", ex.getMessage(), ex);
        }

    }

    private void playVideo(String url) {
        YoutubeLauncher launcher = new YoutubeLauncher(getActivity());
        launcher.playVideo(url);
    }

    /**
     * Nulls the field so the next show builds a fresh dialog; a second call does nothing.
     */
    private void dismissProgressDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            // Starts each call from the subclass's shouldLoadInWebView answer; branches may
            // overwrite it, and it becomes the return value of shouldOverrideUrlLoading.
            Boolean overrideResult = true;

            /**
             * Hides the {@code WebView} and lets the subclass show its error
             * @param webView the {@code WebView} to hide
             */
            private void hideAndShowError(WebView webView) {
                webView.setVisibility(View.INVISIBLE);
                DMWebViewFragment.this.onLoadError();
            }

            // Runs for every resource the page loads, including ones on the custom scheme with
            // host register_success. autoLogin is called only when both the username and password
            // query parameters are non-null and non-empty.
            @Override
            public void onLoadResource(WebView view, String url) {
                Uri uri = Uri.parse(url);

                String scheme = uri.getScheme();
                String host = uri.getHost();

                if ("philips-mobile-app-sleep".equals(scheme) && "register_success".equals(host)) {
                    Logger.logDebug("SM-Detail", "register_success called in onLoadResource");
                    String username = uri.getQueryParameter("username");
                    String password = uri.getQueryParameter("password");

                    if (isNonEmpty(username) && isNonEmpty(password)) {
                        autoLogin(username, password, true);
                    }
                }
            }

            // Dismisses the dialog, forwards the title and calls onPageLoaded once per started
            // load; any exception is logged so it does not escape into the WebView callback.
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (pageLoading) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (updateTitleOnLoad) {
                            WebView fromView = view;
                            if (fromView.getTitle() != null) {
                                DMWebViewFragment.this.onTitleReceived(fromView.getTitle());
                            }
                        }

                        onPageLoaded(url);

                        pageLoading = false;
                    }
                }catch (Exception e){
                    Logger.logDebug("SM-Detail", "onPagefinished "+e.toString());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageLoading = true;
                // A dialog is only created while an activity is attached and not finishing, since
                // a window cannot be shown for an activity that is going away.
                if (progressDialog == null && getActivity()!=null && !getActivity().isFinishing()  ) {
                    progressDialog = new ProgressDialog(getActivity(), R.style.TransparentDialog);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                // Undoes hideAndShowError, so a new load after an error makes the page visible
                // again.
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }

            }

            // Legacy overload for older API levels; the WebResourceRequest overload below handles
            // API 23 and up.
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {

                if (ERROR_FAILED_SSL_HANDSHAKE == errorCode) {
                    // SSL handshake failures keep the default handling
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                // Unsupported schemes are ignored; any other error hides the page
                else if (ERROR_UNSUPPORTED_SCHEME != errorCode) {
                    hideAndShowError(view);
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                Logger.logDebug("SM-Detail","onReceivedSslError");

                // After logging, the default WebViewClient handling applies, which cancels the
                // load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                Uri uri = Uri.parse(url);

                String host = uri.getHost();
                String query = uri.getEncodedQuery();
                overrideResult = shouldLoadInWebView(uri);
                if ("philips-mobile-app-sleep".equalsIgnoreCase(uri.getScheme())) {

                    if ("done".equalsIgnoreCase(host)) {
                        updateTitleOnLoad = false;
                        // Done is the only custom-scheme host that forces false; the other hosts
                        // keep the shouldLoadInWebView answer.
                        exitToParent();
                        overrideResult = false;
                    }
                    else if ("session_expired".equalsIgnoreCase(host)) {
                        showSessionExpiredAlert();
                    }
                    else if ("RELOAD".equalsIgnoreCase(host)) {
                        // Re-signs and reloads the fragment's own url, not the clicked link,
                        // because the headers are built per url.
                        headers = buildAuthHeaders(DMWebViewFragment.this.url);
                        DMWebViewFragment.this.webView.loadUrl(DMWebViewFragment.this.url, headers);
                    }
                    else if (query != null && query.contains("www.youtube.com")) {
                        playVideo(query);
                    }
                    else if (url.contains(".pdf") || "external".equalsIgnoreCase(host)) {
                        openExternalLink(query);
                    }
                    else if ("modal".equalsIgnoreCase(host)) {
                        openModal(query);
                    }
                    else if ("changepassword_success".equalsIgnoreCase(uri.getHost())) {
                        ((HomePannelActivity) getActivity()).popBackStackTo(1);
                    }
                    else if("editphone_success".equalsIgnoreCase(uri.getHost())) {
                        showProgressAndRefresh();
                    }
                    else if("preferences-changed".equalsIgnoreCase(uri.getHost())) {
                        refreshPreferences();
                    }
                    else if ("EmptyPatientReportData".equalsIgnoreCase(host)) {
                        showNoDataAlert();
                    }

                }
                else if(url.startsWith("tel:") || url.startsWith("mailto:")) {
                    openContactLink(url);
                }
                else if (url.contains("Legal/LicenseAgreementMobile?country")) {
                    openModal(url);
                    // Forced true so the license page opens only in the modal and the current page
                    // does not navigate.
                    overrideResult = true;
                }
                else {
                    // Let webView do default behavior with this url
                    overrideResult = false;
                }

                // Unboxed here, so the Boolean must be non-null at this point.
                return overrideResult;
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {

               if (ERROR_FAILED_SSL_HANDSHAKE == error.getErrorCode()) {
                    // SSL handshake failures keep the default handling
                    super.onReceivedError(view, request, error);
                }
                // Unsupported schemes are ignored; any other error hides the page
                else if ( ERROR_UNSUPPORTED_SCHEME != error.getErrorCode() ) {
                    hideAndShowError(view);
                }
            }
        });
    }

    private void exitToParent() {
        navigateToParentActivity();
    }

    private void showNoDataAlert() {
        // Shown only while the activity is alive, since a dialog on a finishing activity cannot be
        // displayed.
        if (getActivity() != null && !getActivity().isFinishing() ) {
            MessageDialog.create(getActivity(), -1, R.string.ALERT_REPORT_NO_DATA_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON).show();
        }
    }

    private void showSessionExpiredAlert() {
        // Tapping OK logs out only when the host is a HomePannelActivity; otherwise the dialog
        // just closes.
        View.OnClickListener sessionExpiredianListener = view -> {
            if (getActivity() instanceof  HomePannelActivity) {
                ((HomePannelActivity) getActivity()).logout();
            }
        };

        MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_SESSION_EXPIRED_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, sessionExpiredianListener ,false).show();
    }

    /**
     * setWebContentsDebuggingEnabled is process-wide, so in the DEV stage it enables debugging for
     * every WebView in the app.
     */
    private void configureWebDebugging() {
        if(AppConfig.environment == Environment.Stage.DEV) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Requires the fragment's view to exist. Shows the header bar with the given title and passes
     * false to the host's setupAppTitle.
     */
    protected void showHeaderTitle(String title){
        this.getView().findViewById(R.id.lyt_header_screen).setVisibility(View.VISIBLE);

        TextView textView = this.getView().findViewById(R.id.title_bar) ;
        textView.setText(title);
        ((NavigationHost)getActivity()).setupAppTitle(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // JavaScript is on for the pages' scripts; with no cache and no saved form data, each load
        // comes from the network and typed values are not kept.
        webView = new WebView(getActivity());
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);

        // Installed before onCreateView triggers the first load, so even that load's events reach
        // the client.
        setupWebViewClient();

        configureWebDebugging();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The superclass view is discarded; the WebView is always returned instead.
        super.onCreateView(inflater, container, savedInstanceState);


        // A session-expired url is never loaded; the alert is shown and the WebView is returned
        // empty.
        if (this.url.contains("SessionExpiredMobile")) {
            showSessionExpiredAlert();
        } else {
            loadPage(this.url, this.authenticated);
        }

        return webView;
    }

    /**
     * Sends the consent request with this fragment as callback, then shows the dialog, which the
     * request callbacks dismiss.
     */
    public void refreshPreferences() {
        PatientConsentRequest consentRequest = new PatientConsentRequest();
        consentRequest.sendRequest(this);
        showProgressDialog2();
    }


    /**
     * Used for HTTP 410 responses from onRequestFailed; only shown while the activity is alive.
     */
    public void showAbsoluteServerDialog(){

        if(getActivity()!=null && !getActivity().isFinishing()) {
            ((HomePannelActivity) getActivity()).showAppObsoleteDialog();
        }
    }
    public void showErrorDialog(int statusCode){

        // The dialog is added to openDialogs in the base class so it is tracked with the others.
        Dialog dialog=unexpectedHttpError(statusCode,true,true);
        openDialogs.add(dialog);
    }

    protected void showConnectionError(){
        if(getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_CHECK_INTERNET_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON).show();
        }
    }

    /**
     * Headers are signed per url, so every authenticated load builds fresh ones.
     */
    public Map<String, String> buildAuthHeaders(String url) {
        return RequestSigner.buildAuthHeaders(url);
    }

    protected boolean isNonEmpty(String theString) {
        // Only null and "" count as empty; a string such as " " is non-empty.
        return (theString != null && (!"".equals(theString)));
    }

    protected void loadUrlWithHeaders(String url) {
        headers = buildAuthHeaders(url);
        webView.loadUrl(url, headers);
    }

    @Override
    public void onRequestFailed(int status) {
        // Hide the progress dialog
        dismissProgressDialog();

        // 410 means the app is obsolete; any other status, e.g. 500, shows the generic HTTP error
        // dialog with that code.
        if (status == 410) {
            showAbsoluteServerDialog();
        }
        else {
            showErrorDialog(status);
        }
    }

    @Override
    public void onNavigateHome(int status) {
        // Hide the progress dialog
        dismissProgressDialog();

        if (getActivity() != null) {
            ((HomePannelActivity) getActivity()).popBackStackTo(1);
        }
    }

    @Override
    public void onRequestDone() {

        dismissProgressDialog();
    }

    @Override
    public void onRetry() {

        // Both the dismissal and the pop happen only while attached.
        if (getActivity() != null) {
            dismissProgressDialog();
            ((HomePannelActivity) getActivity()).popBackStackTo(1);
        }
    }


    /**
     * Unsigned loads use a plain loadUrl; authenticated ones go through loadUrlWithHeaders, which
     * also stores the headers.
     */
    private void loadPage(String url, Boolean authenticated) {
        if (!authenticated) {
            webView.loadUrl(url);
        } else {
            loadUrlWithHeaders(url);
        }
    }

    /**
     * Its answer becomes the return value for tel:, mailto: and custom-scheme links other than
     * done. May be called for any link the WebView is about to follow.
     */
    protected abstract Boolean shouldLoadInWebView(Uri uri);

    /**
     * Called from onLoadResource with registerSuccess true once the register_success link carries
     * both credentials.
     */
    protected abstract void autoLogin(String email, String password, boolean registerSuccess);

    /**
     * Called once per started load, after the progress dialog is dismissed and any title is
     * forwarded.
     */
    protected abstract void onPageLoaded(String url);

    /**
     * Only called while updateTitleOnLoad is true and the page has a non-null title.
     */
    protected abstract void onTitleReceived(String pageTitle);

    /**
     * Called after the WebView is made invisible; the next onPageStarted makes it visible again.
     */
    protected abstract void onLoadError();
}
