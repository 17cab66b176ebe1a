/*
 * Binds a Stores collection to list_store_item rows: title, street, zip and city, a distance text
 * from the store, and its large logo downloaded into the "logos" cache directory. The collection
 * can be replaced through setStores, which redraws the list. While the collection is null, the
 * list is empty.
 */
package de.zenrorix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

/**
 * The stores of a mall (list_store_item rows: logo, name, street, zip and city, distance).
 */
public class MallStoresAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mCacheDir;
    private final ImageListDownloader mDownloader = new ImageListDownloader();
    /**
     * Not final, because setStores replaces it.
     */
    private Stores mStores;

    public MallStoresAdapter(Context context, Stores stores) {
        mContext = context;
        mStores = stores;
        mCacheDir = ImageCacheManager.getCacheDir(context, "logos");
    }

    public void setStores(Stores stores) {
        mStores = stores;
        // Makes the attached list ask again for the count and the rows of the new collection.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null collection counts as empty, so the list can be attached before any data arrives.
        return mStores == null ? 0 : mStores.size();
    }

    @Override
    public Object getItem(int position) {
        return mStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reused views are rebound in full: every text field is overwritten for the new
            // position.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_store_item, parent, false);
        }
        Store store = mStores.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(store.getTitle());
        ((TextView) convertView.findViewById(R.id.street)).setText(store.getStreet());
        ((TextView) convertView.findViewById(R.id.zipAndCity)).setText(store.getZipAndCity());
        ((TextView) convertView.findViewById(R.id.distance)).setText(store.getPrettyDistance(mContext));
        // The logo goes through the shared downloader into the cache directory resolved in the
        // constructor.
        mDownloader.download(store.getLargeLogoUrl(), (ImageView) convertView.findViewById(R.id.image), mCacheDir);
        return convertView;
    }
}
