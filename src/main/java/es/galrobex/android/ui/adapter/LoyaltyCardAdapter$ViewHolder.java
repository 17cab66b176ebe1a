package es.galrobex.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;

import android.support.v7.widget.RecyclerView;

// VIEW HOLDER

class LoyaltyCardAdapter$ViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.list_loyaltycard_layout)
    LinearLayout layout;

    @Bind(R.id.list_loyaltycard_image)
    ImageView image;

    @Bind(R.id.fragment_card_retailers_name)
    TextView name;

    @Bind(R.id.list_loyaltycard_char)
    TextView firstChar;

    /**
     * ButterKnife.bind runs the generated binder, which assigns these package-visible fields;
     * making them private would break binding.
     */
    LoyaltyCardAdapter$ViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }
}
