/*
 * Shows the change-password page in a web view for the stored user's email, which is sent as the
 * Username query parameter. The header is set up hidden at creation, and each page title that
 * arrives is written to it through showHeaderTitle. All links stay inside the view, and the shared
 * stackId is set to 6.
 */
package com.philips.dreammapper.fragment.settings;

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
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;

import unnamed.UserRepository;

public class ChangePasswordWebViewFragment extends DMWebViewFragment implements NavigableFragment {

    private LinearLayout parentLayout;

    @Override
    protected Boolean shouldLoadInWebView(Uri uri) {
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
        // updateTitleOnLoad is true, so page titles arrive here and go to the header.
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
        // The email is URL-encoded so characters such as '+' or '&' stay within the query value;
        // with no stored user the parameter is left empty.
        this.url = ServerUrls.getChangePasswordUrl() + "?Username="
                + (user != null ? Uri.encode(user.useremail, "@") : "");
        this.authenticated = true;
        this.updateTitleOnLoad = true;

        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle
            bundle) {
        super.onCreateView(inflater, group, bundle);
        Logger.logDebug("SM-Detail", "onCreateView start");
        View view = inflater.inflate(R.layout.html_fragment_webview, null, false);
        parentLayout = view.findViewById(R.id.parent_layout);
        parentLayout.addView(this.webView);

        int BOTTOM_NAVIGATION_MAX_BTN_ID = 6;
        // Writes 6 to the static stackId shared by every DMWebViewFragment, replacing any value
        // another screen set.
        stackId = BOTTOM_NAVIGATION_MAX_BTN_ID;

        showHeader(view, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees webView from this parent so a recreated view can add it again without addView
        // throwing.
        parentLayout.removeView(this.webView);
    }


    public boolean isValidEmail(String email) {
        // Returns true for any input, null included, without looking at it.
        return true;
    }


    @Override
    protected void onLoadError() {
        showConnectionError();
    }

    @Override
    public void setMessage(FragmentMessage msg) {
        // navButtonId reads myMessage, so this must be called before it.
        this.myMessage = msg;
    }

    @Override
    public void setStackType(int stackType) {
        this.myStackType = stackType;
    }

}
