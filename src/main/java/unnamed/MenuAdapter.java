package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.FeedBadge;
import com.philips.dreammapper.controls.FontTextView;
import com.philips.dreammapper.utils.ViewUtils;

import java.util.List;

/**
 * Adapter for the navigation menu items.
 */
public class MenuAdapter extends BaseAdapter {
    private Context context;

    private String[] titles;

    private String[] accessibilityLabels;

    private  List<Integer> disabledItems;

    /**
     * Position of the currently selected item in the menu list.
     */
    private int selectedPosition = 0;

    private int feedBadgeCount;

    /**
     * Accessibility labels are matched to rows by position; rows beyond the end of the array get
     * no label.
     */
    @SuppressLint("Recycle")
    public MenuAdapter(Context context, String[] titles,
                       List<Integer> disabledMenuItems, int feedCount) {
        this.context = context;
        this.titles = titles;
        this.disabledItems = disabledMenuItems;
        this.feedBadgeCount = feedCount;
        accessibilityLabels = this.context.getResources().getStringArray(R.array.ACCESSIBILITY_HAMBURGER_MENU);
    }

    /**
     * Returns currently selected item position in the menu.
     *
     * @return position of the selected item.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the feed row, matched by title while ignoring case, gets its own view type. That
        // keeps recycled badge views apart from plain rows.
        if (titles[position].equalsIgnoreCase(context.getResources().getString(R.string.SCREEN_FEED_TITLE)))
            return 1;

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which returns only 0 or 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);

            holder = new ViewHolder();
            holder.title = (FontTextView) convertView.findViewById(R.id.tvMenuTitle);
            holder.container = (LinearLayout) convertView.findViewById(R.id.llInspirationGallery);
            // The badge is created once for each inflated view and reused when the view is
            // recycled.
            holder.badge = new FeedBadge(context, holder.title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(titles[position]);

        // Only the feed row updates its badge. The count is shown only when it is positive and
        // hidden at zero or below.
        if (titles[position].equalsIgnoreCase(context.getResources().getString(R.string.SCREEN_FEED_TITLE))) {
            if (feedBadgeCount > 0) {
                holder.badge.setText(String.valueOf(feedBadgeCount));
                holder.badge.setBadgePosition(6);
                holder.badge.show();
            } else {
                holder.badge.hide();
            }
        }

        // A null list means no item is disabled. Disabled rows keep the disabled style even
        // when they are selected.
        if (isDisabled(position)) {
            holder.title.setEnabled(false);
            holder.container.setBackgroundResource(android.R.color.transparent);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black_gray));
        } else {
            holder.title.setEnabled(true);
            // Recycled views keep the previous row's colors, so both branches must set the
            // background and the text color.
            if (selectedPosition ==  position) {
                holder.title.setTextColor(Color.WHITE);
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.menu_selected_bgcolor));
            }
            else {
                holder.container.setBackgroundResource(android.R.color.transparent);
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.menu_unselected_text_color));
            }
        }

        // Guards against a labels array shorter than the titles array.
        if (position < accessibilityLabels.length) {
            ViewUtils.setContentDescriptionSafe(holder.title, accessibilityLabels[position]);
        }

        return convertView;
    }

    /**
     * Returns menu/screen title based on the position of the item in the list.
     *
     * @param position given position.
     * @return title of the menu/screen.
     */
    public String getTitle(int position) {
        return titles[position];
    }

    /**
     * Checks whether the screen at a given position is disabled or not.
     *
     * @param position given position.
     * @return <code>true</code> if screen is disabled, <code>false</code> otherwise.
     */
    public boolean isDisabled(int position) {
        // A null list means no item is disabled.
        return disabledItems != null && disabledItems.contains(position);
    }

    /**
     * Sets current position of a menu item in the screen.
     *
     * @param position position to set.
     */
    public void setSelectedPosition(int position) {
        // The adapter does not refresh itself here, so callers must call notifyDataSetChanged to
        // redraw.
        selectedPosition = position;
    }

    private static class ViewHolder {
        private FontTextView title;
        private LinearLayout container;
        private FeedBadge badge;
    }
}
