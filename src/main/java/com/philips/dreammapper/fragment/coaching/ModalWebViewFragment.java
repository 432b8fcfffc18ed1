/*
 * Shows a URL supplied through openModal in an embedded web view whose header title follows the
 * page. openModal only stores the URL, and onCreate copies it into url before the base class's
 * onCreate runs, so openModal has to be called before the fragment is created. The web view is
 * paused and resumed together with the fragment, and KeyboardResizer is installed on each start.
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
import com.philips.dreammapper.utils.KeyboardResizer;
import com.philips.dreammapper.utils.AppUtils;

public class ModalWebViewFragment extends DMWebViewFragment 
{

    private String url2;
    private LinearLayout parentLayout;

	@Override
	protected void onTitleReceived(String title) {
		// Show the title.
		showHeaderTitle(title);
	}

	/**
	 * A call after onCreate only changes url2, which nothing here reads again.
	 */
	public void openModal(String newUrl)
    {
        url2 = newUrl;
    }
	
	@Override
    protected void autoLogin(String username, String password, boolean remember) {
        // Do nothing.        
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
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 // Sets the static stack id shared by all DMWebViewFragment instances to a value from
    	 // AppUtils.randomInt instead of a fixed number.
    	 DMWebViewFragment.stackId = AppUtils.randomInt();
    	this.updateTitleOnLoad = true;

    	url = url2;
    	authenticated = true;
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
        
        showHeader(view, false);
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
        parentLayout.removeView(webView);
    }
   
    @Override
    public void onPause() {
    	// Pauses the web view before the fragment's own pause; onResume likewise resumes it before
    	// the fragment's own resume.
    	webView.onPause();
    	
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	webView.onResume();
    	
    	super.onResume();
    }
    
    @Override
    public void onStart() {
    	 super.onStart();
    	 
		 // Handle resizing of keyboard etc.
		 KeyboardResizer.install(getActivity());
    }
    
    @Override
    public void setStackType(int stackType) {	
    	myStackType = stackType;    	
    }
}
