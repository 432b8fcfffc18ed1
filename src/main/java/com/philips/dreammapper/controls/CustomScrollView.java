/*
 * A ScrollView whose scrolling and touch handling are switched on or off through
 * setEnableScrolling. They start switched off.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * False by default, so a new view neither scrolls nor lets its children see touches until
     * setEnableScrolling(true) is called.
     */
    private boolean scrollingEnabled = false;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public boolean getScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(getScrollingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        // When disabled, every touch is taken here so children do not receive it, and onTouchEvent
        // then declines it, so no view in this subtree handles the gesture.
        return true;

    }

    public void setEnableScrolling( boolean enable ) {
        scrollingEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(getScrollingEnabled()) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
