/*
 * Draws a filled diamond in the background graph colour, sized from the view's width alone, with
 * its points at the top, right, bottom and left midpoints of a width-by-width square anchored at
 * the top-left. With width 21, integer halving gives 10, so the shape spans 0 to 20 on both axes.
 * Height is not used, so a view shorter than its width clips the lower point.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;

public class TriangleView extends View {

    private final Context context;

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public TriangleView(Context context) {
        super(context);

        this.context = context;
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int halfWidth = (this.getWidth() / 2);

        // Construct a wedge-shaped path
        Path path = new Path();
        path.moveTo(halfWidth, 0);
        path.lineTo(halfWidth * 2, halfWidth);
        path.lineTo(halfWidth, halfWidth * 2);
        path.lineTo(0, halfWidth);
        path.close();

        // Paint used to draw the wedge
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.background_graph));

        canvas.drawPath(path, paint);
    }
}
