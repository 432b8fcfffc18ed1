/*
 * Sets a view's content description, doing nothing when the view is null or the text is null or
 * empty.
 */
package com.philips.dreammapper.utils;

import android.text.TextUtils;
import android.view.View;

public class ViewUtils {

    public static void setContentDescriptionSafe(View view, CharSequence contentDescription) {
        if(view != null && !TextUtils.isEmpty(contentDescription)) {
            view.setContentDescription(contentDescription);
        }
    }
}
