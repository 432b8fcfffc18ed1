/*
 * Draws a bar chart of daily values given as "hours:minutes" strings, laid out in seven slots with
 * the first entry in the rightmost slot and later entries moving left. It also draws
 * quarter-height gridlines, min and max axis labels, and a day-of-month label under each slot.
 * setValues stores the entries, recomputes the scale and requests a redraw, while setSelectedIndex
 * picks which bar gets the highlight paint. Each draw rebuilds one full-height hit rectangle per
 * entry, which callers read through getHitRects. The data list, the hit rectangles and the layout
 * dimensions are static, so all instances share them and each new instance resets them.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.EntryList;

public class TherapyMultiDayControl extends View implements IndexSelectable {

    // Scale (Y axis) max value
    private float scaleMax = 0;
    /**
     * Whole-number value printed as the top axis label; updateScale sets it equal to scaleMax.
     * baseValue stays 0 and labels the x axis line.
     */
    private int axisMax = 0;
    private int baseValue = 0;

    /**
     * Rebuilt on every draw with one entry per data item in the same order, so hitRects.get(i)
     * covers the slot of dataList.get(i). Because it is static, the instance drawn last decides
     * its contents.
     */
    private static ArrayList<Rect> hitRects;

    // Paints for labels, lines and bars.
    private Paint textPaint;
    private Paint lightTextPaint;
    private Paint selectedBarPaint;

    private static int letterHeight;
    private static int letterHeightDouble;

    /**
     * Shared by all instances; init replaces it with an empty list and setValues replaces it with
     * the caller's list reference.
     */
    private static List<EntryList> dataList = null;

    private static int rightMargin;
    private static int leftMargin;
    private static int rightMarginOffset;
    private static int controlHeightScale;
    private static int topOffset;
    private static int xGraphLines;
    private static int xGraphMinLabel;
    private static int blockWidthAdjustment;

    private Rect barRect;
    private Rect hitRect;
    private Context context;

    /**
     * Defaults to 0, which highlights the rightmost bar.
     */
    private int selectedIndex;

    public static List<EntryList> getDataList() {
        return dataList;
    }

    public static ArrayList<Rect> getHitRects() {
        return hitRects;
    }

    public TherapyMultiDayControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public TherapyMultiDayControl(Context context) {
        super(context);

        init(context);
    }

    public TherapyMultiDayControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Constructing any instance resets these static fields, including the hit list and the
        // data list, for every instance.
        hitRects = new ArrayList<>();
        letterHeight = (int) getResources().getDimension(R.dimen.sleep_graph_letter_height);
        letterHeightDouble = letterHeight * 2;
        controlHeightScale = (int) getResources().getDimension(R.dimen.sleep_graph_control_height_scale);
        leftMargin = (int) getResources().getDimension(R.dimen.sleep_graph_left_margin);
        rightMargin = (int) getResources().getDimension(R.dimen.sleep_graph_right_margin);
        rightMarginOffset = (int) getResources().getDimension(R.dimen.sleep_graph_right_margin_offset);
        xGraphLines = (int) getResources().getDimension(R.dimen.sleep_graph_x_graph_lines);
        xGraphMinLabel = (int) getResources().getDimension(R.dimen.sleep_graph_x_graph_min_label);
        topOffset = (int) getResources().getDimension(R.dimen.sleep_graph_top_offset);
        blockWidthAdjustment = (int) getResources().getDimension(R.dimen.sleep_graph_block_width_adjustment);
        int fontSizeGraph = (int) getResources().getDimension(R.dimen.graphFontSize);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context,R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Book.ttf"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(fontSizeGraph);
        textPaint.setTextAlign(Paint.Align.CENTER);

        lightTextPaint = new Paint();
        lightTextPaint.setColor(getResources().getColor(R.color.light_white));
        lightTextPaint.setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Book.ttf"));
        lightTextPaint.setAntiAlias(true);
        lightTextPaint.setStyle(Paint.Style.FILL);
        lightTextPaint.setTextSize(fontSizeGraph);
        lightTextPaint.setTextAlign(Paint.Align.CENTER);

        selectedBarPaint = new Paint();
        selectedBarPaint.setAntiAlias(true);
        selectedBarPaint.setDither(true);
        selectedBarPaint.setStyle(Paint.Style.FILL);
        selectedBarPaint.setTypeface(AppUtils.getTypeface(context, "fonts/CentraleSans-Medium.otf"));
        selectedBarPaint.setTextSize(letterHeight);
        selectedBarPaint.setColor(ContextCompat.getColor(context,R.color.selected_bar_blue));
        selectedBarPaint.setTextAlign(Paint.Align.CENTER);

        dataList= new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float fScale = getResources().getDisplayMetrics().density;

        if (dataList == null)
            return;

        int rightPos = getWidth() - AppUtils.dpToPx(context,rightMargin);
        int bottomPos = getHeight() - (int)(controlHeightScale * fScale);

        // barWidth splits the plot width into seven hit slots, while xEntry sets the bar spacing.
        // For example, with rightPos 700 and xGraphLines 70, barWidth is 90, slot 0 spans x 611 to
        // 700 and slot 1 spans 521 to 610.
        int barWidth = ((rightPos - xGraphLines)/7);
        int xEntry = ((rightPos / 7) - blockWidthAdjustment);
        int size = dataList.size();
        if (!hitRects.isEmpty()) {
            hitRects.clear();
        }
        textPaint.setStyle(Paint.Style.FILL);

        // The section height is a quarter of the space above the labels, taken before topOffset
        // shifts the whole axis down.
        float yAxis = bottomPos - letterHeightDouble;
        float sectionHeight = yAxis/4 ;
        yAxis += topOffset;

        // X axis
        canvas.drawLine((xGraphLines), yAxis + 1, rightPos, yAxis + 1, textPaint);

        // Y Graph lines
        canvas.drawLine((xGraphLines), yAxis - sectionHeight, (rightPos), yAxis - sectionHeight, lightTextPaint); //25%
        canvas.drawLine((xGraphLines), yAxis - (2 * sectionHeight), (rightPos), yAxis - (2 * sectionHeight), lightTextPaint); //50%
        canvas.drawLine((xGraphLines), yAxis - (3 * sectionHeight), (rightPos), yAxis - (3 * sectionHeight), lightTextPaint); //75%
        canvas.drawLine((xGraphLines), yAxis - (4 * sectionHeight), (rightPos), yAxis - (4 * sectionHeight), textPaint); //100%

        // Y axis labels
        canvas.drawText(Integer.toString(baseValue), xGraphMinLabel, yAxis + letterHeight/2.0F, textPaint);
        canvas.drawText(Integer.toString(axisMax), xGraphMinLabel, (bottomPos - letterHeightDouble - (4 * sectionHeight)) + (int)(10 * fScale), textPaint);

        for (int i = 0; i < dataList.size(); i++) {
            EntryList listItem = dataList.get(i);
            float entryVal;
            try
            {
                // This only checks that the value parses: the colon becomes a decimal point, so
                // "7:30" reads as 7.3, and anything unparsable becomes 0, which draws no bar.
                entryVal = Float.valueOf(listItem.getSecond().getValue().replace(":","."));
            }
            catch (Exception e)
            {
                Logger.logError("SM-Detail", e.getMessage() );
                entryVal = 0;
            }
            if (entryVal != 0)
            {
                // The full plot height, four sections plus one pixel, is scaled by hours over
                // scaleMax; for "7:30" timeToScale gives 7.5, so with scaleMax 8 the bar takes
                // 7.5/8 of that height.
                float height = (((yAxis + 1) - (yAxis - (4 * sectionHeight))) * timeToScale(listItem.getSecond().getValue(), scaleMax)) / scaleMax;

                // Set minimum bar height of 1 for anything >0
                if (height > 0 && height < 1)
                    height = 1;

                Paint paint;
                // The highlighted bar is the one whose index equals selectedIndex; all others use
                // the white text paint.
                if ( i == 0 && selectedIndex == 0 )
                {
                    paint = selectedBarPaint;
                }
                else
                {
                    if (selectedIndex != 0 && i == selectedIndex)
                    {
                        paint = selectedBarPaint;
                    }
                    else
                    {
                        paint = textPaint;
                    }
                }

                paint.setStyle(Paint.Style.FILL);
                // The bar's right edge sits ten density-scaled pixels left of the slot's right
                // edge, and its bottom is one pixel below the axis line.
                barRect = new Rect(rightPos - ((i + 1) * xEntry) + leftMargin - rightMargin - rightMarginOffset, (int) (yAxis + 1 - height), (rightPos - (i * xEntry) - (int) (10 * fScale)), (int) (yAxis + 1));
                hitRect = new Rect(xGraphLines + (rightPos - xGraphLines) + 1 - ((i + 1) * barWidth), 0, xGraphLines + (rightPos - xGraphLines) - (i * barWidth), getHeight());
                hitRects.add(hitRect);
                canvas.drawRect(barRect, paint);
            }
            else
            {
                // A zero entry still gets a hit rectangle, so hit-list indexes stay aligned with
                // data indexes.
                hitRect = new Rect(xGraphLines + (rightPos - xGraphLines) + 1 - ((i + 1) * barWidth), 0, xGraphLines + (rightPos - xGraphLines) - (i * barWidth), getHeight());
                hitRects.add(hitRect);
            }

            textPaint.setStyle(Paint.Style.FILL);

            // Add a little bit of x axis adjustment (- 5) to center labels under the bars
            canvas.drawText(Integer.toString(dataList.get(i).getDateTime().getDayOfMonth()), (rightPos - ((i + 1) * xEntry)) - 5 + xEntry/2.0F, bottomPos, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = measureSize(widthMode, widthSize);

        int height = measureSize(heightMode, heightSize);

        super.setMeasuredDimension(width, height);
    }

    /**
     * Measures the width and height of the view based off how much space was specified.
     *
     * @param measureSpecMode The spec mode of either the width or height as specified by the measure
     *                        spec.
     * @param measureSpecSize The size of either the width or height as specified by the measure
     *                        spec.
     * @return The measured width or height.
     */
    private int measureSize(int measureSpecMode, int measureSpecSize) {
        int desiredWidth = 30;
        int measuredSize = desiredWidth;

        // Uses the offered size for both EXACTLY and AT_MOST, and falls back to 30 pixels only
        // when the spec is UNSPECIFIED.
        if (measureSpecMode == MeasureSpec.EXACTLY || measureSpecMode == MeasureSpec.AT_MOST) {
            measuredSize = measureSpecSize;
        } else {
            measuredSize = desiredWidth;
        }

        return measuredSize;
    }

    public void setValues(List<EntryList> entries )
    {
        dataList = entries;
        // The scale is recomputed before invalidate so the next draw uses the new maximum.
        updateScale();
        invalidate();
    }


    private void updateScale()
    {
        float max = 0;
        float val;
        for (int i = 0; i < dataList.size(); i++) {
            EntryList listItem = dataList.get(i);
            try {
                val = Float.valueOf(listItem.getSecond().getValue().replace(":","."));
            } catch (Exception e) {
                val = 0;
            }
            if (val > max) {
                // The running maximum is truncated to whole hours, and later values are compared
                // against this truncated value.
                max = (int) val;
            }
        }
        // When every value is zero or unparsable, the scale becomes 2.
        if (max == 0)
        {
            scaleMax = max + 2;
            axisMax = (int)scaleMax;
        }
        else
        {
            // Rounds up to the next even number above the whole-hour maximum, leaving headroom
            // above the tallest bar: 6 becomes 8 and 7 also becomes 8.
            int add = 2;
            int val2Int = (int)Math.floor(max);
            if ((val2Int % 2) == 0)
                val2Int+=add;
            else
                val2Int++;

            scaleMax = val2Int;
            axisMax = (int)scaleMax;
        }
    }

    @Override
    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
        invalidate();
    }

    /**
     * Converts "H:MM" to hours as a float: "7:30" gives 450 minutes and then 7.5, since a nonzero
     * max cancels out. The string needs at least two colon-separated integer fields, otherwise the
     * exception reaches the caller.
     */
    public float timeToScale(String time, float max)
    {
        StringTokenizer tokens = new StringTokenizer(time, ":");
        List<String> items = new ArrayList<>();
        while (tokens.hasMoreElements())
        {
            items.add(tokens.nextElement().toString());
        }
        String hr = items.get(0);
        String min = items.get(1);
        int time24 = (Integer.parseInt(hr)*60) + Integer.parseInt(min);
        float bar1 = (time24 * max) / (max * 60);

        return bar1;
    }
}
