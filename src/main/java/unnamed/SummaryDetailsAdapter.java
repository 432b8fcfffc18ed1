package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.dreammapper.R;
import com.philips.dreammapper.models.DetailsSummaryModel;

import java.util.List;

/**
 * Rows of the sleep screen's details list: each row shows a metric detail's label and value and
 * carries its accessibility ID as content description.
 */
public class SummaryDetailsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<DetailsSummaryModel> details;

    public SummaryDetailsAdapter(Context context, List<DetailsSummaryModel> details) {
        this.inflater = LayoutInflater.from(context);
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.summary_details_row, parent, false);
        }
        DetailsSummaryModel detail = details.get(position);
        ((TextView) view.findViewById(R.id.summary_details_label)).setText(detail.getLabel());
        ((TextView) view.findViewById(R.id.summary_details_value)).setText(detail.getValue());
        view.setContentDescription(detail.getAccessibilityID());
        return view;
    }
}
