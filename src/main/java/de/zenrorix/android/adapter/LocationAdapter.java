/*
 * Shows each saved UserLocation's address line in a one-line row, followed by a last row with the
 * text that starts a new location search. The list is held by reference, so its owner can add or
 * clear entries and then call notifyDataSetChanged.
 */
package de.zenrorix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.UserLocation;

import java.util.ArrayList;

/**
 * The saved locations, then one more row that starts a location search (its position is the list's
 * size).
 */
public class LocationAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<UserLocation> mLocations;

    public LocationAdapter(Context context, ArrayList<UserLocation> locations) {
        mContext = context;
        mLocations = locations;
    }

    @Override
    public int getCount() {
        // The extra row is the search row. With 2 saved locations the count is 3 and position 2 is
        // that row; with none, only the search row shows.
        return mLocations.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The search row has no item.
        return position < mLocations.size() ? mLocations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        // This uses the same split as getItem: positions below the size are saved locations.
        if (position < mLocations.size()) {
            text.setText(mLocations.get(position).getAddressLine());
        } else {
            text.setText(R.string.location_search_new);
        }
        return convertView;
    }
}
