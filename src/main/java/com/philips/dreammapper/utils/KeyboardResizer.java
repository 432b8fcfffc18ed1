package com.philips.dreammapper.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the activity's content view sized to the part of the window the soft keyboard leaves
 * visible. install attaches a global-layout listener to the first child of the content frame, and
 * that listener keeps the instance alive. On each layout pass the visible frame height is compared
 * with the last one seen. When it has changed, the child's layout height is set either to the
 * visible height or to the full root height.
 */
public class KeyboardResizer {
    private View contentView;
    private int previousHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    private KeyboardResizer(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContentForKeyboard();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void resizeContentForKeyboard() {
        int currentHeight = getVisibleFrameHeight();

        if (currentHeight != previousHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - currentHeight;
            int requiredHeight;
            // A gap larger than a quarter of the root height is treated as a keyboard. With a 2000
            // px root, a visible height of 1200 gives a gap of 800, which exceeds 500, so the
            // height becomes 1200; a visible height of 1950 gives a gap of 50 and restores 2000.
            if (keyboardHeight > (rootViewHeight / 4)) {
                // keyboard probably just became visible
                requiredHeight = rootViewHeight - (rootViewHeight - currentHeight);
            } else {
                // keyboard probably just became hidden
                requiredHeight = rootViewHeight;
            }
            contentLayoutParams.height = requiredHeight;
            contentView.requestLayout();
            // Layout passes that report the same height do nothing. It starts at 0, so the first
            // pass always resizes.
            previousHeight = currentHeight;
        }
    }

    public static void install(Activity activity) {
        new KeyboardResizer(activity);
    }

    private int getVisibleFrameHeight() {
        Rect frame = new Rect();
        contentView.getWindowVisibleDisplayFrame(frame);
        return frame.bottom - frame.top;
    }
}
