/*
 * Spinner adapter that shows a header string in place of the first item until the drop-down list
 * is first opened. It formats the closed spinner's text with a Wi-Fi configuration template chosen
 * by mode. The constructor swaps the header into element zero and remembers the real item, and the
 * first getDropDownView call swaps it back for good. Both row builders read the shared items array
 * by position.
 */
package com.philips.dreammapper.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.philips.dreammapper.R;

public class HeaderSpinnerAdapter extends ArrayAdapter<String> {

    private boolean ssidMode;
    private Context context;
    /**
     * This is the same array passed to the superclass, so replacing items[0] also changes the
     * adapter's own data and the caller's array.
     */
    private String[] items;
    /**
     * True until the first drop-down row is built; the array must hold at least one element for
     * the swap to work.
     */
    private boolean pendingReset;
    private String originalFirstItem;

    public HeaderSpinnerAdapter(boolean mode, Context ctx, int resource, String[] objects, String firstItem) {
        super(ctx, resource, objects);
        this.ssidMode = mode;
        this.context = ctx;
        this.items = objects;
        pendingReset = true;

        setFirstItem(firstItem);
    }


    private void setFirstItem(String item) {
        // Save the original first item to be restored later
        originalFirstItem = items[0];

        // Switch out the first item with the header item to be shown
        items[0] = item;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // After this runs once, position zero shows the original item in both the drop-down and
        // the closed spinner.
        if(pendingReset) {
            items[0] = originalFirstItem;
            pendingReset = false;
        }

        return getDropdownRow(position, parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        notifyDataSetChanged();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_title_row, parent, false);

        TextView textView = (TextView) row.findViewById(R.id.spinner_header_tv);
        String tvString = items[position];

        // In SSID mode the "other" entry uses the SSID label template and every other entry uses
        // the network type template; otherwise the security type template is used.
        if(ssidMode) {

            if(tvString.equalsIgnoreCase(context.getResources().getString(R.string.SCREEN_WIFI_CONFIGURATION_NETWORK_NAME_OTHER))) {
                String str = context.getResources().getString(R.string.SCREEN_WIFI_CONFIGURATION_SSID_LABEL, tvString);
                textView.setText(str);
            }
            else {
                String str = context.getResources().getString(R.string.SCREEN_WIFI_CONFIGURATION_NETWORK_TYPE, tvString);
                textView.setText(str);
            }
        }
        else {
            String str = context.getResources().getString(R.string.SCREEN_WIFI_CONFIGURATION_SECURITY_TYPE, tvString);
            textView.setText(str);
        }

        return row;
    }

    private View getDropdownRow(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.dropdown_spinner_row, parent, false);

        TextView textView = row.findViewById(R.id.tremps_spinner_text);
        textView.setText(items[position]);
        
        return row;
    }
}
