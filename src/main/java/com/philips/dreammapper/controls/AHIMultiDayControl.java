/*
 * Custom View that draws a bar chart with one column per EntryList, index 0 on the right.
 * setValues stores the list, computes an axis maximum rounded up to a multiple of 5 and redraws.
 * onDraw draws a baseline, three grid lines and a top line in four equal steps, labels 0 and the
 * maximum, then draws each entry's bar scaled against that maximum with its day of month below.
 * setSelectedIndex picks which bar gets the highlight paint, and every size comes from dimension
 * resources that init reads into static fields shared by all instances.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.EntryList;

/**
 * This class implements custom control for AHI MultiDay graph
 */
public class AHIMultiDayControl extends View implements IndexSelectable {

    public AHIMultiDayControl(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor calls this; it resolves the sizes and builds the label, grid and highlight
     * paints.
     */
    private void init(Context context) {
        this.context = context;
        barRect = new Rect();

        // getDimension returns pixels; each value is truncated to int here.
        letterHeight = (int) getResources().getDimension(R.dimen.sleep_graph_letter_height);
        doubleLetterHeight = letterHeight * 2;
        controlHeightScale = (int) getResources()
                .getDimension(R.dimen.sleep_graph_control_height_scale);
        leftMargin = (int) getResources().getDimension(R.dimen.sleep_graph_left_margin);
        rightMargin = (int) getResources().getDimension(R.dimen.sleep_graph_right_margin);
        rightMarginOffset = (int) getResources()
                .getDimension(R.dimen.sleep_graph_right_margin_offset);
        xGraphLines = (int) getResources().getDimension(R.dimen.sleep_graph_x_graph_lines);
        xGraphMinLabel = (int) getResources().getDimension(R.dimen.sleep_graph_x_graph_min_label);
        topOffset = (int) getResources().getDimension(R.dimen.sleep_graph_top_offset);
        blockWidthAdjustment = (int) getResources()
                .getDimension(R.dimen.sleep_graph_block_width_adjustment);

        int fontSize = (int) getResources().getDimension(R.dimen.graphFontSize);

        labelPaint = new Paint();
        labelPaint.setColor(ContextCompat.getColor(context, R.color.white));
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Book.ttf"));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(fontSize);
        labelPaint.setTextAlign(Align.CENTER);

        gridPaint = new Paint();
        gridPaint.setColor(ContextCompat.getColor(context, R.color.light_white));
        gridPaint.setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Book.ttf"));
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setTextSize(fontSize);
        gridPaint.setTextAlign(Align.CENTER);

        selectedBarPaint = new Paint();
        selectedBarPaint.setAntiAlias(true);
        selectedBarPaint.setDither(true);
        selectedBarPaint.setStyle(Paint.Style.FILL);
        selectedBarPaint
                .setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Medium.otf"));
        selectedBarPaint.setTextSize(letterHeight - 3);
        selectedBarPaint.setColor(ContextCompat.getColor(context, R.color.selected_bar_blue));
        selectedBarPaint.setTextAlign(Align.CENTER);

        // Starts with an empty list so onDraw draws only the axes until setValues is called.
        values = new ArrayList<>();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (values == null) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;

        // The chart spans from xGraphLines to width; the height leaves controlHeightScale, scaled
        // by screen density, free at the bottom.
        int width = getWidth() - AppUtils.dpToPx(context, rightMargin);
        int height = getHeight() - (int) (controlHeightScale * density);

        int valueSize = values.size();
        // The width is split into seven column slots; e.g. width 700 and an adjustment of 4 give
        // blockWidth 96.
        int blockWidth = width / 7 - blockWidthAdjustment;
        Paint seg = selectedBarPaint;

        // draw x axis line
        labelPaint.setStyle(Style.FILL);
        // zeroIndex is the pixel height from the top line to the baseline, and zeroY is that
        // baseline moved down by topOffset; e.g. height 500, letterHeight 20 and topOffset 10 give
        // zeroIndex 460 and zeroY 470.
        float zeroIndex = height - doubleLetterHeight;
        float zeroY = zeroIndex + topOffset;
        canvas.drawLine(xGraphLines, zeroY + 1, width, zeroY + 1, labelPaint);

        // With zeroIndex 460 each step is 115, so the grid lines fall at y 355, 240 and 125 and
        // the top line at 10, which always equals topOffset.
        float onePartLenHeight = (zeroIndex) / 4f;
        canvas.drawLine(xGraphLines, zeroY - onePartLenHeight, width, zeroY - onePartLenHeight,
                gridPaint);
        canvas.drawLine(xGraphLines, zeroY - 2 * onePartLenHeight, width,
                zeroY - 2 * onePartLenHeight, gridPaint);
        canvas.drawLine(xGraphLines, zeroY - 3 * onePartLenHeight, width,
                zeroY - 3 * onePartLenHeight, gridPaint);

        canvas.drawLine(xGraphLines, zeroY - 4 * onePartLenHeight, width,
                zeroY - 4 * onePartLenHeight, labelPaint);

        canvas.drawText(Integer.toString((int) (0)), xGraphMinLabel, (zeroY + letterHeight / 2f), labelPaint);
        // zeroIndex minus four steps is zero, so the maximum label sits 10 dp below the top of the
        // view.
        canvas.drawText(Integer.toString((int) (axisMax)), xGraphMinLabel,
                zeroIndex - 4 * onePartLenHeight + (int) (10 * density), labelPaint);

        for (int valueIndex = 0; valueIndex < valueSize; valueIndex++) {
            EntryList entry = values.get(valueIndex);

            Paint paint;
            float val = 0f;
            try {
                // Stored values may use ':' as decimal separator
                String valString = (entry.getFirst().getValue().replace(":", "."));
                // A failing lookup or parse is logged and leaves val at 0, so that column gets no
                // bar but keeps its day label.
                val = Float.valueOf(valString);
            } catch (Exception e) {
                Logger.logError("SM-Detail", e.getMessage());
            }

            // Values above maxValue are capped, giving a full-height bar.
            if (val != 0) {
                if (val > maxValue) {
                    val = maxValue;
                }

                // Bar length is the baseline-to-top span, zeroIndex + 1, scaled by val / maxValue;
                // e.g. span 461, val 6 and maxValue 15 give 184.4 px.
                float len = ((zeroY + 1) - (zeroY - 4 * onePartLenHeight)) * (val) / maxValue;

                // Positive lengths below one pixel become 1 so small values stay visible.
                if (len > 0 && len < 1) {
                    len = 1;
                }

                // Taken together, both branches pick the highlight paint exactly when valueIndex
                // equals selectedIndex; every other bar uses labelPaint.
                if ((valueIndex == 0) && (selectedIndex == 0)) {
                    paint = seg;
                } else if ((selectedIndex != 0) && (valueIndex == selectedIndex)) {
                    paint = seg;
                } else {
                    paint = labelPaint;
                }
                paint.setStyle(Style.FILL);
                // Columns count from the right edge: the right side is width minus valueIndex
                // slots and 10 dp, the left side one slot further left, shifted by the margin
                // values.
                barRect.set(leftMargin + width - (valueIndex + 1) * blockWidth - rightMargin
                                - rightMarginOffset, (int) (zeroY + 1 - len), width - valueIndex * blockWidth
                                - (int) (10 * density),
                        (int) (zeroY + 1));
                canvas.drawRect(barRect, paint);
            }

            labelPaint.setStyle(Style.FILL);
            // The label under each column is the day of month of the entry's date.
            String secondVal = Integer.toString(values.get(valueIndex).getDateTime().getDayOfMonth());
            // The label is centred 5 px left of the slot centre, at y = height, below the
            // baseline.
            canvas.drawText(secondVal, width - (valueIndex + 1) * blockWidth - 5
                            + (blockWidth / 2f), height, labelPaint);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        width = measureDimension(widthMode, widthSize);

        height = measureDimension(heightMode, heightSize);

        setMeasuredDimension(width, height);
    }

    public void setValues(List<EntryList> vals) {
        this.values = vals;
        // axisMax is recomputed before invalidate so the next onDraw scales the bars to the new
        // data.
        computeAxisMax();
        invalidate();
    }

    private void computeAxisMax() {
        // max starts at 0, so negative or unparsable values never raise it.
        float max = (int) (0f);
        for (int i = 0; i < this.values.size(); i++) {
            EntryList entry = this.values.get(i);

            float val = 0;
            try {
                // Stored values may use ':' as decimal separator
                String valString = (entry.getFirst().getValue().replace(":", "."));
                val = Float.valueOf(valString);
            } catch (Exception e) {
                Logger.logError("SM-Detail", e.getMessage());
            }

            if (val > max) {
                // Each new maximum is truncated to an int, e.g. 12.7 becomes 12.
                max = (int) val;
            }
        }

        // Empty or all-zero data gives an axis of 5; otherwise the result is the next multiple of
        // 5 above max: 12 gives 15, 10 gives 15 and 3 gives 5.
        if (max == (int) (0f)) {
            axisMax = 5;
        } else {
            axisMax = ((int) Math.ceil(max) / 5) * 5 + 5;
        }
        // maxValue mirrors axisMax, so a value equal to the axis maximum reaches the top line.
        maxValue = axisMax;
    }

    public AHIMultiDayControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AHIMultiDayControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Index 0 selects the rightmost bar; an index with no entry highlights no bar.
     */
    @Override public void setSelectedIndex(int index) {
        selectedIndex = index;
        // This will force View.onDraw to happen as soon as possible
        invalidate();
    }

    /**
     * EXACTLY and AT_MOST both take the offered size; UNSPECIFIED falls back to 30 px.
     */
    private int measureDimension(int specMode, int specSize) {
        int result = specSize;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else {
            result = 30;
        }
        return result;
    }

    /**
     * Static, so every instance shares these pixel sizes and each init overwrites them.
     */
    private static int letterHeight;
    private static int doubleLetterHeight;
    private static int controlHeightScale;
    private static int leftMargin;
    private static int rightMargin;
    private static int rightMarginOffset;
    private static int xGraphLines;
    private static int xGraphMinLabel;
    private static int topOffset;
    private static int blockWidthAdjustment;

    private Context context;

    private Paint labelPaint;
    private Paint selectedBarPaint;
    private Paint gridPaint;
    private Rect barRect;
    /**
     * Index of the highlighted column, counted from the right; it defaults to 0.
     */
    private int selectedIndex;

    private float maxValue = 0f;

    private List<EntryList> values = null;

    private int axisMax = 0;
}
