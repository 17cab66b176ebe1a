/*
 * Lists loyalty-card retailers; tapping one starts a new card for that retailer in the code reader
 * and closes this screen. Each row shows the retailer's name and, when it has one, a logo loaded
 * by Picasso. The query given at construction only decides which analytics event a tap sends.
 */
package es.galrobex.android.presentation.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.CardRetailer;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.navigation.Navigator;

import java.util.List;

public class CardRetailerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CardRetailer> mCardRetailerList;
    /**
     * Search text the list came from; null or empty means the plain retailer list.
     */
    private String mQuery;
    private AppCompatActivity mActivity;

    public CardRetailerAdapter(AppCompatActivity activity, String query,
            List<CardRetailer> cardRetailerList) {
        mActivity = activity;
        mQuery = query;
        mCardRetailerList = cardRetailerList;
    }

    /**
     * Empties the caller's own list, since the constructor keeps that reference rather than a
     * copy.
     */
    public void clear() {
        mCardRetailerList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mCardRetailerList != null ? mCardRetailerList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_card_retailer, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder castHolder = (ViewHolder) holder;
        final String id = mCardRetailerList.get(position).getId();
        final String name = mCardRetailerList.get(position).getName();
        final String imageUrl = mCardRetailerList.get(position).getImageUrl();
        castHolder.name.setText(name);
        // Recycled rows may still hold an earlier logo or a pending load, so with no URL the
        // request is cancelled and the image cleared.
        if (imageUrl != null) {
            Picasso.get()
                    .load(imageUrl)
                    .into(castHolder.image);
        } else {
            Picasso.get().cancelRequest(castHolder.image);
            castHolder.image.setImageDrawable(null);
        }

        // id, name and imageUrl are captured as finals for the listener, and each bind replaces
        // the previous listener.
        castHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty query marks the tap as coming from search.
                if (!TextUtils.isEmpty(mQuery)) {
                    Event.sendFirebase(mActivity, "card_create_search_retailer");
                } else {
                    Event.sendFirebase(mActivity, "card_create_retailer_list");
                }
                // The new card carries only the retailer id, name and logo URL into the code
                // reader.
                LoyaltyCard card = new LoyaltyCard();
                card.setRetailerId(id);
                card.setName(name);
                card.setImageUrl(imageUrl);
                // Open card scanner
                Navigator.openCodeReaderScreen(mActivity, card);
                // Finishing removes this screen from the back stack, so leaving the reader does
                // not return here.
                mActivity.finish();
            }
        });
    }

    /**
     * Fields are public so the binding class can assign them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name) public TextView name;
        @BindView(R.id.logo) public ImageView image;
        @BindView(R.id.item) public View item;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
