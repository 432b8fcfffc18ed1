package com.philips.dreammapper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: launches SplashScreenActivity under Robolectric with the stand-in server
 * running and the app pointed at it by its "Custom" server setting, follows the activities it
 * starts, and prints the screen it reaches. Run with
 * {@code mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        Activity screen = launch(SplashScreenActivity.class);
        StringBuilder out = new StringBuilder("\nActivity: ").append(screen.getClass().getName()).append('\n');
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                out.append("Fragment: ").append(fragment.getClass().getName()).append('\n');
            }
        }
        out.append("Texts on screen:\n");
        // Walks the views depth first in child order, so texts print top to bottom as laid out.
        texts(screen.getWindow().getDecorView(), out);
        // The latest dialog may already be dismissed, so only one still showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
