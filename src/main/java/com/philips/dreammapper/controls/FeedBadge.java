/*
 * Draws a small rounded red text badge over another view, such as a count on an icon. Given an
 * anchor, the constructor moves the anchor into a new FrameLayout that takes its place in the
 * parent and adds the badge, hidden, as a second child. show() then installs the badge background
 * and sets FrameLayout gravity and margins from position. Without an anchor the badge shows at
 * once. Position, margin and color setters only take effect on the next show().
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

public class FeedBadge extends AppCompatTextView {

    /**
     * The context used to build the wrapper FrameLayout in wrapTarget.
     */
    private Context context;
    private ViewGroup parentGroup;
    private View anchorView;

    private int position;
    private int marginX;
    private int marginY;
    private int backgroundColor;

    /**
     * Takes the anchor's place and layout params in its parent and holds both the anchor and the
     * badge.
     */
    private FrameLayout wrapper;
    /**
     * Tracks show and hide calls and backs isShown.
     */
    private boolean visible;

    private ShapeDrawable badgeDrawable;
    private ViewGroup.LayoutParams originalParams;
    private ViewParent originalParent;

    /**
     * Only this constructor runs init; the anchor passed through to the five-argument constructor
     * is not used there.
     */
    public FeedBadge(Context context, View anchorView) {
        this(context, null, android.R.attr.textViewStyle, anchorView, 0);
        init(context, anchorView);
    }

    private void init(Context context,
                      View anchor) {
        this.context = context;
        this.anchorView = anchor;

        // apply defaults
        this.position = 2;
        // dpToPx truncates, e.g. 4 dp at density 2.625 gives 10.5, stored as 10 px.
        this.marginX = dpToPx(0);
        this.marginY = this.marginX;
        this.backgroundColor = Color.RED;
        this.setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dpToPx(4);
        this.setPadding(paddingPixels, 0, paddingPixels, 0);
        this.setTextColor(Color.WHITE);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        this.visible = false;
        // With no anchor there is no wrapper to position in, so the badge is shown straight away.
        if (anchorView != null) {
            wrapTarget(anchorView);
        } else {
            show();
        }
    }

    private void applyLayoutParams() {
        // Only meaningful while the badge sits in the wrapper FrameLayout; margins are used as
        // pixels exactly as stored.
        FrameLayout.LayoutParams wrapperLp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 center, 6 center right
        switch (this.position) {
            case 1:
                wrapperLp.gravity = Gravity.START | Gravity.TOP;
                wrapperLp.setMargins(this.marginX, this.marginY, 0, 0);
                break;
            case 2:
                wrapperLp.gravity = Gravity.END | Gravity.TOP;
                wrapperLp.setMargins(0, this.marginY, this.marginX, 0);
                break;
            case 3:
                wrapperLp.gravity = Gravity.START | Gravity.BOTTOM;
                wrapperLp.setMargins(this.marginX, 0, 0, this.marginY);
                break;
            case 4:
                wrapperLp.gravity = Gravity.END | Gravity.BOTTOM;
                wrapperLp.setMargins(0, 0, this.marginX, this.marginY);
                break;
            case 5:
                wrapperLp.gravity = Gravity.CENTER;
                wrapperLp.setMargins(0, 0, 0, 0);
                break;
            // Uses a fixed 10 dp end margin and ignores marginX and marginY.
            case 6:
                wrapperLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                wrapperLp.setMargins(0, 0, dpToPx(10), 0);
        }

        // Any position outside 1 to 6 leaves the default gravity and no margins, which places the
        // badge at top start.
        this.setLayoutParams(wrapperLp);
    }

    private ShapeDrawable createBadgeDrawable() {
        float px = dpToPx(8);

        // Eight values give the x and y radius of each of the four corners, all 8 dp, so short 12
        // dp text gets a pill-shaped background.
        float[] shapeRadii = {
                px, px, px, px,
                px, px, px, px};

        RoundRectShape shape = new RoundRectShape(shapeRadii, null, null);
        ShapeDrawable badgeDrawable = new ShapeDrawable(shape);

        badgeDrawable.getPaint().setColor(this.backgroundColor);
        return badgeDrawable;
    }

    public void show() {
        show(false, null);
    }

    @Override
    public boolean isShown() {
        return this.visible;
    }

    /**
     * Rebuilds the drawable at once but only swaps it in if a background is already set; otherwise
     * show() installs it later.
     */
    public void setBadgeBackgroundColor(int color) {
        this.backgroundColor = color;
        this.badgeDrawable = createBadgeDrawable();
        if (getBackground() != null) {
            setBackgroundDrawable(this.badgeDrawable);
        }
    }

    /**
     * The value is used as a pixel margin as given and takes effect on the next show().
     */
    public void setBadgeMargin(int marginDip) {
        this.marginX = marginDip;
        this.marginY = marginDip;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.marginX = horizontal;
        this.marginY = vertical;
    }

    public void setBadgePosition(int layoutPosition) {
        this.position = layoutPosition;
    }

    /**
     * Keeps any background already present and installs the badge drawable only when there is
     * none.
     */
    private void show(boolean animate, Animation anim) {

        if (getBackground() == null) {
            if (this.badgeDrawable == null) {
                this.badgeDrawable = createBadgeDrawable();
            }
            setBackgroundDrawable(this.badgeDrawable);
        }
        applyLayoutParams();
        if (animate) {
            this.startAnimation(anim);
        }
        this.setVisibility(View.VISIBLE);
        this.visible = true;
    }

    public FeedBadge(Context context, AttributeSet attributeSet, int refStyle, View anchorView, int extra) {
        super(context, attributeSet, refStyle);
    }

    /**
     * Requires the anchor to already have a ViewGroup parent. Re-adding the wrapper at the
     * anchor's old index with its old params keeps the parent's layout unchanged. Since the badge
     * is added after the anchor, it is drawn on top.
     */
    private void wrapTarget(View view) {
        this.originalParams = view.getLayoutParams();
        this.originalParent = view.getParent();

        this.wrapper = new FrameLayout(this.context);
        this.parentGroup = (ViewGroup) this.originalParent;

        int childIndex = this.parentGroup.indexOfChild(view);
        this.parentGroup.removeView(view);
        this.parentGroup.addView(this.wrapper, childIndex, this.originalParams);
        this.wrapper.addView(view);

        this.setVisibility(View.GONE);
        this.wrapper.addView(this);

        this.parentGroup.invalidate();
    }

    public void hide() {
        hide(false, null);
    }

    /**
     * Visibility is set to GONE before any animation starts; the flag is cleared last.
     */
    private void hide(boolean animate, Animation anim) {

        this.setVisibility(View.GONE);
        if (animate) {
            this.startAnimation(anim);
        }
        this.visible = false;
    }

    public FeedBadge(Context context, AttributeSet attributeSet, int refStyle) {
        this(context, attributeSet, refStyle, null, 0);
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero.
     */
    private int dpToPx(int dip) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
        return (int) px;
    }
}
