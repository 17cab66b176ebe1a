/*
 * Shows a grid of suggested favourites during onboarding and lets the user pick some before moving
 * on to the home screen. onCreate sets up a staggered grid and requests the list. The activity is
 * itself the Retrofit callback, so onResponse and onFailure switch between the filled list and an
 * empty state that offers a reload. Tapping an item toggles that favourite, saves it in a
 * background task and updates a running count that decides whether the continue button shows.
 */
package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UrlBuilder;
import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.jsonmodel.WelcomeFavourite;
import es.galrobex.android.ui.adapter.WelcomeFavouritesAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.BaseActivity;
import unnamed.FavouriteListener;
import unnamed.GridSpacingDecoration;
import unnamed.SaveFavouriteTask;

public class WelcomeFavouritesActivity extends BaseActivity implements FavouriteListener, Callback<List<WelcomeFavourite>> {

    @Bind(R.id.text)
    TextView mText;
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.button)
    TextView mButton;
    @Bind(R.id.reloadButton)
    Button mReloadButton;
    @Bind(R.id.shadowTop)
    View mShadow;

    /**
     * Net number of favourites added on this screen. It rises and falls with each toggle and
     * starts at zero on each creation.
     */
    private int favouriteCount = 0;
    /**
     * Created on the first non-empty response and kept for any later ones.
     */
    private WelcomeFavouritesAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, WelcomeFavouritesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_welcome_favourites);
        ButterKnife.bind(this);

        // Unlike the presentation events in WelcomeActivity, this event is sent on every creation.
        Event.sendInternal(this, "tutorial_enter_favourites", "tutorial");

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The same span count sizes the grid, the spacing decoration and later the adapter.
        int spans = getSpanCount();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spans, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(getApplicationContext(), spans));

        loadFavourites();
    }

    /**
     * Landscape gives 4 columns, portrait tablets 3, and everything else 2. Landscape is checked
     * first, so a landscape tablet gets 4. Both this and the portrait lock read R.bool.isTablet.
     */
    private int getSpanCount() {
        int spanCount = 2;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 4;
        } else {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            if (isTablet) {
                spanCount = 3;
            }
        }

        return spanCount;
    }

    private void loadFavourites() {
        try {
            UrlBuilder apiRetailerUrlBuilder = new UrlBuilder(getApplicationContext(), "topRetailers");
            // A NoSuchKeyException from building the URL is swallowed, so no request is made and
            // neither the list nor the empty state is shown.
            Call<List<WelcomeFavourite>> call = ApiClient.getApi().getWelcomeFavourites(apiRetailerUrlBuilder.buildUrl("device=android"));
            call.enqueue(this);
        } catch (NoSuchKeyException e) { }
    }

    @Override
    public void onResponse(Call<List<WelcomeFavourite>> call, Response<List<WelcomeFavourite>> response) {
        // A null response leaves the screen unchanged.
        if (response != null) {
            List<WelcomeFavourite> lists = response.body();

            if (lists != null && !lists.isEmpty()) {
                setEmptyState(false);

                // When the adapter already exists it keeps its original list, and the new body is
                // not passed in.
                if (adapter == null) {
                    adapter = new WelcomeFavouritesAdapter(lists, getSpanCount(), this);
                }
                mRecyclerView.setAdapter(adapter);

                mShadow.setVisibility(View.VISIBLE);
            } else {
                setEmptyState(true);
            }
        }
    }

    @Override
    public void onFailure(Call<List<WelcomeFavourite>> call, Throwable t) {
        // A network or parsing failure shows the empty state, which offers a reload.
        setEmptyState(true);
    }

    /**
     * The empty state shows both the reload and continue buttons, so the user can retry or move on
     * without favourites. The filled state hides both with GONE, and the continue button comes
     * back through onFavouriteClick.
     */
    private void setEmptyState(boolean showEmpty) {
        if(showEmpty) {
            mText.setText(getString(R.string.start_welcome_empty));
            mReloadButton.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);

            //Hide top shadow
            mShadow.setVisibility(View.GONE);
        } else {
            mText.setText(getString(R.string.start_welcome_top_3));
            mReloadButton.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);

            //Show top shadow
            mShadow.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.button)
    public void onButtonClick() {
        Event.sendInternal(this, "tutorial_end", "tutorial");
        // The ONBOARDING_SHOWN flag is written to main_prefs, not to the pref_onboarding file used
        // by the welcome screen. This activity is not finished after HomeActivity starts.
        SharedPreferences.Editor editor = getSharedPreferences("main_prefs", MODE_PRIVATE).edit();
        editor.putBoolean(ConfigurationUtil.ONBOARDING_SHOWN, true);
        editor.apply();
        startActivity(HomeActivity.createIntent(getApplicationContext()));
    }

    @OnClick(R.id.reloadButton)
    public void onReloadClick() {
        // The reload button is hidden first and reappears only if the next attempt ends in the
        // empty state.
        mReloadButton.setVisibility(View.GONE);
        loadFavourites();
    }

    @Override
    public final void onFavouriteClick(int position) {
        // position indexes the adapter's favourites list, which exists only after a non-empty
        // response. The save task starts before changeState, and the new state then decides which
        // event is sent and which way the count moves.
        WelcomeFavourite favourite = adapter.favourites.get(position);
        SaveFavouriteTask task = new SaveFavouriteTask(getApplicationContext(), favourite.getName());
        task.execute();
        favourite.changeState();

        if(favourite.isAdded()) {
            Event.sendInternal(this, "tutorial_favourite_added", "tutorial");
            favouriteCount++;
        } else {
            Event.sendInternal(this, "tutorial_favourite_removed", "tutorial");
            favouriteCount--;
        }

        // INVISIBLE keeps the button's space in the layout. For example, adding two favourites and
        // removing one leaves a count of 1, so the button shows, and removing the last one hides
        // it.
        int buttonVisibility = View.INVISIBLE;
        if(favouriteCount > 0) {
            buttonVisibility = View.VISIBLE;
        }

        mButton.setVisibility(buttonVisibility);
    }
}
