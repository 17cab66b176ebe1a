package es.galrobex.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;

import android.support.v7.widget.RecyclerView;

// VIEW HOLDER

class CardRetailerAdapter$ViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.fragment_card_retailers_image)
    ImageView image;

    @Bind(R.id.fragment_card_retailers_name)
    TextView name;

    @Bind(R.id.fragment_card_retailers_card)
    View item;

    /**
     * The generated binder writes these fields directly, so they must stay non-private.
     */
    CardRetailerAdapter$ViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }
}
