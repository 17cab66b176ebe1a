package unnamed;

import android.view.View;

import es.galrobex.android.ui.adapter.WelcomeFavouritesAdapter;

/**
 * Tap on a welcome favourite: the adapter's listener toggles it, and the row is bound again to
 * show its new marker.
 */
public class FavouriteClickListener implements View.OnClickListener {
    private final WelcomeFavouritesAdapter adapter;
    private final WelcomeFavouritesAdapter.ViewHolder holder;

    public FavouriteClickListener(WelcomeFavouritesAdapter adapter, WelcomeFavouritesAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        adapter.listener.onFavouriteClick(position);
        adapter.notifyItemChanged(position);
    }
}
