package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.dreammapper.R;

import java.util.List;

/**
 * Rows of the mask model list: each model's picture and name, in the order of the given list, so
 * a position indexes that list. getItem gives the Mask.
 */
public class MaskModelAdapter extends BaseAdapter {
    private final List<Mask> masks;
    private final LayoutInflater inflater;
    private final Context context;

    public MaskModelAdapter(List<Mask> masks, LayoutInflater inflater, Context context) {
        this.masks = masks;
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getCount() {
        return masks.size();
    }

    @Override
    public Object getItem(int position) {
        return masks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.mask_row, parent, false);
        }
        Mask mask = masks.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.mask_row_image);
        image.setVisibility(View.VISIBLE);
        image.setImageResource(mask.imageResId);
        ((TextView) view.findViewById(R.id.mask_row_name)).setText(context.getString(mask.nameResId));
        return view;
    }
}
