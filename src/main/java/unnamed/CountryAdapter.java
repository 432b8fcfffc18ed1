package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists countries by their display names, one single-choice row each.
 */
public class CountryAdapter extends BaseAdapter {
    private final List<Country> countries;
    private final LayoutInflater inflater;

    public CountryAdapter(List<Country> countries, LayoutInflater inflater) {
        this.countries = countries;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
