/*
 * Draws a bar chart with one bar per day entry, plus horizontal grid lines and numeric labels.
 * setValues supplies the entries and setSelectedIndex picks the bar to paint in the highlight
 * color, and each call schedules a redraw. onDraw splits the graph into four equal bands with five
 * lines. For each entry it parses a number from the entry's third element and scales it against a
 * ceiling of 100. It then draws the bar, with that entry's day-of-month beneath it and index 0 in
 * the rightmost column.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.EntryList;

public class MaskFitMultiDayControl extends View implements IndexSelectable {

    /**
     * Ceiling for bar values; larger values are clamped to it, so a value of 100 fills the full
     * span from the bottom line to the top line.
     */
    private float maxValue = 100;
    /**
     * Entries to chart, one column each; null makes onDraw return before drawing anything, while
     * an empty list still draws the grid and labels.
     */
    private List<EntryList> days = null;
    private Context context;

    private Paint primaryPaint;
    private Paint lightPaint;
    private Paint selectedBarPaint;
    private Rect barRect;
    /**
     * Index of the highlighted bar; it starts at 0, so the rightmost bar is highlighted until
     * another index is set.
     */
    private int selectedIndex;

    /**
     * Static, so all instances share these sizes; every init overwrites them from the same
     * dimension resources.
     */
    private static int letterHeight;
    private static int doubleLetterHeight;
    private static int rightMargin;
    private static int leftMargin;
    private static int rightMarginOffset;
    private static int controlHeightScale;
    private static int topOffset;
    private static int xGraphLines;
    private static int xGraphMinLabel;
    private static int xGraphMaxLabel;
    private static int blockWidthAdjustment;

    /**
     * Text drawn beside the bottom and top grid lines; bar scaling uses maxValue, not these.
     */
    private int topLabelValue = 100;
    private int minLabelValue = 0;

    public MaskFitMultiDayControl(Context context) {
        super(context);

        init(context);
    }

    /**
     * Shared set-up for every constructor: reads the layout dimensions, builds the three paints
     * and starts with an empty list so onDraw can run before setValues.
     */
    private void init(Context context) {
        this.context = context;

        barRect = new Rect();

        letterHeight = (int) getResources().getDimension(R.dimen.sleep_graph_letter_height);
        doubleLetterHeight = letterHeight * 2;
        controlHeightScale = (int) getResources().getDimension(R.dimen.sleep_graph_control_height_scale);
        leftMargin = (int) getResources().getDimension(R.dimen.sleep_graph_left_margin);
        rightMargin = (int) getResources().getDimension(R.dimen.sleep_graph_right_margin);
        rightMarginOffset = (int) getResources().getDimension(R.dimen.sleep_graph_right_margin_offset);
        xGraphLines = (int) getResources().getDimension(R.dimen.sleep_graph_x_graph_lines);
        xGraphMinLabel = (int) getResources().getDimension(R.dimen.sleep_graph_x_graph_min_label);
        xGraphMaxLabel = (int) getResources().getDimension(R.dimen.sleep_graph_x_graph_max_label);
        topOffset = (int) getResources().getDimension(R.dimen.sleep_graph_top_offset);
        blockWidthAdjustment = (int) getResources().getDimension(R.dimen.sleep_graph_block_width_adjustment);

        int graphFontSize = (int) getResources().getDimension(R.dimen.graphFontSize);

        primaryPaint = new Paint();
        primaryPaint.setColor(ContextCompat.getColor(context, R.color.white));
        primaryPaint.setAntiAlias(true);
        primaryPaint.setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Book.ttf"));
        primaryPaint.setStyle(Paint.Style.FILL);
        primaryPaint.setTextSize(graphFontSize);
        primaryPaint.setTextAlign(Paint.Align.CENTER);

        lightPaint = new Paint();
        lightPaint.setColor(getResources().getColor(R.color.light_white));
        lightPaint.setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Book.ttf"));
        lightPaint.setAntiAlias(true);
        lightPaint.setStyle(Paint.Style.FILL);
        lightPaint.setTextSize(graphFontSize);
        lightPaint.setTextAlign(Paint.Align.CENTER);

        selectedBarPaint = new Paint();
        selectedBarPaint.setAntiAlias(true);
        selectedBarPaint.setDither(true);
        selectedBarPaint.setStyle(Paint.Style.FILL);
        selectedBarPaint.setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Medium.otf"));
        // Text size is derived from letterHeight, so the dimensions must be read before this paint
        // is built.
        selectedBarPaint.setTextSize(letterHeight - 3);
        selectedBarPaint.setColor(ContextCompat.getColor(context, R.color.selected_bar_blue));
        selectedBarPaint.setTextAlign(Paint.Align.CENTER);

        days = new ArrayList<EntryList>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (days == null) {
            return;
        }

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        float density = displaymetrics.density;

        // Usable width after reserving the right margin converted from dp; grid lines and columns
        // end at this x.
        int width = getWidth() - AppUtils.dpToPx(context, rightMargin);
        int height = getHeight() - (int) (controlHeightScale * density);

        // one column per day of the week
        int blockSize = 1;
        // Example: width 700 gives blockCount 100, and blockSize is 100 minus
        // blockWidthAdjustment.
        int blockCount = width / 7;
        blockSize = blockCount - blockWidthAdjustment;

        primaryPaint.setStyle(Paint.Style.FILL);

        // the graph area is split into four equal bands
        float lineSpacing = (height - doubleLetterHeight) / 4.0F;

        // y4 is the zero line, pushed down by topOffset; y3 to y0 step upward by lineSpacing, so
        // y0 is the 100 line.
        float y4 = (float) height - doubleLetterHeight + topOffset;
        float y0 = y4 - lineSpacing * 4;
        float y1 = y4 - 3 * lineSpacing;
        float y2 = y4 - lineSpacing * 2;
        float y3 = y4 - lineSpacing;

        canvas.drawLine(xGraphLines, y4 + 1, width, y4 + 1, primaryPaint); // --- bottom line
        canvas.drawLine(xGraphLines, y3, width, y3, lightPaint); // --- 25 %
        canvas.drawLine(xGraphLines, y2, width, y2, lightPaint); // --- 50 %
        canvas.drawLine(xGraphLines, y1, width, y1, lightPaint); // --- 75 %
        canvas.drawLine(xGraphLines, y0, width, y0, primaryPaint); // -- 100 %

        // minimum value label
        canvas.drawText(Integer.toString(minLabelValue), xGraphMinLabel, y4 + (letterHeight / 2.0F), primaryPaint);

        // maximum value label
        canvas.drawText(Integer.toString(topLabelValue), xGraphMaxLabel, height - doubleLetterHeight - lineSpacing * 4 + (int) (10 * density), primaryPaint);

        // Columns are counted from the right: entry 0 sits at the right edge and each next index
        // moves one blockSize left.
        for (int i = 0; i < days.size(); i++) {
            EntryList entry = days.get(i);

            float value = 0;
            Paint currentBarPaint = primaryPaint;

            // Colons are read as decimal points, so "7:30" parses as 7.3; a value that is missing
            // or fails to parse is logged and left at 0, which draws no bar but still draws the
            // day label.
            try {
                String valueStr = entry.getThird().getValue();
                value = Float.valueOf(valueStr.replace(":", "."));
            } catch (Exception e) {
                Logger.logError("SM-Detail", e.getMessage());
            }

            if (value != 0) {
                if (value > maxValue) {
                    value = maxValue;
                }

                // Height scales against the span from y0 to one pixel below y4; example: value 50
                // with lineSpacing 90 gives (360 + 1) * 50 / 100 = 180.5 pixels.
                float blockHeight = (y4 + 1 - y0) * value / maxValue;

                // A positive value too small to render is raised to one pixel so its bar stays
                // visible.
                if (blockHeight > 0 && blockHeight < 1) {
                    blockHeight = 1;
                }

                // Together these branches pick exactly the entry whose index equals selectedIndex.
                if (i == 0 && selectedIndex == 0) {
                    currentBarPaint = selectedBarPaint;
                } else if (selectedIndex != 0 && i == selectedIndex) {
                    currentBarPaint = selectedBarPaint;
                } else {
                    currentBarPaint = primaryPaint;
                }

                currentBarPaint.setStyle(Paint.Style.FILL);

                // The right edge stops 10 density-scaled pixels short of the column boundary, and
                // the left edge shifts by the margin constants, so bars are narrower than
                // blockSize. The bottom is y4 + 1 so the bar rests on the bottom line.
                barRect.set(width - ((i + 1) * blockSize)-rightMargin - rightMarginOffset + leftMargin,
                            (int) (y4 + 1 - blockHeight),
                            width - (i * blockSize) - (int) (10 * density),
                            (int) (y4 + 1));

                canvas.drawRect(barRect, currentBarPaint);
            }

            // Day labels always use primaryPaint, whose center alignment places each number near
            // the middle of its column on the bottom row of the graph height.
            Paint daysPaint = primaryPaint;
            currentBarPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(Integer.toString(days.get(i).getDateTime().getDayOfMonth()), width - ((i + 1) * blockSize) - 5 + (blockSize / 2.0F), height, daysPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        setMeasuredDimension(resolveDimension(widthMode, widthSize), resolveDimension(heightMode, heightSize));
    }

    /**
     * Stores the caller's list as given and schedules a redraw; passing null blanks the chart.
     */
    public void setValues(List<EntryList> days) {
        this.days = days;

        invalidate();
    }

    public MaskFitMultiDayControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MaskFitMultiDayControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * An index that matches no entry highlights no bar; the change appears on the next draw.
     */
    @Override
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;

        invalidate();
    }

    /**
     * Under AT_MOST or EXACTLY the offered size is used; under UNSPECIFIED the side falls back to
     * 30 pixels.
     */
    private int resolveDimension(int mode, int size) {
        return (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) ? size : 30;
    }
}
