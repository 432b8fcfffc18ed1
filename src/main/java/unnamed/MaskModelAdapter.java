package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.dreammapper.R;

import java.util.List;

/**
 * Rows of the mask model list: each model's picture and name, in the order of the given list, so
 * a position indexes that list. getItem gives the Mask.
 */
public class MaskModelAdapter extends ArrayAdapter<Mask> {
    private final LayoutInflater inflater;

    public MaskModelAdapter(List<Mask> masks, LayoutInflater inflater, Context context) {
        // Resource id 0, because getView inflates mask_row itself.
        super(context, 0, masks);
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.mask_row, parent, false);
        }
        Mask mask = getItem(position);
        ImageView image = (ImageView) view.findViewById(R.id.mask_row_image);
        // A recycled row may have had its picture hidden, since MaskTypeAdapter hides it on the
        // same layout. So it is made visible every time.
        image.setVisibility(View.VISIBLE);
        image.setImageResource(mask.imageResId);
        ((TextView) view.findViewById(R.id.mask_row_name)).setText(getContext().getString(mask.nameResId));
        return view;
    }
}
