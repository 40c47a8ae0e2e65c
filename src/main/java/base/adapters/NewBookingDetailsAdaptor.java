package base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.miscutilities.LocAndField;

import com.eurosofttech.mycar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's address rows, each with the given icon, the address and its subaddress if any.
 */
public class NewBookingDetailsAdaptor extends ArrayAdapter<LocAndField> {
    private int mIconRes;

    public NewBookingDetailsAdaptor(Context context, List<LocAndField> objects, int iconRes) {
        // Copied, because the picker clears and refills the adapter.
        super(context, R.layout.new_booking_detail_item, new ArrayList<LocAndField>(objects));
        this.mIconRes = iconRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused, so every field below is set on each bind.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.new_booking_detail_item, parent, false);
        }
        LocAndField item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.imgIcon)).setImageResource(mIconRes);
        ((TextView) convertView.findViewById(R.id.txtField)).setText(item.getField());
        // The subaddress is hidden or shown on each bind, so a reused row does not keep the last
        // item's state.
        showSubAddress((TextView) convertView.findViewById(R.id.txtSubAddress), item.getSubAddress());
        return convertView;
    }

    /** A subaddress of null, empty or the text "null" is left off, as the picker does. */
    static void showSubAddress(TextView view, String sub) {
        // "null" matches only in lower case; "NULL" would be shown. GONE rather than INVISIBLE, so
        // the row shrinks.
        if (sub == null || sub.equals("") || sub.equals("null")) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(sub);
            // Set again because a reused row may have been hidden for an earlier item.
            view.setVisibility(View.VISIBLE);
        }
    }
}
