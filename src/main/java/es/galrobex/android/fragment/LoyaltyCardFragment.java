/*
 * Shows the user's saved loyalty cards in a grid and opens SearchCardRetailerActivity from the add
 * button. onCreateView binds the views, starts the parallax sensor and sets up a grid whose column
 * count depends on orientation and device size. onResume reads the cards from LoyaltyCardProvider
 * and switches between the empty view and the grid, and onPause stops the parallax listening that
 * onResume started.
 */
package es.galrobex.android.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.presentation.ui.loyalty_cards.SearchCardRetailerActivity;
import es.galrobex.android.ui.adapter.LoyaltyCardAdapter;
import es.galrobex.android.views.ParallaxView;

import java.util.List;

import unnamed.GridSpacingDecoration;

/**
 * Grid of saved loyalty cards. The cards are re-read and a new adapter is set every time onResume runs.
 */
public class LoyaltyCardFragment extends Fragment {

    @Bind(R.id.cardBrochureGrid)
    RecyclerView mRecyclerView;
    @Bind(R.id.mail_empty_view)
    View mEmptyView;
    @Bind(R.id.parallaxImageView)
    ParallaxView mParallaxView;
    @Bind(R.id.loyaltyCardsFragmentRootLayout)
    FrameLayout mRootLayout;

    private List<LoyaltyCard> cards;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle iSavedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_card_grid, container, false);


        ButterKnife.bind(this, view);

        // initSensor runs once for each created view, before onResume starts listening.
        mParallaxView.initSensor();

        // The same count feeds the layout manager, the spacing decoration and, in onResume, the
        // adapter, so all three agree on the number of columns.
        int columnCount = getColumnCount();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        GridSpacingDecoration gridColumnSpacingDecoration = new GridSpacingDecoration(getActivity().getApplicationContext(), columnCount);
        mRecyclerView.addItemDecoration(gridColumnSpacingDecoration);

        return view;
    }

    @OnClick(R.id.fab)
    public void onAddCardClick() {
        Intent startIntent = SearchCardRetailerActivity.buildIntent(getActivity());
        startActivity(startIntent);
    }

    @Override
    public final void onResume() {
        super.onResume();

        mParallaxView.startListening();

        LoyaltyCardProvider lcr = new LoyaltyCardProvider(getActivity());
        // getLoyaltyCards must not return null, because isEmpty is called on the result.
        cards = lcr.getLoyaltyCards();

        LoyaltyCardAdapter cardsAdapter = new LoyaltyCardAdapter(cards, getColumnCount());
        mRecyclerView.setAdapter(cardsAdapter);

        // With no cards the empty view shows on white; otherwise the empty view is hidden and the
        // root gets the list divider colour.
        if (cards.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);

            mRootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        } else {
            mEmptyView.setVisibility(View.GONE);

            mRootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.listItemDividerColor));

        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        mParallaxView.stopListening();
    }

    private int getColumnCount() {
        // Landscape always gives 4 columns; in portrait, the isTablet resource gives 3 columns and
        // otherwise 2.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 :
                (getResources().getBoolean(R.bool.isTablet) ? 3 : 2);
    }

}
