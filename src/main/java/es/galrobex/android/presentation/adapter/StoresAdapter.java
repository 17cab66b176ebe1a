/*
 * Lists stores as row_store rows showing the title, street, zip and city, a formatted distance and
 * the large logo. getView inflates or recycles a row and calls initStoreFromViewHolder. That
 * method posts the text updates through the activity's UI thread, then starts a Picasso logo load
 * after percent-encoding one path segment. The list is kept by reference, and setStores swaps it
 * and redraws.
 */
package es.galrobex.android.presentation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.utils.FormatterUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class StoresAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private ArrayList<Store> mStores;
    private Activity mActivity;

    public static class ViewHolder {
        public TextView title;
        public TextView street;
        public TextView zip;
        public TextView distance;
        public ImageView image;
    }

    /**
     * data may be null; getCount then reports no rows until setStores supplies a list.
     */
    public StoresAdapter(Activity activity, ArrayList<Store> data) {
        mInflater = LayoutInflater.from(activity);
        mStores = data;
        mActivity = activity;
    }

    private void initStoreFromViewHolder(int position, final ViewHolder holder){
        final Store store = mStores.get(position);
        // With no activity none of the row text is updated, though the logo load still starts.
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    holder.title.setText(store.getTitle());
                    holder.street.setText(store.getStreet());
                    // An empty zip-and-city string sets the field to blank, so a recycled row
                    // shows no leftover text.
                    if(store.getZipAndCity().length() > 0) {
                        holder.zip.setText(store.getZipAndCity());
                    } else {
                        holder.zip.setText("");
                    }
                    String distance = FormatterUtil.getPrettyDistance(store.getDistance());
                    holder.distance.setText(distance);

                    // Clearing the logo stops a recycled row from showing another store's image
                    // while the new one loads.
                    holder.image.setImageBitmap(null);
                }
            });

        String imageSource = store.getLargeLogoUrl();
        try {
            // The logo URL's second-to-last segment is URL-encoded in place. For example,
            // ".../logos/Mi Tienda/a.png" becomes ".../logos/Mi%20Tienda/a.png". replace() changes
            // every occurrence of that segment text in the URL. A URL with fewer than two segments
            // throws ArrayIndexOutOfBoundsException, and a null URL throws NullPointerException;
            // neither is covered by the catch.
            String[] urlSplitted = imageSource.split("/");
            String name = urlSplitted[urlSplitted.length-2];
            // The '+' that URLEncoder writes for a space becomes %20, the form used inside a URL
            // path. Every Java platform must support UTF-8, so the catch is not expected to run.
            String encodedName = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            String safeUrl = imageSource.replace(name, encodedName);
            Picasso.get().load(safeUrl).into(holder.image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // A successful load sets the description to "Loaded"; errors are ignored and
                    // the image stays empty.
                    holder.image.setContentDescription("Loaded");
                }

                @Override
                public void onError(Exception ex) {

                }
            });
        } catch (UnsupportedEncodingException e) {}
    }

    public int getCount() {
        if(mStores == null){
            return 0;
        } else {
            return mStores.size();
        }
    }

    /**
     * Returns the position boxed as an Integer, not the Store.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids equal positions, so they change whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_store, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.street = (TextView) convertView.findViewById(R.id.street);
            holder.zip = (TextView) convertView.findViewById(R.id.zip);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initStoreFromViewHolder(position, holder);

        return convertView;
    }

    /**
     * The Stores object must be an ArrayList<Store> for this assignment. It replaces the old list
     * by reference, and notifyDataSetChanged rebinds the visible rows.
     */
    public void setStores(Stores mStores) {
        this.mStores = mStores;
        notifyDataSetChanged();
    }
}
