package com.philips.dreammapper.controls;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that detects swipe and tap gestures.
 *
 * Subclasses override the callbacks and are set as the touch listener of a view:
 *
 * <pre>
 *  <code>onSwipeUp();</code>
 *  <code>onSwipeDown();</code>
 *  <code>onSwipeLeft()</code>
 *  <code>onSwipeRight()</code>
 *  <code>onMove()</code>
 *  <code>onTap(int xPos)</code>
 *  </pre>
 */
public class TapSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    /**
     * Constructor of the class TapSwipeTouchListener.
     *
     * @param context The context.
     */
    public TapSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new TapFlingGestureListener());
    }

    /**
     * Reports moves and passes the touch events of the view on to the gesture detector.
     *
     * @param v     The current view.
     * @param event The current event like touching the screen.
     * @return True if the gesture detector consumed the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // onMove fires on every move event, before and apart from any gesture detection.
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            onMove();
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Override the method onSwipeUp so that you can use it if you want to track if there's
     * any up swiping on the screen.
     */
    public void onSwipeUp() {
        // Callbacks that throw here end up in onFling's catch block, so an un-overridden direction
        // results in a log entry and a false return.
        throw null;
    }

    /**
     * Override the method onSwipeRight so that you can use it if you want to track if there's
     * any right swiping on the screen.
     */
    public void onSwipeRight() {
        throw null;
    }

    /**
     * Override the method onSwipeLeft so that you can use it if you want to track if there's
     * any left swiping on the screen.
     */
    public void onSwipeLeft() {
        throw null;
    }

    /**
     * Override the method onSwipeDown so that you can use it if you want to track if there's
     * any down swiping on the screen.
     */
    public void onSwipeDown() {
    }

    /**
     * Override the method onMove so that you can use it if you want to track if the
     * finger moved at all while on the screen
     */
    public void onMove() {
    }

    /**
     * Override the method onTap so that you can use it if you want to track if the
     * screen is tapped at all
     */
    public void onTap(int xPos) {
    }

    /**
     * Our custom made implementation of the GestureListener.
     */
    private final class TapFlingGestureListener extends GestureDetector.SimpleOnGestureListener {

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
         * e1 & e2 are the touch events; the distance between them decides the direction.
         *
         * @param e1        The first MotionEvent.
         * @param e2        The second MotionEvent.
         * @param velocityX The x velocity of the gesture.
         * @param velocityY The y velocity of the gesture.
         * @return True if a swipe was handled, otherwise false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final int SWIPE_MIN_DISTANCE = 200;
            final int SWIPE_THRESHOLD_VELOCITY = 100;

            try {
                // Use Y axis to detect up/down swipes
                double diffY = e1.getY() - e2.getY();
                // Use X axis to detect left/right swipes
                double diffX = e1.getX() - e2.getX();

                // Here the difference is first minus last point, so a positive diffX is a leftward
                // swipe; horizontal swipes win over vertical ones.
                if (diffX > SWIPE_MIN_DISTANCE) {
                    onSwipeLeft();
                    return true;
                } else if (diffX < -SWIPE_MIN_DISTANCE) {
                    onSwipeRight();
                    return true;
                } else if (diffY < -SWIPE_THRESHOLD_VELOCITY) {
                    onSwipeDown();
                    return true;
                }
                else if (diffY > SWIPE_THRESHOLD_VELOCITY) {
                    onSwipeUp();
                    return true;
                }
            } catch (Exception exception) {
                Log.e("YourActivity", "Error on gestures");
            }

            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event){

            int xPos = (int)event.getX();

            // The confirmed tap is reported with its initial down event.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                onTap(xPos);
            }
            return super.onSingleTapConfirmed(event);
        }
    }
}
