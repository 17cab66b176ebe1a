package de.zenrorix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The countries of the country dialog: name and flag per row (SimpleAdapter binding); the big
 * style of the first-run screen shows the names in capitals.
 */
public class CountryDialogAdapter extends SimpleAdapter {

    private final boolean mIsBigStyle;
    private final int mTextId;

    public CountryDialogAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                String[] from, int[] to, boolean isBigStyle) {
        super(context, data, resource, from, to);
        mIsBigStyle = isBigStyle;
        mTextId = to[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(mTextId)).setAllCaps(mIsBigStyle);
        return view;
    }
}
