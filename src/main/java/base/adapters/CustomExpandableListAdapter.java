/*
 * Backs an expandable list with two structures handed in by the caller: a list of group titles,
 * which fixes the group order, and a map from each title to its places. Every lookup goes from
 * position to title through the list, then from title to places through the map, so each title in
 * the list needs a list in the map, even an empty one. Both are kept as given rather than copied,
 * so addNearBy changes the caller's nearby list in place and then asks the view to redraw.
 */
package base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import base.miscutilities.LocAndField;

import com.eurosofttech.mycar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The grouped address lists: one group per title, its children the places in the map under that
 * title.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Key of the list that addNearBy refills; the map must already hold a list under this title,
     * or the get in addNearBy returns null and the clear throws.
     */
    private static final String NEARBY = "Nearby Locations";

    private Context mContext;
    private List<String> mTitles;
    private TreeMap<String, List<LocAndField>> mDetails;

    public CustomExpandableListAdapter(Context context, List<String> titles,
                                       TreeMap<String, List<LocAndField>> details) {
        this.mContext = context;
        this.mTitles = titles;
        this.mDetails = details;
    }

    /**
     * Puts the places found near the device into the map's "Nearby Locations" list, in place of
     * the earlier ones.
     */
    public void addNearBy(ArrayList<LocAndField> nearby) {
        // The existing list is cleared and refilled rather than replaced, so the map keeps the
        // same list object that the getters below read.
        List<LocAndField> list = mDetails.get(NEARBY);
        list.clear();
        list.addAll(nearby);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no entry in the map makes this get return null, and the size call then
        // throws.
        return mDetails.get(mTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDetails.get(mTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so a child id repeats across groups and shifts when a list
        // changes; hasStableIds answers false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is offered; a recycled view keeps its layout,
            // and only its text is set again below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.listTitle)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        }
        LocAndField item = (LocAndField) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.expandedListItem)).setText(item.getField());
        // Uses the picker's own rule, so a subaddress that is null, empty or the text "null" hides
        // the second line here too.
        NewBookingDetailsAdaptor.showSubAddress((TextView) convertView.findViewById(R.id.expandedListSubItem),
                item.getSubAddress());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
