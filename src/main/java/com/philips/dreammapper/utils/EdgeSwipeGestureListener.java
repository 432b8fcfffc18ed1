package com.philips.dreammapper.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Detects a rightward swipe that starts at the left screen edge and reports it through
 * SwipeListener. It also rewrites touch events in place so that taps and gestures reach the
 * activity in a controlled form. Each event passed to dispatchTouch first goes through the
 * GestureDetector, whose callbacks below run during that call. Those callbacks either set
 * tapPending or re-dispatch a confirmed tap marked with action -13, and when that event comes back
 * through dispatchTouch it is delivered as ACTION_UP.
 */
public class EdgeSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private int minFlingDistance = 50;
    private int minFlingVelocity = 50;
    private GestureDetector gestureDetector;
    private boolean gestureEnabled;
    private Activity activity;
    private boolean tapPending;
    private SwipeListener swipeListener;
    private int touchMode = 2;
    private SlidingPaneLayout slidingPane;


    public interface SwipeListener {
        void onEdgeSwipe(int swipeDirection);
    }

    public EdgeSwipeGestureListener(Activity activity, SwipeListener swipeListener,
                                    SlidingPaneLayout slidingPane) {
        this.gestureEnabled = true;
        this.tapPending = false;
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, this);
        this.swipeListener = swipeListener;
        this.slidingPane = slidingPane;
    }

    /**
     * Does nothing while gestureEnabled is false. Otherwise an event the detector consumed becomes
     * ACTION_CANCEL, and after onSingleTapUp the next event the detector does not consume becomes
     * ACTION_DOWN once.
     */
    public void dispatchTouch(MotionEvent event) {
        if (!gestureEnabled)
            return;
        boolean eventHandled = false;
        eventHandled = gestureDetector.onTouchEvent(event);

        if (touchMode == 1) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        } else if (touchMode == 2) {
            // -13 marks a confirmed single tap re-dispatched by onSingleTapConfirmed
            if (event.getAction() == -13) {
                event.setAction(MotionEvent.ACTION_UP);
            } else if (eventHandled) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (tapPending) {
                event.setAction(MotionEvent.ACTION_DOWN);
                tapPending = false;
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Despite its name, this is the horizontal distance between the two events.
        float yDelta = Math.abs(e1.getX() - e2.getX());
        // Example: a fling from x=10 to x=120 with velocityX 800 passes both thresholds of 50 and,
        // being rightward from under 35, fires the listener; the same fling starting at x=60 does
        // not.
        if (velocityX > minFlingVelocity && yDelta > minFlingDistance) {
            // Only swipes moving right and starting within 35 px of the left edge count, and only
            // while the pane is closed.
            if (e1.getX() < e2.getX() && e1.getX() < 35) {
                if (slidingPane != null && !slidingPane.isOpen()) {
                    swipeListener.onEdgeSwipe(4);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    /**
     * Marks the tapped event with action -13 and sends it back through the activity, so that when
     * it reaches dispatchTouch again it is turned into ACTION_UP. It returns false so the detector
     * does not count the tap as consumed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (touchMode == 2) {
            event.setAction(-13);
            activity.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Makes dispatchTouch turn the next event the detector does not consume into ACTION_DOWN.
        tapPending = true;
        return false;
    }
}
