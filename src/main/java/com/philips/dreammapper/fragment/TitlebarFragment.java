/*
 * Shows a title bar with header text and an optional action button, which is a text button, an
 * image button or a disabled text button. The title, mode and click listener can be stored before
 * the view exists. onCreateView inflates the layout, applies the stored values, then calls
 * applyMode so the stored mode takes effect.
 */
package com.philips.dreammapper.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;

public class TitlebarFragment extends AbstractBaseFragment {

    private TextView headerText;
    private View verticalSeparator;
    private TextView titleButton;
    private ImageView titleImageButton;

    /**
     * Uses the codes listed above applyMode; the stored value is applied in onCreateView.
     */
    private int mode = 0;
    private String title = "";

    /**
     * Bound to the buttons only in onCreateView and applyMode, so a later change needs another
     * applyMode call.
     */
    private OnClickListener clickListener = null;

    public void setClickListener(OnClickListener ocl) {
        clickListener = ocl;
    }

    public void setTitle(String s) {
        title = s;

        if (titleButton != null) {
            titleButton.setText(title);
        }

    }

    public void setHeaderText(String s) {
        // headerText is assigned only in onCreateView, so calling this before the view is created
        // throws a NullPointerException.
        headerText.setText(s);
    }

    /**
     * Only stores the mode; the buttons change at the next applyMode or onCreateView.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    // 0: no button, 1: text button, 2: image button, 3: disabled text button
    public void applyMode(int mode) {
        this.mode = mode;
        // A null titleButton means no view yet, so only the mode is kept. Codes other than 0 to 3
        // leave the views unchanged.
        if (titleButton != null) {
            if (mode == 0) {
                verticalSeparator.setVisibility(View.GONE);
                titleButton.setVisibility(View.GONE);
                titleImageButton.setVisibility(View.GONE);
            } else if (mode == 1) {
                verticalSeparator.setVisibility(View.VISIBLE);
                titleButton.setVisibility(View.VISIBLE);
                titleButton.setTextColor(Color.WHITE);
                titleButton.setEnabled(true);
                titleButton.setOnClickListener(clickListener);
                titleImageButton.setVisibility(View.GONE);
                titleImageButton.setOnClickListener(null);
            } else if (mode == 2) {
                verticalSeparator.setVisibility(View.GONE);
                titleImageButton.setVisibility(View.VISIBLE);
                titleImageButton.setOnClickListener(clickListener);
                titleButton.setVisibility(View.GONE);
                titleButton.setOnClickListener(null);
            } else if (mode == 3) {
                verticalSeparator.setVisibility(View.VISIBLE);
                titleImageButton.setVisibility(View.GONE);
                titleButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
                // The listener is still attached below, but a disabled view does not deliver
                // clicks.
                titleButton.setEnabled(false);
                titleButton.setVisibility(View.VISIBLE);
                titleButton.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public int navButtonId() {
        return myMessage.getButtonId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View thisView = inflater.inflate(R.layout.titlebar, null, false);

        headerText = thisView.findViewById(R.id.generic_titlebar_text);
        // myMessage must be set through setMessage before the view is created.
        headerText.setText(myMessage.getTitleText());

        verticalSeparator = thisView.findViewById(R.id.vertical_seperator);

        titleButton = thisView.findViewById(R.id.title_button);
        titleButton.setText(title);
        titleButton.setOnClickListener(clickListener);

        titleImageButton = thisView.findViewById(R.id.title_image_button);
        titleImageButton.setOnClickListener(clickListener);

        // Runs last so the mode overrides the listeners bound to both buttons above; in mode 1,
        // for example, the image button's listener is cleared.
        applyMode(mode);

        return thisView;
    }

    @Override
    public void setMessage(FragmentMessage message) {
        myMessage = message;
    }

    @Override
    public void setStackType(int stackType) {
        myStackType = stackType;
    }

    public int stackType() {
        // Always 1, whatever setStackType stored.
        return 1;
    }

    public TextView getTitleButton() {
        return titleButton;
    }

    /**
     * Unlike setTitle, this leaves a shown button unchanged until the next onCreateView.
     */
    public void storeTitle(String s) {
        title = s;
    }
}
