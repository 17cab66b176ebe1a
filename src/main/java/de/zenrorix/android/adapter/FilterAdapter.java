/*
 * Lists the sectors held by the Sectors singleton as filter rows, each with a name, a checkbox
 * state and a logo fetched through ImageListDownloader into the "logos" cache directory. The
 * count, the items and the rows all read the singleton's list afresh, so the adapter keeps no copy
 * and shows whatever that list holds at the next bind.
 */
package de.zenrorix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Sectors;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;
import es.galrobex.android.domain.entities.Sector;

/**
 * The sectors of the Sectors singleton with their checkboxes; every call re-reads that list.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mCacheDir;
    private final ImageListDownloader mDownloader = new ImageListDownloader();

    public FilterAdapter(Context context) {
        mContext = context;
        // Resolved once here; MallStoresAdapter uses the same "logos" cache directory.
        mCacheDir = ImageCacheManager.getCacheDir(context, "logos");
    }

    @Override
    public int getCount() {
        // Each call reads the singleton, so a change to its list shows only after
        // notifyDataSetChanged is called on this adapter.
        return Sectors.getInstance().getList().size();
    }

    @Override
    public Object getItem(int position) {
        return Sectors.getInstance().getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a reused view is fully rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_filter_item, parent, false);
        }
        // The checkbox only mirrors sector.checkbox at bind time.
        Sector sector = Sectors.getInstance().getList().get(position);
        ((TextView) convertView.findViewById(R.id.text)).setText(sector.text);
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(sector.checkbox);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // Clears a reused row's image first, so the row does not keep the previous sector's logo
        // if the download sets none.
        icon.setImageDrawable(null);
        mDownloader.download(sector.icon, icon, mCacheDir);
        return convertView;
    }
}
