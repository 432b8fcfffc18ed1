/*
 * Text view that replaces its typeface with a bundled bold or medium font file, chosen by whether
 * the typeface set from its attributes is bold.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.philips.dreammapper.utils.AppUtils;

public class RobotoTextView extends AppCompatTextView {

    /**
     * Only this constructor skips the font swap, so views created from code alone keep the
     * inherited typeface.
     */
    public RobotoTextView(Context context) {
        super(context);
    }

    /**
     * Bold style picks the bold file; any other style, or no typeface at all, picks the medium
     * file.
     */
    private void applyRobotoFont(Context context, AttributeSet attrs) {
        Typeface customTypeface = null;

        Typeface systemTypeface = getTypeface();
        if ((systemTypeface != null) && (systemTypeface.getStyle() == Typeface.BOLD)) {
            customTypeface = AppUtils.getTypeface(context, "fonts/CentraleSans-Bold.otf");
        } else {
            customTypeface = AppUtils.getTypeface(context, "fonts/CentraleSans-Medium.otf");
        }
        setTypeface(customTypeface);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRobotoFont(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRobotoFont(context, attrs);
    }
}
