/*
 * Shows MaskType values in a list view. It reuses the mask_row layout of the model list but hides
 * the picture, so each row shows only the type's localized name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.dreammapper.R;

import java.util.List;

/**
 * Rows of the mask type list: the type's name, without a picture. getItem gives the MaskType.
 */
public class MaskTypeAdapter extends ArrayAdapter<MaskType> {
    private final LayoutInflater inflater;

    public MaskTypeAdapter(LayoutInflater inflater, List<MaskType> types) {
        // Resource 0 is enough here because getView inflates every row itself.
        super(inflater.getContext(), 0, types);
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps its earlier state, so the picture is hidden and the name set on
        // every call, not only when the row is first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.mask_row, parent, false);
        }
        ((ImageView) view.findViewById(R.id.mask_row_image)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.mask_row_name)).setText(getItem(position).nameResId);
        return view;
    }
}
