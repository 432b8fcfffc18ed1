package com.philips.dreammapper.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.philips.dreammapper.R;

/**
 * The custom font text view that is used to display the text in custom fonts.
 */

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public FontTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    /**
     * The custom font is applied to the textview based on the style attributes.
     * @param attrs - {@code AttributeSet} that contains the style of the font to be applied.
     */
    private void applyCustomFont(AttributeSet attrs) {

        // With no attributes, the default typeface is kept.
        if (attrs != null) {

            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
            // Index 0 is the first attribute of the FontTextView styleable. Its value is a file
            // name under assets/fonts/, and Typeface.createFromAsset throws if that file is
            // missing.
            String fontFamily = array.getString(0);
            if (fontFamily != null) {
                Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFamily);
                setTypeface(customFont);
            }
            // The TypedArray is recycled on every path that obtains it.
            array.recycle();
        }
    }
}
