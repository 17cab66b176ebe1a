/*
 * Shows welcome favourites as grid tiles with a name, an image and a favourite icon, and passes
 * taps to an OnItemClickListener. The column count sets each tile's minimum height from the
 * parent's width. After a tap, the icon is read again from the list, so a change the listener
 * makes to that item's favourite state shows at once.
 */
package es.galrobex.android.presentation.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.jsonmodel.WelcomeFavourite;
import es.galrobex.android.presentation.listener.OnItemClickListener;

import java.util.List;

public class WelcomeFavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<WelcomeFavourite> mFavouriteList;
  /**
   * Must be above zero, because it divides the parent width in onCreateViewHolder.
   */
  private int mColumns;
  private OnItemClickListener mListener;

  public class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.layout) public ConstraintLayout layout;

    @BindView(R.id.image) public ImageView image;

    @BindView(R.id.name) public TextView name;

    @BindView(R.id.fav) public ImageView favourite;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  public WelcomeFavouritesAdapter(List<WelcomeFavourite> mBrochureList, int columns, OnItemClickListener listener) {
    this.mFavouriteList = mBrochureList;
    this.mColumns = columns;
    this.mListener = listener;
  }

  @Override public int getItemCount() {
    return mFavouriteList.size();
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
    WelcomeFavourite brochure = mFavouriteList.get(i);
    final ViewHolder viewHolder = (ViewHolder) holder;
    viewHolder.name.setText(brochure.getName());

    Picasso.get().load(brochure.getImageUrl()).into(viewHolder.image);
    viewHolder.favourite.setImageResource(mFavouriteList.get(i).getFavImageResource());

    // The position is read at click time, not at bind time, so taps stay correct after items move.
    // NO_POSITION means the holder is no longer in the adapter, and the tap is dropped.
    viewHolder.layout.setOnClickListener(v -> {
      int pos = viewHolder.getAdapterPosition();
      if (pos == RecyclerView.NO_POSITION) {
        return;
      }
      mListener.onItemClick(pos);
      viewHolder.favourite.setImageResource(mFavouriteList.get(pos).getFavImageResource());
    });
  }

  @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_welcome_favourite, parent, false);
    // A tile's minimum height is one column's width. For example, a 1080-pixel parent with 3
    // columns gives 360, while a parent that has not been measured yet gives 0.
    itemView.setMinimumHeight((int) (parent.getMeasuredWidth() / mColumns));
    return new ViewHolder(itemView);
  }

  public List<WelcomeFavourite> getList() {
    return mFavouriteList;
  }
}
