package com.philips.dreammapper.controls;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.dreammapper.R;
import com.philips.dreammapper.utils.Logger;

import unnamed.BluetoothProgressUpdater;
import unnamed.CancelPressedCallback;

/**
 * This class shows Bluetooth progress bar while communication between RASP and patient App.
 */
public class BluetoothProgressDialog extends DialogFragment implements BluetoothProgressUpdater {


    /**
     * A press dims and disables the button before notifying the target fragment, so it cannot be
     * pressed twice.
     */
    private View.OnClickListener cancelClickListener = v -> {
        if (getActivity() != null) {
            enableCancel();
            // The target fragment must implement CancelPressedCallback, or this cast throws.
            CancelPressedCallback callback = (CancelPressedCallback) getTargetFragment();

            if (callback != null) {
                callback.onCancelPressedCallback();
            }
        }
    };

    private ImageView cancelImage;
    private TextView syncProgressText;
    private TextView progressText;
    private TextView percentText;
    private int cancelImageVisibility;
    private ProgressBar progressBar;

    /**
     * Disables cancel button when progress starts else enables cancel button
     *
     * @param percentage percentage in integer
     */
    private void updateCancelButton(int percentage) {
        // Any percentage above 0 dims the button, and -1 re-enables it. A value of 0 leaves it as
        // it was.
        if (percentage > 0) {
            enableCancel();
        } else if (percentage == -1) {
            disableCancel();
        }
    }

    /**
     * Instantiate new dialog fragment to display progress dialog.
     * @param cancelImageVisibility visibility of the cancel image
     * @return dialog fragment for showing progress
     */
    public static BluetoothProgressDialog newInstance(int cancelImageVisibility) {
        BluetoothProgressDialog f = new BluetoothProgressDialog();

        Bundle args = new Bundle();
        args.putInt("cancel_image_visibility", cancelImageVisibility);
        f.setArguments(args);

        return f;
    }

    /**
     * Dims the cancel button and disables it
     */
    private void enableCancel() {
        // Despite the name, this dims the button to alpha 70 and disables clicks.
        cancelImage.setVisibility(View.VISIBLE);
        // mutate() keeps the alpha change from spreading to other users of the same drawable.
        cancelImage.getDrawable().mutate().setAlpha(70);
        cancelImage.invalidate();
        cancelImage.setEnabled(false);
    }

    /**
     * Despite the name, this restores full alpha and enables clicks.
     */
    private void disableCancel() {
        cancelImage.setVisibility(View.VISIBLE);
        cancelImage.getDrawable().mutate().setAlpha(255);
        cancelImage.invalidate();
        cancelImage.setEnabled(true);
    }


    @Override
    public void updateProgress(String message, int percentage) {
        // Ignored until onCreateView has run, because the views are not bound before then.
        if (syncProgressText == null) {
            return;
        }

        updateCancelButton(percentage);
        // -1 means a message with no percentage, so the number and percent sign are hidden.
        if(percentage == -1) {
            syncProgressText.setVisibility(View.GONE);
            percentText.setVisibility(View.GONE);
            progressText.setText(message);
        }else {
            percentText.setVisibility(View.VISIBLE);
            syncProgressText.setVisibility(View.VISIBLE);
            syncProgressText.setText(String.valueOf(percentage));
            progressBar.setProgress(percentage);
            // The message is trimmed and ": " is appended, so the percentage follows it on the
            // line.
            progressText.setText(String.format("%s%s", message.trim(), ": "));
        }
    }

    /**
     * This method shows only Sync Message
     * @param syncMessage sync message
     */
    @Override
    public void showMessage(String syncMessage){
        // Ignored until onCreateView has run, because the views are not bound before then.
        if (syncProgressText == null) {
            return;
        }
        syncProgressText.setVisibility(View.GONE);
        percentText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressText.setText(syncMessage);
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        cancelImage.setVisibility(View.INVISIBLE);
        progressText.setPadding(0, 20, 0, 20);
        progressText.setGravity(Gravity.CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to VISIBLE when the argument is missing.
            cancelImageVisibility = getArguments().getInt("cancel_image_visibility",
                    View.VISIBLE);
        }

        setStyle(DialogFragment.STYLE_NORMAL, R.style.bluetooth_dialog);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bluetooth_custom_dailog, container, false);
        Window window = getDialog().getWindow();
        // requestFeature must be called before the window content is added, which is why it runs
        // in onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // set transparent background
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Places the dialog just under the title bar, overlapping it by 5 px.
        int y = (int) getActivity().getResources().getDimension(R.dimen.titlebarHeight) - 5;
        wlp.y = y;
        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        /*
          By default, dialogs are dismissed when the user touches outside the dialog window.
          This makes them cancelable. If you have a dialog that you would really like the user
          to respond to (and it is not cancelable), you can call this
          setCancelable(false).
         */
        progressBar = (ProgressBar) v.findViewById(R.id.bluetooth_progress_bar);
        progressBar.setProgress(0);
        cancelImage = (ImageView) v.findViewById(R.id.cancel_bluetooth_progress);
        cancelImage.setVisibility(cancelImageVisibility);
        cancelImage.setOnClickListener(cancelClickListener);
        progressBar.setProgressDrawable(
                ResourcesCompat.getDrawable(getActivity().getResources(),
                        R.drawable.bluetooth_progress_bar, null));
        syncProgressText =
                (TextView) v.findViewById(R.id.bluetooth_progress_text_syncprogress);
        progressText = (TextView) v.findViewById(R.id.bluetooth_progress_text);
        percentText = (TextView) v.findViewById(R.id.bluetooth_percent);

        // The user cannot dismiss the dialog with back or an outside touch. Only the cancel image
        // reacts.
        setCancelable(false);
        return v;
    }

    /**
     * This method is used to reset progress back to zero
     */
    public void resetProgress(){
        if(progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    /**
     * This method used to add Bluetooth progress dialog to transaction.
     *
     * @param manager FragmentManager for the transaction
     * @param tag Tag string for the fragment transaction
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // A plain add and commit rather than DialogFragment.show. If state has already been
            // saved, the IllegalStateException is logged and the dialog is not shown.
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException ex) {
            Logger.logDebug("SM-Detail", "Dialog is not attached to fragment");
        }
    }
}
