/*
 * A spinner that also reports every setSelection call to a second listener, even when the position
 * is unchanged.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    AdapterView.OnItemSelectedListener itemSelectedListener;

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener)
    {
        itemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // The listener gets null for parent and view and 0 for id, so it should use only position.
        if(itemSelectedListener!=null)
            itemSelectedListener.onItemSelected(null, null, position, 0);
    }
}
