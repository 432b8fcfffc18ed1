/*
 * Shows a list of Country objects in a list view, one display name per platform single-choice row,
 * reusing the rows the list hands back.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists countries by their display names, one single-choice row each.
 */
public class CountryAdapter extends ArrayAdapter<Country> {
    private final LayoutInflater inflater;

    public CountryAdapter(List<Country> countries, LayoutInflater inflater) {
        // Layout id 0 is enough here because getView inflates every row itself and the base class
        // only keeps the list.
        super(inflater.getContext(), 0, countries);
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return row;
    }
}
