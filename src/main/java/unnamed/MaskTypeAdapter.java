package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.dreammapper.R;

import java.util.List;

/**
 * Rows of the mask type list: the type's name, without a picture. getItem gives the MaskType.
 */
public class MaskTypeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<MaskType> types;

    public MaskTypeAdapter(LayoutInflater inflater, List<MaskType> types) {
        this.inflater = inflater;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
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
        ((ImageView) view.findViewById(R.id.mask_row_image)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.mask_row_name)).setText(types.get(position).nameResId);
        return view;
    }
}
