/*
 * Replaces the button's typeface with a bundled font file after the platform constructor has
 * applied its attributes. It uses the bold file when the resolved typeface is bold and the medium
 * file otherwise. All three constructors run the same swap.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.philips.dreammapper.utils.AppUtils;

public class RobotoButton extends AppCompatButton {

    public RobotoButton(Context context) {
        super(context);
        applyRobotoFont(context);
    }

    /**
     * getTypeface is read after super has processed the style attributes, so a bold textStyle from
     * layout XML selects the bold file; a null typeface gets the medium one.
     */
    private void applyRobotoFont(Context context) {
        Typeface customTypeface = null;

        Typeface systemTypeface = getTypeface();
        if ((systemTypeface != null) && (systemTypeface.getStyle() == Typeface.BOLD)) {
            customTypeface = AppUtils.getTypeface(context, "fonts/CentraleSans-Bold.otf");
        } else {
            customTypeface = AppUtils.getTypeface(context, "fonts/CentraleSans-Medium.otf");
        }
        setTypeface(customTypeface);
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRobotoFont(context);
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRobotoFont(context);
    }
}
