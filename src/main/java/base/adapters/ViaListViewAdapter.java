/*
 * Keeps a journey's via addresses in the ArrayAdapter's own list and draws one row per via, each
 * with a remove button. Changes made through addAddress or a row's remove button reach the single
 * notifier set by setNotifier; items added or removed with the plain ArrayAdapter methods do not.
 * With no notifier set, the list still changes but nothing is told.
 */
package base.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import base.miscutilities.AddressModel;

import com.eurosofttech.mycar.R;

/**
 * The via points of a journey. Each row shows the via and a remove button; adding a via with
 * addAddress or removing a row tells the notifier.
 */
public class ViaListViewAdapter extends ArrayAdapter<AddressModel> {

    public interface OnListChangeNotifier {
        void onListChanged();
    }

    private OnListChangeNotifier mNotifier;

    public ViaListViewAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * The full address text: the address lines joined with ", ".
     */
    public static String getAddressAsString(Address address) {
        StringBuilder text = new StringBuilder();
        // getMaxAddressLineIndex is -1 for an address with no lines, so the loop never runs and
        // the text is empty; the lines "1 High St" and "London" give "1 High St, London".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }

    public void setNotifier(OnListChangeNotifier notifier) {
        mNotifier = notifier;
    }

    public void addAddress(AddressModel model) {
        add(model);
        notifyListChanged();
    }

    private void notifyListChanged() {
        if (mNotifier != null) {
            mNotifier.onListChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.via_list_item, parent, false);
        }
        final AddressModel via = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtVia)).setText(via.toString());
        // The listener is set on every call because a recycled row arrives carrying the listener
        // of an earlier item; each new listener captures the via at this position.
        convertView.findViewById(R.id.btnRemoveVia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayAdapter.remove drops the first item equal to via and redraws the list; only
                // then is the notifier told.
                remove(via);
                notifyListChanged();
            }
        });
        return convertView;
    }
}
