/*
 * Shows the contact preferences web page inside the shared web view supplied by DMWebViewFragment.
 * onCreate sets the page URL and flags before the base class runs. onCreateView attaches the base
 * webView to this fragment's layout, and onDestroyView detaches it again. Page titles go to the
 * header, and load errors show the connection error.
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
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;

public class ContactPreferencesWebViewFragment extends DMWebViewFragment implements NavigableFragment {

	private LinearLayout parentLayout;	

	public ContactPreferencesWebViewFragment() {}

	@Override
	protected void onTitleReceived(String title) {
		showHeaderTitle(title);
	}

	@Override
	protected void onPageLoaded(String url) {}

	@Override
	protected void onLoadError() {
		showConnectionError();
	}
	
	@Override
	protected void autoLogin(String email, String password,boolean isServerInMaintenance) {}

	@Override
	protected Boolean shouldLoadInWebView(Uri uri) {
		// Every URI is accepted, so links opened from the page stay inside this web view.
		return true;
	}	

	public boolean isValidEmail(String email) {
		return true;
	}
	
	@Override
	public int navButtonId() {
		// Reads the button id from the message stored by setMessage, so setMessage must run first.
		return myMessage.getButtonId();
	}

	@Override
	public void setMessage(FragmentMessage message) {
		this.myMessage = message;
	}

	@Override
	public void setStackType(int stackType) {
		this.myStackType = stackType;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so the base class sees them while it sets
		// itself up.
		url = ServerUrls.getContactPreferencesUrl();
		authenticated = true;
		updateTitleOnLoad = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.logDebug("SM-Detail", "onCreateView start");
		View view = inflater.inflate(R.layout.html_fragment_webview, container, false);
		parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
		parentLayout.addView(webView);
		stackId = 6;
		showHeader(view,false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching leaves webView without a parent; Android rejects addView for a view that
		// already has one, which would happen if the same web view were attached again.
		parentLayout.removeView(webView);
	}
}
