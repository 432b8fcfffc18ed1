/*
 * Shows a non-cancelable dialog with an optional title, a message and two buttons, where each
 * button runs its optional listener and then dismisses the dialog. The Builder collects the
 * message and listeners and passes them to the five-argument constructor, which stores them in
 * fields. onCreateView reads those fields once to fill the inflated layout. The message comes from
 * the spannable when it has text, and otherwise from the HTML string.
 */
package com.philips.dreammapper.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.philips.dreammapper.R;

import org.apache.commons.lang3.StringUtils;

public class CustomDialogFragment extends DialogFragment {

    private String title;
    private String htmlMessage;
    /**
     * Takes precedence over htmlMessage whenever it is non-null and non-empty.
     */
    private SpannableString spannedMessage;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    private Button positiveButton;
    private Button negativeButton;
    private TextView titleView;
    private TextView messageView;


    public CustomDialogFragment(String titleArg, String htmlMessageArg, SpannableString spannedMessageArg, View.OnClickListener positiveListArg, View.OnClickListener negativeListArg) {
        title = titleArg;
        htmlMessage = htmlMessageArg;
        spannedMessage = spannedMessageArg;
        positiveListener = positiveListArg;
        negativeListener = negativeListArg;
    }

    /**
     * With every field left null, onCreateView hides the title, shows the text of an empty HTML
     * string, and both buttons only dismiss.
     */
    public CustomDialogFragment() {
    }

    public static class Builder {

        private String title;
        private String htmlMessage;
        private SpannableString spannedMessage;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public Builder setSpannedMessage(SpannableString message){
            spannedMessage = message;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener){
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener listener){
            negativeListener = listener;
            return this;
        }

        /**
         * Each call makes a new fragment from the builder's current values, so two builds share
         * the same listener objects.
         */
        public CustomDialogFragment build(){
            CustomDialogFragment dialog = new CustomDialogFragment(title,htmlMessage,spannedMessage,positiveListener,negativeListener);
            return dialog;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.dialog_fragment, container, false);
        // Back presses and outside touches will not close the dialog, so the two buttons are the
        // way out.
        setCancelable(false);

        positiveButton = view.findViewById(R.id.positiveButton);
        negativeButton = view.findViewById(R.id.negativeButton);

        titleView = view.findViewById(R.id.title);
        // StringUtils.isEmpty is true for null and "", and GONE makes the title take no layout
        // space.
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView = view.findViewById(R.id.dialog_message);
        // Makes link spans in either message form respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A null or zero-length spannable falls back to the HTML text, and defaultString turns a
        // null htmlMessage into "" so fromHtml never receives null.
        if(StringUtils.isEmpty(spannedMessage)) {
            messageView.setText(Html.fromHtml(StringUtils.defaultString(htmlMessage)));
        } else {
            messageView.setText(spannedMessage);
        }
        View divider = view.findViewById(R.id.button_divider);
        positiveButton.setOnClickListener(wrapDismiss(positiveListener));
        negativeButton.setOnClickListener(wrapDismiss(negativeListener));
        return view;
    }

    /**
     * The listener runs before dismiss(), so it still sees the dialog attached, and a null
     * listener leaves a button that only closes the dialog.
     */
    private View.OnClickListener wrapDismiss(View.OnClickListener listener) {
        return v -> {
            if(listener != null){
                listener.onClick(v);
            }
            dismiss();
        };
    }
}
