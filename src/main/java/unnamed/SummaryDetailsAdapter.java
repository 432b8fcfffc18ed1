/*
 * Binds DetailsSummaryModel items to the details list. Each row shows its item's label and value
 * and carries the item's accessibility ID as content description, so a screen reader announces the
 * whole row as one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.philips.dreammapper.R;
import com.philips.dreammapper.models.DetailsSummaryModel;

import java.util.List;

/**
 * Rows of the sleep screen's details list: each row shows a metric detail's label and value and
 * carries its accessibility ID as content description.
 */
public class SummaryDetailsAdapter extends ArrayAdapter<DetailsSummaryModel> {
    private final LayoutInflater inflater;

    public SummaryDetailsAdapter(Context context, List<DetailsSummaryModel> details) {
        // Resource 0 is passed because getView inflates summary_details_row itself, so the
        // ArrayAdapter's own view creation is never used.
        super(context, 0, details);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row still holds the texts and description of its previous item, but all three
        // are set again below, so nothing from that item carries over.
        if (view == null) {
            view = inflater.inflate(R.layout.summary_details_row, parent, false);
        }
        DetailsSummaryModel detail = getItem(position);
        ((TextView) view.findViewById(R.id.summary_details_label)).setText(detail.getLabel());
        ((TextView) view.findViewById(R.id.summary_details_value)).setText(detail.getValue());
        view.setContentDescription(detail.getAccessibilityID());
        return view;
    }
}
