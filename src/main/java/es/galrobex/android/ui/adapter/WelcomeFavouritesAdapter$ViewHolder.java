package es.galrobex.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;

// VIEW HOLDER

public class WelcomeFavouritesAdapter$ViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.list_loyaltycard_layout)
    LinearLayout layout;

    @Bind(R.id.list_loyaltycard_image)
    ImageView image;

    @Bind(R.id.fragment_card_retailers_name)
    TextView name;

    @Bind(R.id.list_welcome_favourites_favourite)
    public ImageView favourite;

    /**
     * The generated binder assigns these fields, so none may be private. Only favourite is also
     * reachable outside the package.
     */
    WelcomeFavouritesAdapter$ViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }
}
