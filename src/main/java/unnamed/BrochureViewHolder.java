package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.galrobex.android.R;

/** One brochure card of the old brochure grid: its page preview, retailer name and title. */
public class BrochureViewHolder extends RecyclerView.ViewHolder {
    public final ImageView previewImage;
    public final TextView retailerText;
    public final TextView titleText;

    public BrochureViewHolder(View view) {
        super(view);
        previewImage = (ImageView) view.findViewById(R.id.grid_brochure_item_logo);
        retailerText = (TextView) view.findViewById(R.id.grid_brochure_item_retailer);
        titleText = (TextView) view.findViewById(R.id.grid_brochure_item_title);
    }
}
