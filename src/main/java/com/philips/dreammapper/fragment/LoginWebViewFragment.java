/*
 * Runs the sign-in flow inside the shared web view. The logon page is built from the server
 * address plus a country query, and links in the app's custom scheme are caught to start a login,
 * a barcode scan, or a login after registration or password reset. Logins go through a presenter
 * that calls back into this view; on success the user id is stored and the user is fetched. Once
 * device information is ready, the fragment opens either the first-night screen or the home panel
 * and finishes its activity. Load failures hide the web view and offer retry or cancel.
 */
package com.philips.dreammapper.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.dreammapper.R;
import com.philips.dreammapper.barcodescanner.BarcodeScanner;
import com.philips.dreammapper.controls.DMWebViewFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.dreammapper.utils.UserUtils;
import com.philips.sleepmapper.activity.FirstNightActivity;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SelectServerActivity;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

import unnamed.PermissionCallback;
import unnamed.UserRepository;
import unnamed.UserSession;

public class LoginWebViewFragment extends DMWebViewFragment implements LoginView{
    private static final String TAG = "SM-Detail";
    private TextView headerText;
    private ProgressDialog progressDialog2;
    /**
     * Id of the page element that receives the scanned text. It is taken from the scanner link and
     * read when the scan result arrives.
     */
    private String scannerElementId;
    /**
     * Script that writes the scan result into the page. onResume runs it once more and then clears
     * it.
     */
    private String pendingScriptUrl;
    private RelativeLayout parentLayout;
    /**
     * firstTimeUse and loginSucceeded together decide, in onDeviceInfoReady, which screen opens
     * next.
     */
    private boolean firstTimeUse;
    private boolean loginSucceeded;
    private LoginPresenter presenter;
    /**
     * Set by onLoadError and cleared whenever the logon address is rebuilt. While it is set,
     * onPageLoaded leaves the web view hidden.
     */
    private boolean offlineMode;


    /**
     * Hides the web view and shows an error with retry and cancel buttons. Retry reloads the logon
     * page, which also clears offlineMode. Cancel ends the activity; outside production it first
     * opens server selection, which is why the cancel label differs between the two.
     */
    private void showProgressDialog2(){
        configureWebDebugging();

        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(exitToParent());
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(AppConfig.environment.isProduction()){
                    getActivity().finish();
                }else{
                    Intent intent = new Intent(getActivity(), SelectServerActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        };
        int cancelButtonId = AppConfig.environment.isProduction()?R.string.ALERT_OK_BUTTON:R.string.SCREEN_SETTINGS_TITLE;
        MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_RETRY_BUTTON, cancelButtonId, retryListener, cancelListener, false).show();
    }

    /**
     * Does nothing once the fragment is detached, because the dialog needs an activity.
     */
    @Override
    protected void onLoadError() {
        if(getActivity()!=null){
            offlineMode = true;
            showProgressDialog2();
        }

    }


