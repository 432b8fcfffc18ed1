package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.philips.dreammapper.fragment.FeedsFragment;

import java.util.List;

/**
 * Rows of the feed list: each message's title over its text. getItem gives the FeedItem; taps are
 * handled by the feed screen's list.
 */
public class FeedAdapter extends ArrayAdapter<FeedItem> {
    private final LayoutInflater inflater;

    public FeedAdapter(List<FeedItem> items, LayoutInflater inflater, FeedsFragment feedsFragment) {
        // Resource id 0 is fine because getView inflates the two-line layout itself.
        super(inflater.getContext(), 0, items);
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are recycled; both texts are set on every call, so no stale message shows.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        FeedItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getText());
        return view;
    }
}
