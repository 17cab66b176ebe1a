/*
 * Lists stores as card_store cards that show the store title and its extra-large logo. getView
 * inflates or recycles a card, then calls initStoreFromViewHolder. That method sets the title
 * through the activity's UI thread and starts a Picasso load of the logo URL after
 * percent-encoding one path segment. The store list is held by reference, and setStores can swap
 * it and redraw the list.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MallStoresAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private ArrayList<Store> mStores;
    private Activity mActivity;

    public static class ViewHolder {
        public TextView title;
        public ImageView image;
    }

    public MallStoresAdapter(Activity activity, ArrayList<Store> data) {
        mInflater = LayoutInflater.from(activity);
        mStores = data;
        mActivity = activity;
    }

    private void initStoreFromViewHolder(int position, final ViewHolder holder){
        final Store store = mStores.get(position);
        // Without an activity the title is not updated, but the logo load below still runs.
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    holder.title.setText(store.getTitle());
                    // Clearing the old logo stops a recycled card from showing another store's
                    // image while the new one loads.
                    holder.image.setImageBitmap(null);
                }
            });

        String imageSource = store.getXLargeLogoUrl();

        try {
            // Only the second-to-last path segment is URL-encoded. For example, ".../logos/Mi
            // Tienda/a.png" becomes ".../logos/Mi%20Tienda/a.png", because the '+' that URLEncoder
            // writes for a space is turned into %20. replace() substitutes every occurrence of that
            // text anywhere in the URL.
            // With fewer than two segments the index is -1 and an ArrayIndexOutOfBoundsException
            // is thrown; the catch does not cover it.
            String[] urlSplitted = imageSource.split("/");
            String name = urlSplitted[urlSplitted.length-2];
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            String encodedName = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            String safeUrl = imageSource.replace(name, encodedName);
            Picasso.get().load(safeUrl).into(holder.image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // On success the content description becomes "Loaded"; load errors are ignored
                    // and the image stays empty.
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
     * Returns the position as an Integer, not the Store at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.card_store, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initStoreFromViewHolder(position, holder);

        return convertView;
    }

    /**
     * Stores must be an ArrayList<Store> type for this assignment. The new list replaces the old
     * one by reference, and notifyDataSetChanged makes the view rebind every visible card.
     */
    public void setStores(Stores mStores) {
        this.mStores = mStores;
        notifyDataSetChanged();
    }
}
