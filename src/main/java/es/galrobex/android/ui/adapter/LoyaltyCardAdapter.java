/*
 * Shows loyalty cards in a grid. Each row is made at least one column-width tall, and binding
 * shows the name, then either loads the card's image URL with Picasso or draws a coloured
 * placeholder with the name's first letter. The image URL field takes three forms: empty, a single
 * character read as a placeholder index, or a longer string loaded as a URL. When it is empty, a
 * random index is picked, written into the card and saved through LoyaltyCardProvider, so later
 * binds reuse the same colour.
 */
package es.galrobex.android.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.presentation.utils.LoyaltyCardUtil;

import java.util.List;

import unnamed.LoyaltyCardClickListener;

public final class LoyaltyCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LoyaltyCard> cards;
    /**
     * Number of grid columns; it must not be zero, because onCreateViewHolder divides by it.
     */
    private int columnCount;

    public LoyaltyCardAdapter(List<LoyaltyCard> cards, int columnCount) {
        this.cards = cards;
        this.columnCount = columnCount;
    }

    @Override
    public final int getItemCount() {
        return cards.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_loyalty_card, parent, false);
        // Keeps cells roughly square: a parent 1080 px wide with 3 columns gives a minimum height
        // of 360 px. If the parent has not been measured yet, its width is 0 and no minimum
        // applies.
        v.setMinimumHeight(parent.getMeasuredWidth() / columnCount);
        return new ViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoyaltyCard card = cards.get(position);
        ViewHolder hldr = (ViewHolder) holder;

        String imageUrl = card.getImageUrl();
        hldr.name.setText(card.getName());

        ImageView image = hldr.image;
        TextView firstChar = hldr.firstChar;
        // A recycled holder may still show the previous card, so any pending Picasso load is
        // cancelled and the bitmap, background and letter are cleared before the new content is
        // set.
        Picasso.get().cancelRequest(image);
        image.setImageBitmap(null);
        // setBackground exists only from API 16 (Jelly Bean); older devices take the
        // setBackgroundDrawable branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            image.setBackground(null);
        } else {
            image.setBackgroundDrawable(null);
        }
        firstChar.setText(null);
        Context c = hldr.image.getContext();
        if (!TextUtils.isEmpty(imageUrl)) {
            // One character means a stored index: "7" is parsed back to 7. Only a single digit can
            // take this path, since any other single character makes parseInt throw, and an index
            // of 10 saved as "10" would later be loaded as a URL.
            if (imageUrl.length() > 1) {
                // IMAGE URL
                Picasso.get()
                        .load(imageUrl)
                        .into(hldr.image, null);
            } else {
                // PLACEHOLDER ID
                bindPlaceholder(hldr, card, LoyaltyCardUtil.getRandomColor(Integer.parseInt(imageUrl)));
            }
        } else {
            // GENERATE PLACEHOLDER
            int index = LoyaltyCardUtil.getRandom();
            int placeholderRes = LoyaltyCardUtil.getRandomColor(index);
            bindPlaceholder(hldr, card, placeholderRes);
            // This changes the card object held in the list, so rebinding this position takes the
            // index branch without rereading the database.
            card.setImageUrl(Integer.toString(index));
            new LoyaltyCardProvider(c).updateLoyaltyCard(card); // SAVE RANDOM IMAGE SO IT IS NOT GENERATED AGAIN
        }

        // The listener is replaced on every bind, so a recycled row always opens its current card.
        hldr.layout.setOnClickListener(new LoyaltyCardClickListener(this, c, card));
    }

    /**
     * Shows the name's first letter over the placeholderRes drawable set as the image background;
     * the name must be at least one character long, or substring throws.
     */
    private static void bindPlaceholder(ViewHolder holder, LoyaltyCard card, int placeholderRes) {
        Context c = holder.image.getContext();
        String firstChar = card.getName().substring(0, 1);

        holder.firstChar.setText(firstChar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.image.setBackground(
                    ContextCompat.getDrawable(c, placeholderRes)
            );
        } else {
            holder.image.setBackgroundDrawable(
                    ContextCompat.getDrawable(c, placeholderRes)
            );
        }
    }

    // VIEW HOLDER

    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.list_loyaltycard_layout)
        LinearLayout layout;

        @Bind(R.id.list_loyaltycard_image)
        ImageView image;

        @Bind(R.id.fragment_card_retailers_name)
        TextView name;

        @Bind(R.id.list_loyaltycard_char)
        TextView firstChar;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
