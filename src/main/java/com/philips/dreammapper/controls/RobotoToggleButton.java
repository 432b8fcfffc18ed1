/*
 * Toggle button whose own content is never drawn, so only what View paints outside onDraw, such as
 * the background, appears; setChecked forces a redraw so checked-state visuals refresh.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class RobotoToggleButton extends ToggleButton {
    public RobotoToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RobotoToggleButton(Context context) {
        super(context);
    }

    /**
     * Not calling super leaves out the button's text and compound drawables.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Intentionally draws nothing
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        invalidate();
    }
}
