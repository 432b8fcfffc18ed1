/*
 * Radio button that decodes an indicator bitmap from resources when it is constructed and recycles
 * it when the view leaves its window. Otherwise drawing and checking behave as in the base radio
 * button, with setChecked also requesting a redraw.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.philips.dreammapper.R;

public class SubmenuRadioButton extends AppCompatRadioButton implements Checkable {

    private Bitmap indicatorBitmap;

    public SubmenuRadioButton(Context context) {
        super(context);

        initBitmap(context);
    }

    /**
     * Runs from every constructor, and is the only place the bitmap is decoded.
     */
    private void initBitmap(Context context) {
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.action_bar_selector_line);
        invalidate();
    }

    public SubmenuRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBitmap(context);
    }

    public SubmenuRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initBitmap(context);
    }

    /**
     * Recycling frees the bitmap's pixel memory; the bitmap must not be drawn after this.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        indicatorBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * invalidate schedules a redraw after the base class has updated the checked state.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        invalidate();
    }
}
