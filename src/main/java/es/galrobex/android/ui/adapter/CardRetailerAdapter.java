/*
 * Supplies a RecyclerView with card retailers. Each row inflates list_item_card_retailer, shows
 * the retailer's name, loads its image with Picasso and gets a click listener built from this
 * adapter and the retailer's id, name and image URL. The list, activity and source string are set
 * once in the constructor; the last two are public, so any code holding the adapter can read them.
 */
package es.galrobex.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.CardRetailer;

import java.util.List;

import unnamed.BaseActivity;
import unnamed.RetailerClickListener;

public final class CardRetailerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount reads its size each time, so the caller's later
     * changes to the list show once the adapter is notified.
     */
    private List<CardRetailer> retailers;
    public BaseActivity listener;
    public String source;

    public CardRetailerAdapter(BaseActivity listener, String source, List<CardRetailer> retailers) {
        this.listener = listener;
        this.source = source;
        this.retailers = retailers;
    }

    @Override
    public final int getItemCount() {
        return retailers.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_card_retailer, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder hldr = (ViewHolder) holder;

        String retailerId = retailers.get(position).getId();
        String name = retailers.get(position).getName();
        String imageUrl = retailers.get(position).getImageUrl();

        hldr.name.setText(name);

        Picasso.get()
                .load(imageUrl)
                .into(hldr.image, null);

        // A new listener is set on every bind, so a recycled row never keeps the previous
        // retailer's click target.
        hldr.item.setOnClickListener(new RetailerClickListener(this, retailerId, name, imageUrl));
    }

    // VIEW HOLDER

    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.fragment_card_retailers_image)
        ImageView image;

        @Bind(R.id.fragment_card_retailers_name)
        TextView name;

        @Bind(R.id.fragment_card_retailers_card)
        View item;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
