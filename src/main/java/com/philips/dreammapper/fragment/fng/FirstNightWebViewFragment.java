/*
 * Shows the first-night guide page in a web view, with a Next button added to the header. When the
 * host is FirstNightActivity, Next clears the stored user's first-time flag, starts
 * HomePannelActivity and finishes the current activity. Each page title that arrives through
 * onTitleReceived is kept in title and written into the title bar by openModal. onResume writes
 * that title again, so it survives a pause and resume.
 */
package com.philips.dreammapper.fragment.fng;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.DMWebViewFragment;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.sleepmapper.activity.FirstNightActivity;
import com.philips.sleepmapper.activity.HomePannelActivity;

import unnamed.UserRepository;

public class FirstNightWebViewFragment extends DMWebViewFragment implements NavigableFragment {

    private LinearLayout parentLayout;
    private String title;

    public boolean hideNextButton;

    /**
     * Acts only when hosted by FirstNightActivity, so a tap elsewhere is ignored. A null stored
     * user skips the save, but navigation still happens.
     */
    private View.OnClickListener onNextClickListener = (view) -> {

        if (getActivity() instanceof FirstNightActivity) {
            UserRepository userRepo = new UserRepository();

            RespironicsUser user = userRepo.getUser();

            if (user != null) {
                user.firstTimeUse = false;
                userRepo.saveUser(user);
            }

            startActivity(new Intent(getActivity(), HomePannelActivity.class));
            getActivity().finish();
        }
    };


    /**
     * The button layout is inflated without a parent and then added to lyt_header_screen, so
     * title_button is looked up inside that container only after the add. hideNextButton must be
     * set before onCreateView to have any effect. When it is set, the button is INVISIBLE rather
     * than GONE, so it still takes up its space.
     */
    private void setupNavButton(View fragmentView) {
        View titleContainer = getLayoutInflater().inflate(R.layout.lyt_fragment_title_button, null, false);
        RelativeLayout headerTitleContainer = fragmentView.findViewById(R.id.lyt_header_screen);
        headerTitleContainer.addView(titleContainer);

        TextView buttonTitle = headerTitleContainer.findViewById(R.id.title_button);
        buttonTitle.setText(R.string.SCREEN_NAVIGATION_NEXT);
        headerTitleContainer.setVisibility(View.VISIBLE);
        buttonTitle.setVisibility(View.VISIBLE);
        buttonTitle.setOnClickListener(onNextClickListener);

        if(hideNextButton) {
            buttonTitle.setVisibility(View.INVISIBLE);
            ((NavigationHost) getActivity()).setupAppTitle(false);
        }

    }

    /**
     * Reads through getView(), so it works only after onCreateView has returned. A null title, as
     * from onResume before any page title has arrived, shows empty text.
     */
    private void openModal(String title) {
        final TextView appTitleView = this.getView().findViewById(R.id.generic_titlebar_text);
        appTitleView.setText(title);
        appTitleView.setVisibility(View.VISIBLE);
        ((NavigationHost) getActivity()).setupAppTitle(false);
    }

    public FirstNightWebViewFragment() {
    }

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
        this.title = title;

        openModal(title);
    }

    @Override
    public int navButtonId() {
        return myMessage.getButtonId();
    }

    @Override
    public void onCreate(Bundle bundle) {
        this.url = ServerUrls.getFirstNightGuideUrl();
        this.authenticated = true;
        // Unlike the goals screen, this one asks for title updates on load, which reach
        // onTitleReceived.
        this.updateTitleOnLoad = true;

        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        View view = inflater.inflate(R.layout.html_fragment_webview, null);
        parentLayout = view.findViewById(R.id.parent_layout);
        // A view can have only one parent, so webView is detached again in onDestroyView. Without
        // that, this addView would throw on the next onCreateView.
        parentLayout.addView(this.webView);

        setupNavButton(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        parentLayout.removeView(this.webView);
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the title bar after a resume, using whatever title was last received.
        if (FirstNightActivity.class.isInstance(getActivity())){
            openModal(title);
        }
    }

    @Override
    protected void onLoadError() {
        showConnectionError();
    }

    @Override
    public void setMessage(FragmentMessage msg) {
        // navButtonId dereferences myMessage, so setMessage must run before it.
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
