/*
 * Shows a themed alert dialog from one layout: an optional title, a message from either a string
 * resource or HTML text, a positive button and an optional negative button. Every public create
 * overload forwards to build, which only copies its arguments into fields. The views are looked up
 * and filled later in onCreate, which Android runs when the dialog is first created or shown. The
 * value -1 marks an absent title, message resource, negative button or width. Each button tap runs
 * the caller's listener, if there is one, and then dismisses the dialog.
 */
package com.philips.dreammapper.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.philips.dreammapper.R;

import org.apache.commons.lang3.StringUtils;

public class MessageDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View buttonDivider;
    /**
     * A value of -1 hides the title view; any other value is shown as the title text.
     */
    private  int titleResId;
    /**
     * When this is -1, the message comes from messageText rendered as HTML instead of from this
     * resource.
     */
    private int messageResId;
    private String messageText;
    /**
     * This is only compared against -1 in onCreate; any other value leaves the window at the size
     * the theme and layout give it.
     */
    private int widthDip;
    private int positiveTextResId;
    private int negativeTextResId;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * This is stored here and applied in onCreate through setCancelable, so it takes effect once
     * the dialog is created.
     */
    private boolean cancelable;
    /**
     * Kept so onCreate can read the display metrics when it converts the 300dp width to pixels.
     */
    private Context context;

    public MessageDialog(Context context) {
        super(context, R.style.SleepMapperDialog);
        this.context = context;
    }

	/**
	 * HTML-message variant: messageResId is passed as -1, so onCreate renders messageText.
	 */
	public static MessageDialog create(Context context, int titleResId,  String messageText, int widthDip, int positiveTextResId, int negativeTextResId, View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean cancelable) {
        return build(context, titleResId, null, -1, messageText, widthDip, positiveTextResId, negativeTextResId, positiveListener, negativeListener, false, cancelable);
    }
	
    public static MessageDialog create(Context context, int titleResId, int messageResId, int widthDip, int positiveTextResId, int negativeTextResId, View.OnClickListener positiveListener, View.OnClickListener negativeListener,
    		boolean cancelable) {
        return build(context, titleResId, null, messageResId, null, widthDip, positiveTextResId, negativeTextResId, positiveListener, negativeListener, false, cancelable);
    }

    
    /**
     * If negative text is given, that button gets a null delegate, so tapping it only dismisses
     * the dialog.
     */
    public static MessageDialog create(Context context, int titleResId, int messageResId, int widthDip, int positiveTextResId, int negativeTextResId, View.OnClickListener positiveListener, boolean cancelable) {
        return build(context, titleResId, null, messageResId, null, widthDip, positiveTextResId, negativeTextResId, positiveListener, null, false, cancelable);
    }
    
    /**
     * Dialog with only a positive button that can't be cancelled by back or an outside touch; the
     * button simply dismisses it.
     */
    public static MessageDialog create(Context context, int titleResId, int messageResId, int widthDip, int positiveTextResId) {
        return build(context, titleResId, null, messageResId, null, widthDip, positiveTextResId, -1, null, null, false, false);
    }
    
    public static MessageDialog create(Context context, int titleResId, int messageResId, int widthDip, int positiveTextResId, boolean cancelable) {
        return build(context, titleResId, null, messageResId, null, widthDip, positiveTextResId, -1, null, null, false, cancelable);
    }
    
    public static MessageDialog create(Context context, int titleResId, int messageResId, int widthDip, int positiveTextResId, View.OnClickListener positiveListener) {
        return build(context, titleResId, null, messageResId, null, widthDip, positiveTextResId, -1, positiveListener, null, false, true);
    }

    public static MessageDialog create(Context context, int titleResId, int messageResId, int positiveTextResId) {
        return build(context, titleResId, null, messageResId, null, R.drawable.icon_launcher, positiveTextResId, -1, null, null, false, true);
    }
    
    public static MessageDialog create(Context context, int titleResId, String messageText, int widthDip, int positiveTextResId, View.OnClickListener positiveListener, boolean cancelable) {
        return build(context, titleResId, null, -1, messageText, widthDip, positiveTextResId, -1, positiveListener, null, false, cancelable);
    }
    public static MessageDialog create(Context context, int titleResId, int messageResId, int widthDip, int positiveTextResId, View.OnClickListener positiveListener, boolean cancelable) {
        return build(context, titleResId, null, messageResId, null, widthDip, positiveTextResId, -1, positiveListener, null, false, cancelable);
    }
    
    /**
     * Nothing is read until onCreate, so the order of these assignments doesn't matter; the
     * returned dialog still needs show() to appear.
     */
    private static MessageDialog build(Context context, int titleResId, String titleText, int messageResId, String messageText, int widthDip, int positiveTextResId, int negativeTextResId, View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean router, boolean cancelable) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.titleResId = titleResId;
        dialog.messageResId = messageResId;
        dialog.messageText = messageText;
        dialog.widthDip = widthDip;
        dialog.positiveTextResId = positiveTextResId;
        dialog.negativeTextResId = negativeTextResId;
        dialog.positiveListener = positiveListener;
        dialog.negativeListener = negativeListener;
        dialog.cancelable = cancelable;
        return dialog;
    }

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog);

        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        // Lets links inside the HTML message respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        buttonDivider = findViewById(R.id.button_divider);

        if (titleResId != -1) {
            titleView.setText(titleResId);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Unlike the title and the negative button, there is no -1 check here, so
        // positiveTextResId must always be a real string resource.
        positiveButton.setText(positiveTextResId);
        positiveButton.setOnClickListener(this.wrapListener(positiveListener));
        
        this.setCancelable(cancelable);

        // With -1 the window is fixed at 300dp wide, for example 600px on a density-2.0 screen.
        // The title is centred with 15px of padding on each side, since setPadding takes pixels.
        if (widthDip == -1) {
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.setPadding(15, 15, 15, 15);
            getWindow().setLayout((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), LayoutParams.MATCH_PARENT);
        }

        // HTML text is used whenever no message resource was given (null text shows empty);
        // otherwise messageResId is used, which must then be a valid resource.
        if(messageResId == -1)
        {
            messageView.setText(Html.fromHtml(StringUtils.defaultString(messageText)));
        }
        else
        {
            messageView.setText(messageResId);
        }

        // A value of -1 hides both the negative button and the divider between the buttons,
        // leaving the positive button alone.
        if (negativeTextResId != -1) {
            negativeButton.setText(negativeTextResId);
            negativeButton.setOnClickListener(this.wrapListener(negativeListener));
        } else {
            negativeButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons go through this wrapper, so every button tap closes the dialog after the
     * caller's listener runs; a null delegate makes the button a plain dismiss.
     */
    private View.OnClickListener wrapListener(final View.OnClickListener delegate) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onClick(view);
                }
                // Runs after the delegate, so the dialog is still showing while the listener
                // executes.
                MessageDialog.this.dismiss();
            }
        };
    }
}
