/*
 * Scroll view that lets horizontal drags pass through to its children: it sums the absolute
 * movement on each axis since the last down event and stops intercepting once horizontal travel
 * exceeds vertical travel.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    private float horizontalDistance;
    private float verticalDistance;
    private float lastX;
    private float lastY;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The totals restart with each new gesture.
                horizontalDistance=0;
                verticalDistance=0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                horizontalDistance += Math.abs(event.getX()-lastX);
                verticalDistance += Math.abs(event.getY()- lastY);
                lastX = event.getX();
                lastY = event.getY();
                // For moves of (5,2) and then (4,1), the totals are 9 and 3, so the event is left
                // to the child; otherwise ScrollView decides whether to start scrolling.
                if(horizontalDistance > verticalDistance){
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }
}