    private void showProgressAndRefresh(){
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setStackType(final int stackType) {
        myStackType = stackType;
    }



    /**
     * Checks the camera permission with request code 100. When doesAppHavePermission returns true
     * the scanner starts at once; otherwise the callback from showNoDataAlert starts it on a later
     * grant.
     */
    private void setupWebViewClient() {
        PermissionCallback callback = showNoDataAlert();
        if(doesAppHavePermission(callback, Manifest.permission.CAMERA, 100)) {
            showSessionExpiredAlert();
        }
    }



    /**
     * Builds the logon address with the stored country as an encoded query; a country of "de"
     * gives the base address followed by "?country=de". It also clears offlineMode, so every
     * reload of the logon page leaves offline mode.
     */
    private String exitToParent(){
        offlineMode = false;
        String logonUrl = ServerUrls.getLogonUrl(getActivity());
        String language = new PreferencesStore(getActivity()).getCountry();
        Uri uri = new Uri.Builder().appendQueryParameter("country", language).build();
        logonUrl = logonUrl + "?" + uri.getEncodedQuery();
        Logger.logDebug(TAG, "Attempting to logon with url " + logonUrl);
        return logonUrl;
    }



    private PermissionCallback showNoDataAlert() {
        return new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                showSessionExpiredAlert();
            }

            @Override
            public void onPermissionDenied() {
                // No Operation
            }
        };
    }

    /**
     * Request code 1 must match the check in onActivityResult. Without a back camera no scanner
     * starts, and cameraNotSupported runs instead.
     */
    private void showSessionExpiredAlert() {
        if (checkForBackCamera()) {
            Intent intent = new Intent(getActivity(), BarcodeScanner.class);
            startActivityForResult(intent, 1);
        }
        else{
            cameraNotSupported();
        }
    }

    private void configureWebDebugging(){
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onDeviceInfoReady(){
        // Skipped when the activity is gone or finishing, because both branches start an activity
        // and finish the current one.
        if(getActivity()!=null && !getActivity().isFinishing()){
            RespironicsUser respironicsUser = new UserRepository().getCurrentUser();
            // Example: a user with a serial number but no mask, after a registration link. This
            // check sets both flags false, the next sets both true, and the first-night screen
            // opens. Without a pending registration, the same user goes to the home panel.
            if(respironicsUser!=null && (!UserUtils.hasDeviceSerialNumber(respironicsUser)||!UserUtils.hasMask(respironicsUser))){
                firstTimeUse=false;
                loginSucceeded =false;
            }
            if(UserUtils.hasDeviceSerialNumber(respironicsUser) && hasPendingLoad){
                firstTimeUse=true;
                loginSucceeded =true;
            }
            // When neither check applies, the flags keep the values left by onLoginSuccess and
            // autoLogin.
            if (firstTimeUse && loginSucceeded) {
                openNextScreen(true, null);
            } else {
                openNextScreen(false,null);
            }
        }

    }


    @Override
    public void showRetryDialog(){
        // Reloads the logon page first, which also clears offlineMode, then shows a plain error
        // with only an OK button.
        webView.loadUrl(exitToParent());
        MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON).show();
    }


    @Override
    protected void onPageLoaded(String url){
            // A registration-success address reaching this page-finished callback starts the same
            // post-registration login as shouldLoadInWebView. The scheme match here is
            // case-sensitive.
            Uri uri =Uri.parse(url);

            if ("philips-mobile-app-sleep".equals(uri.getScheme()) && "register_success".equals(uri.getHost())){
                Logger.logDebug(TAG, "register_success called in onPageFinished");

                String username=uri.getQueryParameter("username");
                String password=uri.getQueryParameter("password");
                if(isNonEmpty(username) && isNonEmpty(password)){
                    autoLogin(username, password, true);
                }
            }

        // Offline mode keeps the web view hidden behind the error dialog. Otherwise a finished
        // page makes the web view visible again.
        if(!offlineMode) {
            showProgressAndRefresh();
        }
        Logger.logDebug(TAG, "onpagefinished ");

    }

    @Override
    public void hideProgressDialog() {
        if(getActivity()!=null){
            if ((progressDialog2 != null) && (progressDialog2.isShowing())) {
                progressDialog2.dismiss();
            }
        }

    }

    @Override
    protected void onTitleReceived(final String url) {
        // The url argument is ignored; the header shows the web view's current title.
        headerText.setText(webView.getTitle());
    }

    @Override
    public boolean isLoginLocked() {
        return loginSucceeded;
    }

    @Override
    public void showLoginError() {
        if(getActivity()!=null) {
            MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_LOGIN_FAILED_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON).show();
        }
    }

    @Override
    public void showServerError() {
        // Its OK button steps back in web history, or finishes the activity when there is no
        // history.
        View.OnClickListener listener=new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissProgressDialog();
            }
        };
        MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_INVALID_DATE_TIME_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON,listener).show();
    }





    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.logDebug(TAG, "onActivityResult");

        // Code 1 is the scanner request from showSessionExpiredAlert. Cancelled scans and other
        // requests are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");

            if (result == null) {
                result = "";
            }
            // Escape the scanned text so it stays inside the JavaScript string literal
            result = escapeJsString(result);
            // A null element id becomes the text "null" through String.valueOf before it is
            // escaped.
            String elementId = escapeJsString(String.valueOf(scannerElementId));

            pendingScriptUrl = "javascript:(function(){document.getElementById('" + elementId + "').value ='" + result + "'})()";

            webView.loadUrl(pendingScriptUrl);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The logon address and flags are set before super.onCreate so they already hold during
        // it. The presenter is created afterwards and bound to this view.
        url = exitToParent();
        authenticated = false;
        updateTitleOnLoad = true;
        super.onCreate(savedInstanceState);
        presenter = new LoginPresenter(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.logDebug(TAG, "onCreateView start");
        View v = inflater.inflate(R.layout.login, null, false);
        // Created anew on each view build. showProgressDialog and hideProgressDialog check it for
        // null because it does not exist before the first view.
        progressDialog2 = new ProgressDialog(getActivity(), R.style.TransparentDialog_active);
        progressDialog2.setCanceledOnTouchOutside(false);
        parentLayout = (RelativeLayout) v.findViewById(R.id.parent_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.header);
        headerText = (TextView) v.findViewById(R.id.header);
        parentLayout.addView(webView, params);
        // Gives the web view focus on press and release so page fields can take input. Returning
        // false leaves the event for the web view itself to handle.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        return v;

    }

    @Override
    public void onDestroy() {
        presenter.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching lets the same web view be added to the next inflated layout, since a view can
        // have only one parent.
        parentLayout.removeView(webView);
    }


    @Override
    public void onLoginSuccess(RespironicsUser user) {
             UserSession.setUserId(user.uuid);
            // This firstTimeUse is one of the two flags that onDeviceInfoReady reads.
            firstTimeUse = user.firstTimeUse;
            presenter.fetchUser();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true clears disk-cached files as well as memory, so pages are fetched again
        // after each resume.
        webView.clearCache(true);
        Logger.logDebug(TAG, "onResume ");

        // onActivityResult runs before onResume, so a scan result is loaded there and once more
        // here. It is then cleared so later resumes do not repeat it.
        if (pendingScriptUrl != null) {
            Logger.logDebug(TAG, "trying to load JS " + pendingScriptUrl);

            webView.loadUrl(pendingScriptUrl);
            pendingScriptUrl = null;
        }
    }

    @Override
    public void showProgressDialog() {
        if ((progressDialog2 != null) && (getActivity() != null)) {
            progressDialog2.show();
        }
    }


    public void dismissProgressDialog(){
        // Called from the server-error dialog: goes back one page if the web view has history, and
        // finishes the activity otherwise.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }


    @Override
    protected void autoLogin(final String username, final String password,boolean registerSuccess) {
        // Resets loginSucceeded for every attempt. After registration it hides the web view,
        // restarts the progress dialog and marks the login as succeeded, all before the presenter
        // call.
        loginSucceeded = false;
        if(registerSuccess){
            configureWebDebugging();
            progressDialog2.cancel();
            progressDialog2.show();
            loginSucceeded=true;
        }
        presenter.login(username, password.toCharArray());
    }

    @Override
    protected Boolean shouldLoadInWebView(final Uri uri) {
        // Links in the custom scheme, matched case-insensitively, return true and may start a
        // login or scan by host. Unknown hosts of that scheme also return true. The offline page
        // address triggers the error dialog and returns true, and every other address returns
        // false.
        Boolean shouldLoadInWebView = false;

        if ("philips-mobile-app-sleep".equalsIgnoreCase(uri.getScheme())) {
            shouldLoadInWebView = true;

            String host = uri.getHost();

            if ("login_submit".equals(host)) {
                String username = uri.getQueryParameter("username");

                String password = uri.getQueryParameter("password");
                if (isNonEmpty(username) && isNonEmpty(password)) {
                    autoLogin(username, password, false);
                }

            } else if ("startscanner".equals(host)) {
                scannerElementId = uri.getQueryParameter("replace_inner_html_element_id");

                setupWebViewClient();
            } else if ("register_success".equals(host)) {
                // Recording the pending load lets onDeviceInfoReady send a user with a serial
                // number to the first-night screen.
                hasPendingLoad =true;
                String username = uri.getQueryParameter("username");

                String password = uri.getQueryParameter("password");
                if(isNonEmpty(username) && isNonEmpty(password)) {
                    autoLogin(username, password, true);
                }
            } else if ("resetpassword_success".equals(host)){
                String username = uri.getQueryParameter("username");

                String password = uri.getQueryParameter("password");
                if(isNonEmpty(username) && isNonEmpty(password)) {
                    autoLogin(username, password, false);
                }
            }
        }else if(StringUtils.contains(uri.toString(), "EncoreAnywhere/offline.htm")) {
            onLoadError();
            shouldLoadInWebView = true;
        }  else {
            shouldLoadInWebView = false;
        }

        return shouldLoadInWebView;
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == ' ' || ch == '-' || ch == '_' || ch == '.') {
                sb.append(ch);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }

    /**
     * A true b opens the first-night screen, adding data as extra text when it is not null. A
     * false b opens the home panel. The current activity finishes in both cases.
     */
    private void openNextScreen(boolean b, String data) {
        if(b){
            Intent next = new Intent(getActivity(), FirstNightActivity.class);
            if(data!=null){
                next.putExtra(Intent.EXTRA_TEXT, data);
            }
            startActivity(next);
        }else{
            startActivity(new Intent(getActivity(), HomePannelActivity.class));
        }
        getActivity().finish();
    }

}
