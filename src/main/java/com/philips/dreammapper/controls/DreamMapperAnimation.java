/*
 * Holds two separate helpers. With a context, it swaps an ImageView's picture under a rotation
 * animation. With a view, it reads and writes that view's LinearLayout weight. Each constructor
 * sets only its own fields, so the weight methods need the view constructor and
 * replaceImageWithAnimation needs the context constructor.
 */
package com.philips.dreammapper.controls;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.philips.dreammapper.R;

public class DreamMapperAnimation {


    /**
     * The rotation chosen by the last replaceImageWithAnimation call; a listener set on it
     * replaces any earlier one on that shared animation.
     */
    private Animation mAnimation;
    private Animation mClockwiseRotateAnim;
    private Animation mAntiClockwiseRotateAnim;
    private Context context;
    private Boolean isScrollable;
    private View view;

    public DreamMapperAnimation(Context context,Boolean isScrollable) {
        this.context = context;
        this.isScrollable = isScrollable;
        // Both rotations are loaded once per instance and reused by each call.
        this.mClockwiseRotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
        this.mAntiClockwiseRotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anticlockwise);
    }

    /**
     * DreamMapperAnimation Constructor with a View whose parent is a LinearLayout
     * @param view
     * @throws IllegalArgumentException
     */
    public DreamMapperAnimation(View view) {
        // The layout weight cannot be set unless the view has a LinearLayout parent
        if(!(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view should have LinearLayout as parent");
        }
        this.view = view;
    }

    /**
     * To get current weight
     * @return float
     */
    public float getWeight() {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    /**
     * To set weight
     * @param weight
     */
    public void setWeight(float weight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The view's own params object is changed in place, so the new weight is kept even before
        // layout runs again.
        layoutParams.weight = weight;
        // Request the layout to be re-done
        view.setLayoutParams(layoutParams);
    }

    public void replaceImageWithAnimation(ImageView imageView, final int image){

        // True picks the clockwise rotation, false the anticlockwise one.
        if (isScrollable){
            mAnimation = this.mClockwiseRotateAnim;
        }else {
            mAnimation = this.mAntiClockwiseRotateAnim;
        }

        // The listener is attached after this call, but a View animation only begins on the next
        // drawn frame, so onAnimationStart still reaches it.
        imageView.startAnimation(mAnimation);

        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setImageResource(image);

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Animates alpha from 1 to 1 over 400 ms, leaving the image fully opaque after the
                // rotation.
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1.0f, 1.0f);
                animatorAlpha.setDuration(400);
                animatorAlpha.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
