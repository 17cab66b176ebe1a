/*
 * Shows WelcomeFavourite items in a grid whose rows are at least one column-width tall. Each row
 * shows the item's name, loads its image with Picasso and sets the favourite icon from the item's
 * own drawable resource. Clicks on the row go to a FavouriteClickListener that receives the
 * adapter and the holder; the list, the FavouriteListener and the holder's favourite icon are
 * public, so code holding those objects can reach them.
 */
package es.galrobex.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;

import es.galrobex.android.jsonmodel.WelcomeFavourite;

import java.util.List;

import unnamed.FavouriteClickListener;
import unnamed.FavouriteListener;

public final class WelcomeFavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<WelcomeFavourite> favourites;
    public FavouriteListener listener;
    /**
     * Number of grid columns; it must not be zero, because onCreateViewHolder divides by it.
     */
    private int columnCount;

    public WelcomeFavouritesAdapter(List<WelcomeFavourite> favourites, int columnCount, FavouriteListener l) {
        this.favourites = favourites;
        this.columnCount = columnCount;
        this.listener = l;
    }

    @Override
    public final int getItemCount() {
        return favourites.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_welcome_favourites, parent, false);
        // For example, a 900 px wide parent with 3 columns gives each row a minimum height of 300
        // px; before the parent is measured, the width is 0 and no minimum applies.
        v.setMinimumHeight(parent.getMeasuredWidth() / columnCount);
        return new ViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WelcomeFavourite fav = favourites.get(position);
        ViewHolder hldr = (ViewHolder) holder;

        hldr.name.setText(fav.getName());

        Picasso
                .get()
                .load(fav.getImageUrl())
                .into(hldr.image, null);

        // This reads the same list element as fav, so the icon always matches the name and image
        // shown in the row.
        hldr.favourite.setImageResource(favourites.get(position).getFavImageResource());

        // The holder itself is passed rather than a position captured now, and a new listener
        // replaces the old one on every bind.
        hldr.layout.setOnClickListener(new FavouriteClickListener(this, hldr));
    }

    // VIEW HOLDER

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.list_loyaltycard_layout)
        LinearLayout layout;

        @Bind(R.id.list_loyaltycard_image)
        ImageView image;

        @Bind(R.id.fragment_card_retailers_name)
        TextView name;

        @Bind(R.id.list_welcome_favourites_favourite)
        public ImageView favourite;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
