/*
 * Binds each brochure of a Brochures list into a card inflated from the given layout, loads its
 * preview with Picasso, and reports taps to the listener with the card's current position.
 * setBrochures and clear swap the list and redraw every card.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Brochures;

/** The old brochure grid's cards, one per brochure of the loaded list; a tap goes to the listener. */
public class BrochureGridAdapter extends RecyclerView.Adapter<BrochureViewHolder> {
    private final OnBrochureClickListener listener;
    private final int layout;
    private Brochures brochures;

    public BrochureGridAdapter(Context context, OnBrochureClickListener listener, int layout, Brochures brochures,
            boolean showRetailer) {
        this.listener = listener;
        this.layout = layout;
        this.brochures = brochures;
    }

    public void setBrochures(Brochures brochures) {
        this.brochures = brochures;
        notifyDataSetChanged();
    }

    public void clear() {
        brochures = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound after clear.
        return brochures != null ? brochures.size() : 0;
    }

    @Override
    public BrochureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because RecyclerView adds the view itself. The parent is passed only
        // for layout params.
        return new BrochureViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BrochureViewHolder holder, int position) {
        Brochure brochure = brochures.valueAt(position);
        holder.retailerText.setText(brochure.getRetailerName());
        holder.titleText.setText(brochure.getTitle());
        String preview = brochure.getBrochurePreviewImage();
        if (!TextUtils.isEmpty(preview)) {
            Picasso.get().load(preview).into(holder.previewImage);
        } else {
            // A recycled card may still have a load pending for an earlier brochure. Cancelling it
            // keeps that image from landing here, and the image is then cleared.
            Picasso.get().cancelRequest(holder.previewImage);
            holder.previewImage.setImageDrawable(null);
        }
        // Each bind replaces the listener of the recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects changes since binding. It is
                // RecyclerView.NO_POSITION (-1) if the item was removed.
                listener.onBrochureClick(v, holder.getAdapterPosition());
            }
        });
    }
}
