package com.philips.dreammapper.controls;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.philips.dreammapper.utils.Logger;

/**
 * A touch listener that detects swipe gestures.
 *
 * Subclasses override the swipe callbacks and are set as the touch listener of a view:
 *
 * <pre>
 *  <code>onSwipeUp();</code>
 *  <code>onSwipeDown();</code>
 *  <code>onSwipeLeft()</code>
 *  <code>onSwipeRight()</code>
 *  </pre>
 */
public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    /**
     * Constructor of the class SwipeTouchListener.
     *
     * @param context The context.
     */
    protected SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    /**
     * Passes the touch events of the view on to the gesture detector.
     *
     * @param v     The current view.
     * @param event The current event like touching the screen.
     * @return True if the gesture detector consumed the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without onDown returning true in the listener below, the detector would not see the rest
        // of the gesture and onFling would not fire.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Override the method onSwipeUp so that you can use it if you want to track if there's
     * any up swiping on the screen.
     */
    public void onSwipeUp() {
        // The default implementations of onSwipeUp and onSwipeDown throw a NullPointerException,
        // which onFling catches and logs; subclasses need to override them for vertical swipes.
        throw null;
    }

    /**
     * Override the method onSwipeRight so that you can use it if you want to track if there's
     * any right swiping on the screen.
     */
    public void onSwipeRight() {
    }

    /**
     * Override the method onSwipeLeft so that you can use it if you want to track if there's
     * any left swiping on the screen.
     */
    public void onSwipeLeft() {
    }

    /**
     * Override the method onSwipeDown so that you can use it if you want to track if there's
     * any down swiping on the screen.
     */
    public void onSwipeDown() {
        throw null;
    }

    /**
     * Our custom made implementation of the GestureListener.
     */
    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Needs to be true to be able to detect gestures.
         *
         * @param e A MotionEvent.
         * @return True to be able to detect gestures.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * This is needed to detect which direction is being used in the gestures.
         * e1 & e2 are the touch events. velocityX and velocityY are getting the
         * velocity of the swipe gesture to make sure that we did an actual swipe.
         *
         * @param e1        The first MotionEvent.
         * @param e2        The second MotionEvent.
         * @param velocityX The x velocity of the gesture.
         * @param velocityY The y velocity of the gesture.
         * @return True to be able to detect gestures, otherwise false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final int SWIPE_MIN_DISTANCE = 60;
            final int SWIPE_THRESHOLD_VELOCITY = 60;

            try {
                // Use Y axis to detect up/down swipes
                float diffY = e2.getY() - e1.getY();
                // Use X axis to detect left/right swipes
                float diffX = e2.getX() - e1.getX();

                // Vertical and horizontal tests are independent, so one diagonal fling can fire
                // both a vertical and a horizontal callback.
                if (Math.abs(diffY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }

                // A fling passing the vertical test but not the horizontal one still returns
                // false.
                if (Math.abs(diffX) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
                    return false;

                if (diffX < 0) {
                    onSwipeLeft();
                }
                else {
                    onSwipeRight();
                }
            } catch (Exception exception) {
                Logger.logError("SM-Detail", exception.getMessage(), exception );
                return false;
            }

            return true;
        }
    }
}
