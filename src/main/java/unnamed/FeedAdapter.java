package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.dreammapper.fragment.FeedsFragment;

import java.util.List;

/**
 * Rows of the feed list: each message's title over its text. getItem gives the FeedItem; taps are
 * handled by the feed screen's list.
 */
public class FeedAdapter extends BaseAdapter {
    private final List<FeedItem> items;
    private final LayoutInflater inflater;

    public FeedAdapter(List<FeedItem> items, LayoutInflater inflater, FeedsFragment feedsFragment) {
        this.items = items;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        FeedItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getText());
        return view;
    }
}
