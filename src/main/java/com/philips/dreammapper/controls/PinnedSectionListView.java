package com.philips.dreammapper.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section headers stay pinned: once the header of the section on top has scrolled
 * away, it is drawn over the top of the list until the next pinned header pushes it up.
 */
public class PinnedSectionListView extends ListView {

    /**
     * The adapter tells which positions are headers that stay pinned.
     */
    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isPinnedHeader(int position);
    }

    private View pinnedView;
    /**
     * Starts at -1 while no view is held, so the first header is built with a null convertView.
     */
    private int pinnedViewType = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the children so it covers the rows beneath it.
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionAdapter sectionAdapter = (PinnedSectionAdapter) adapter;
        int first = getFirstVisiblePosition();
        int header = first;
        // This walks back from the first visible row to the header of its section. A result below
        // zero means no header lies above it.
        while (header >= 0 && !sectionAdapter.isPinnedHeader(header)) {
            header--;
        }
        // Nothing to pin above the first row, or the header itself is still fully in view.
        if (header < 0 || (header == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }

        int viewType = adapter.getItemViewType(header);
        // The held view is passed back only for the same view type, as an adapter's convertView
        // must be.
        pinnedView = adapter.getView(header, viewType == pinnedViewType ? pinnedView : null, this);
        pinnedViewType = viewType;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Full width inside the horizontal padding; the height is what the view asks for.
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());

        // The next pinned header on screen pushes the pinned one up as it reaches it.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            // Child i is the row at adapter position first + i.
            if (sectionAdapter.isPinnedHeader(first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                // Example: with a 60px pinned header and the next header 40px below the top
                // padding, offset is -20, so 20px of the pinned one are pushed off the top.
                if (top < pinnedView.getMeasuredHeight()) {
                    offset = top - pinnedView.getMeasuredHeight();
                }
                // Only the nearest header below counts.
                break;
            }
        }

        // The translation is undone after drawing so it does not shift anything drawn later.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
