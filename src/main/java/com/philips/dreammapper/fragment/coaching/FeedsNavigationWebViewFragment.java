/*
 * Shows one of three web pages, chosen by the SCREEN argument, in an embedded web view whose
 * header title follows the loaded page. onCreate picks the URL and sets flags before the base
 * class's onCreate runs. onCreateView hosts the webView and switches the activity window to resize
 * for the soft keyboard. It also installs a layout listener and a touch listener that share
 * keyboardVisible. The layout listener scrolls the web view up by the keyboard height when the
 * keyboard appears, and the touch listener scrolls it back on the first tap while the keyboard is
 * up.
 */
package com.philips.dreammapper.fragment.coaching;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.DMWebViewFragment;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.utils.ServerUrls;

public class FeedsNavigationWebViewFragment extends DMWebViewFragment implements NavigableFragment {
	
    private static final double KEYBOARD_RESIZE_THRESHOLD = 0.15;
	private LinearLayout parentLayout;
	/**
	 * Written by the layout listener and read by the touch listener; it stays null until the first
	 * layout pass.
	 */
	private Boolean keyboardVisible;
	
	@Override
	protected void onTitleReceived(String title) {
	        showHeaderTitle(title);
	}
	
    @Override
	public int navButtonId() {
		return myMessage.getButtonId();
	}    
    
    /**
     * 1 picks motivation, 2 heart risk and 3 feelings. Any other value leaves url unchanged,
     * including the 0 that getInt returns when SCREEN is absent.
     */
    private void selectScreenUrl(int screen) {
        switch (screen) {
            case 1:
            	url = ServerUrls.getMotivationUrl();
                break;
            case 2:
            	url = ServerUrls.getHeartRiskUrl();
                break;
            case 3:
            	url = ServerUrls.getFeelingsUrl();
                break;
        }
    }


    @Override
    protected void onLoadError() {
        showConnectionError(); 
    }
    
    @Override
    protected void onPageLoaded(String url) {
    	// Do nothing;
    }
    
    @Override
    protected Boolean shouldLoadInWebView(Uri url) {        
        return true;
    }
    
    @Override
    protected void autoLogin(String username, String password, boolean remember) {
        // Do nothing.        
    }
    
    public boolean isValidEmail(String email) {
    	// Do nothing.
    	return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A static field shared by every DMWebViewFragment; this fragment sets it to 1 when it is
        // created.
        DMWebViewFragment.stackId = 1;
    	this.updateTitleOnLoad = true;

        Bundle bundle = this.getArguments();
        int screen = bundle.getInt("SCREEN");
        selectScreenUrl(screen);
        
    	authenticated = true;
        super.onCreate(savedInstanceState);
    }

    @Override                                              
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // When the keyboard shows, resize the view
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | 
			WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.html_fragment_webview, container, false);
        
        // Get parent
        parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        
        // Add web view.
        parentLayout.addView(webView);
	    // Compares the bottom of the visible frame with the root view height. With a 1920px root
	    // and a frame ending at 1200, the gap of 720 exceeds 288 (15%), so the keyboard counts as
	    // open and the page scrolls by 720. A gap of 120 counts as closed.
	    parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();

		        parentLayout.getWindowVisibleDisplayFrame(r);
		        int screenHeight = parentLayout.getRootView().getHeight();
		        
		        int keypadHeight = screenHeight - r.bottom;

		        if (keypadHeight > screenHeight * KEYBOARD_RESIZE_THRESHOLD) { 
		        	// keyboard is opened, so scroll it
		            webView.scrollTo(0, keypadHeight);
		        	keyboardVisible = true;
		        } else {
		        	// keyboard is closed
		        	webView.scrollTo(0, 0);
		        	keyboardVisible = false;
		        }
		    }
		});

		webView.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		    	// Scrolls back only once per keyboard opening; returning false lets the web view
		    	// still handle the touch normally.
		    	if(keyboardVisible) {
		    		webView.scrollTo(0, 0);
		    		keyboardVisible = false;
		    	}
				return false;
		    }
		});
        
        showHeader(view, false);
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
        // Detaches the web view so a later onCreateView can add it to a new parent.
        parentLayout.removeView(webView);
    }
   
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The web view's own onResume is called after the fragment's.
        webView.onResume();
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
