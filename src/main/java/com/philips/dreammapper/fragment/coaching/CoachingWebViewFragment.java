/*
 * Shows the coaching web page in an embedded web view inside a fragment, with no header and
 * treated as signed in. onCreate sets the URL and flags before the base class's own onCreate runs.
 * onCreateView hosts the base class's webView in a fresh layout, and onDestroyView detaches it
 * again. The login, title and page-loaded hooks are left empty, shouldLoadInWebView returns true
 * for every link, and load failures show the connection error.
 */
package com.philips.dreammapper.fragment.coaching;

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

public class CoachingWebViewFragment extends DMWebViewFragment implements NavigableFragment {

    private LinearLayout parentLayout;

    @Override
    protected void autoLogin(String username, String password, boolean remember) {
        // Do nothing.
    }
    
    @Override
    protected void onTitleReceived(String title) {
        // Ignore the title.
    }    
    
    public boolean isValidEmail(String email) {
    	// Do nothing.
    	return false;
    }
    
    /**
     * Depends on setMessage having been called first, because myMessage is only assigned there.
     */
    @Override
	public int navButtonId() {
		return myMessage.getButtonId();
	}
    
    @Override 
    protected void onPageLoaded(String url) {
        // Do nothing
    }
    
    @Override
    protected void onLoadError() {
        showConnectionError();
    }
    
    @Override
    protected Boolean shouldLoadInWebView(Uri url) {
        // Load all links here.
        return true;
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // These are set before super.onCreate so they are already in place when the base class's
        // onCreate runs.
        url = ServerUrls.getCoachingUrl();
        authenticated = true;
        this.updateTitleOnLoad = false;
        
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.html_fragment_webview, container, false);
        
        // Get parent
        parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        
        // Add web view.
        parentLayout.addView(webView);
        // Writes a static field shared by every DMWebViewFragment, so the fragment whose view was
        // created last decides its value.
        DMWebViewFragment.stackId = 4;
        
        showHeader(view, false);
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
        // Detaches the web view so it can be added to a new parent on the next onCreateView;
        // Android refuses to add a view that still has a parent.
        parentLayout.removeView(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Track navigation.            	
        AnalyticsTracker.getInstance().trackEvent(AnalyticsScreen.DM_ANALYTICS_COACHING_SCREEN, null);      
    }
    
    @Override
    public void setMessage(FragmentMessage message) {
        myMessage = message;
    }
    
    @Override
    public void setStackType(int stackType) {	
    	myStackType = stackType;    	
    }
}
