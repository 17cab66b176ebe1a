/*
 * Feeds a list of FavouriteEntity objects into a RecyclerView, one row_favourite row per entry.
 * onCreateViewHolder inflates a row and gives each FavouritesViewHolder the shared click listener.
 * onBindViewHolder passes the entity at the holder's adapter position to bindViewHolder. The list
 * is stored by reference and not copied, so the caller must notify the adapter before changes to
 * it are shown.
 */
package es.galrobex.android.presentation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.FavouriteEntity;
import es.galrobex.android.presentation.ui.favourites_list.FavouritesViewHolder;

import java.util.List;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesViewHolder> {
    private static final String TAG = "TickerItemCursorAdapter";

    private List<FavouriteEntity> favouriteList;
    private FavouritesViewHolder.OnItemClickListener listener;

    public FavouritesAdapter(List<FavouriteEntity> favouriteList, FavouritesViewHolder.OnItemClickListener listener) {
        super();
        this.favouriteList = favouriteList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return favouriteList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FavouritesViewHolder viewHolder, final int position) {
        viewHolder.bindViewHolder(favouriteList.get(viewHolder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public FavouritesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false so that RecyclerView attaches the row itself, while the parent
        // still supplies the layout params for the row's root element.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_favourite, viewGroup, false);
        return new FavouritesViewHolder(v, listener);
    }
}
