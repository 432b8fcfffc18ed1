/*
 * Shows the edit-phone page in a web view for the stored user's email, which is sent as the
 * Username query parameter. The header is set up hidden, and each page title that arrives is
 * written to it. Every link stays inside the view, and the shared stackId is set to 6.
 */
package com.philips.dreammapper.fragment.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.DMWebViewFragment;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;

import unnamed.UserRepository;

public class ChangePhoneWebViewFragment extends DMWebViewFragment implements NavigableFragment {

    private LinearLayout parentLayout;

    @Override
    protected Boolean shouldLoadInWebView(Uri uri) {
        // Every URI loads in this web view.
        return true;
    }

    @Override
    protected void autoLogin(String user, String pass, boolean force) {

    }

    @Override
    protected void onPageLoaded(String url) {

    }

    @Override
    protected void onTitleReceived(String title) {
        // updateTitleOnLoad is true, so each page title reaches this method and the header.
        showHeaderTitle(title);
    }

    @Override
    public int navButtonId() {
        return myMessage.getButtonId();
    }

    @Override
    public void onCreate(Bundle bundle) {
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        // The email goes into the query URL encoded; a null stored user throws a
        // NullPointerException before the page loads.
        this.url = ServerUrls.getEditPhoneUrl() + "?Username=" + Uri.encode(user.useremail, "@");
        this.authenticated = true;
        this.updateTitleOnLoad = true;

        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.logDebug("SM-Detail", "onCreateView start");
        // Passing container lets the layout parameters resolve against it, while false leaves
        // adding the view to the fragment machinery.
        View view = inflater.inflate(R.layout.html_fragment_webview, container, false);
        parentLayout = view.findViewById(R.id.parent_layout);
        parentLayout.addView(this.webView);

        int BOTTOM_NAVIGATION_MAX_BTN_ID = 6;
        // Writes 6 to the static stackId shared by all DMWebViewFragment screens, the same value
        // the change-password screen uses.
        stackId = BOTTOM_NAVIGATION_MAX_BTN_ID;

        showHeader(view, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches webView so the next onCreateView can add it to a new parent.
        parentLayout.removeView(this.webView);
    }


    public boolean isValidEmail(String email) {
        // Returns true for any input without checking it.
        return true;
    }


    @Override
    protected void onLoadError() {
        showConnectionError();
    }

    @Override
    public void setMessage(FragmentMessage msg) {
        // Must run before navButtonId, which dereferences myMessage.
        this.myMessage = msg;
    }

    @Override
    public void setStackType(int stackType) {
        this.myStackType = stackType;
    }
}
