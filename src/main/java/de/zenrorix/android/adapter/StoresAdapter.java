/*
 * Lists stores from an ArrayList of Store, with one recycled list_store_item row per entry showing
 * title, street, zip and city, formatted distance, and large logo. getView inflates a row and
 * caches its child views in a ViewHolder, or reuses both. It then fills the row: text is set
 * through runOnUiThread, and the logo is loaded by an ImageListDownloader backed by the "logos"
 * cache directory. setStores replaces the list and redraws.
 */
package de.zenrorix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

import java.util.ArrayList;

/**
 * Adapter to show stores
 *
 */
public class StoresAdapter extends BaseAdapter
{
    
    static final String TAG                   = "StoreAdapter";
    
    private final LayoutInflater mInflater;
    
    private String mCacheDir;
    
    private final ImageListDownloader mImageDownloader = new ImageListDownloader();
    
    private ArrayList<Store> mStores;
    
    private Activity mActivity;

    public StoresAdapter(Activity activity, ArrayList<Store> stores)
    {
        mInflater = LayoutInflater.from(activity);
        
        mCacheDir = ImageCacheManager.getCacheDir(activity, "logos");
        
        mStores = stores;
        
        mActivity = activity;
    }
    
    public int getCount()
    {
        // A null list counts as empty.
        return mStores == null ? 0 : mStores.size();
    }
    
    public Object getItem(int position)
    {
        // The position itself serves as both item and id.
        return position;
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_store_item, parent, false);
            
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.street = (TextView) convertView.findViewById(R.id.street);
            holder.zipAndCity = (TextView) convertView.findViewById(R.id.zipAndCity);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            
            convertView.setTag(holder);
        }
        else
        {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Runs for new and recycled rows alike, so every field is overwritten and no value from a
        // previous store remains.
        initStoreFromViewHolder(position, holder);

        return convertView;
    }
    
	private void initStoreFromViewHolder(int position, final ViewHolder holder) {
		final Store store = mStores.get(position);
		if (mActivity != null) {
			// getView runs on the UI thread, where runOnUiThread runs the Runnable at once, so the
			// text and logo reset happen before the download call below.
			mActivity.runOnUiThread(new Runnable() {

				public void run() {
					holder.title.setText(store.getTitle());
					holder.street.setText(store.getStreet());
					// A non-empty value is written to the field; otherwise the field is cleared.
					if(store.getZipAndCity().length() > 0) {
						holder.zipAndCity.setText(store.getZipAndCity());
					} else {
						holder.zipAndCity.setText("");
					}

					

					// LocationHelper turns the store's raw distance into display text.
					String distance = LocationHelper.getPrettyDistance(store.getDistance(), mActivity);

					holder.distance.setText(distance);

					// reset ImageView
					holder.imageView.setImageBitmap(null);
				}

			});
		}
		mImageDownloader.download(store.getLargeLogoUrl(), holder.imageView, mCacheDir);
	}
    
    /**
     * Null is accepted; getCount then returns 0 and the list shows no rows.
     */
    public void setStores(Stores data) {
    	this.mStores = data;
        notifyDataSetChanged();
        
    }
    
    

	static class ViewHolder {
        TextView title;
        TextView street;
        TextView zipAndCity;
        TextView distance;
        ImageView imageView;
    }
    
}
