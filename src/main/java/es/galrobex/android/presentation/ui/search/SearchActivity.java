/*
 * Hosts one search fragment that fills the activity's content area and passes it the query, search
 * type and object id read from the launching intent. intentHandler fills those fields when the
 * activity is created and on every new intent. The fragment reports later searches back through
 * startSearchIntent, which replaces the shown fragment and puts the old one on the back stack.
 * Leaving by back or up tracks a refusal event and brings the home screen forward.
 */
package es.galrobex.android.presentation.ui.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import es.galrobex.android.data.persistence.db.provider.SearchProvider;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.presentation.ui.base.BaseModalActivity;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.PollManager;

public class SearchActivity extends BaseModalActivity implements SearchFragment.ProductSearchListener {

    /**
     * Put only when true, so an absent extra means the launch did not come from the campaign.
     */
    public static final String EXTRA_FROM_INSTALL_CAMPAIGN = "InstallCampaign";
    private String mQuery;
    private String mSearchType;
    private Integer mSearchObjectId;
    /**
     * No method here changes it, so every fragment created in this class receives false.
     */
    private boolean mOpenFirstBrochure = false;

    public static Intent buildIntent(Context context, boolean fromInstallCampaign) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (fromInstallCampaign) {
            intent.putExtra(EXTRA_FROM_INSTALL_CAMPAIGN, true);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentHandler(getIntent());

        // Only add the search fragment if none is attached yet (e.g. not restored after recreation)
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(android.R.id.content) == null) {
            // True only on a fresh start; after a recreation with saved state the fragment is told
            // this is not the first search.
            boolean firstSearch = (savedInstanceState == null);
            SearchFragment searchFragment = SearchFragment.newInstance(mQuery, mSearchType, mSearchObjectId, mOpenFirstBrochure, firstSearch);
            // commitAllowingStateLoss lets the add go through even after state is saved, at the
            // cost of losing the transaction if the activity is then restored.
            fm.beginTransaction().add(android.R.id.content, searchFragment).commitAllowingStateLoss();
        }
    }

    private void initSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Searches started here always pass true as the first-search flag.
        SearchFragment nextSearchFragment = SearchFragment.newInstance(mQuery, mSearchType, mSearchObjectId, mOpenFirstBrochure, true);
        // Replacing and adding to the back stack keeps the previous search fragment, so a back
        // press can pop it.
        fm.beginTransaction().replace(android.R.id.content, nextSearchFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void intentHandler(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
            mSearchType = intent.getStringExtra(SearchProvider.SEARCH_TYPE);
            // Defaults to 0 when the extra is absent; the int is boxed into the field.
            mSearchObjectId = intent.getIntExtra(SearchProvider.SEARCH_OBJECT_ID, 0);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // A view intent carries the query as its data URI string and leaves the type and
            // object id from any earlier intent unchanged.
            mQuery = intent.getDataString();
        }
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return super.onNavigateUp();
    }

    @Override
    public void onBackPressed() {
        new GoogleAnalyticsEvent("search", "REFUSE").track();

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing home screen in the task forward and removes the activities
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent runs first so that later getIntent calls see the new search rather than the
        // one that created the activity.
        setIntent(intent);
        intentHandler(intent);
        initSearchFragment();
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        // The scheduled poll is requested before the superclass resume runs.
        PollManager.showScheduledPoll(this);
        super.onResume();
    }

    @Override
    public void startSearchIntent(String query, String searchType, Integer searchObjectId) {
        // Called back by the search fragment; the stored values build the next fragment, and
        // mOpenFirstBrochure keeps its current value.
        mQuery = query;
        mSearchType = searchType;
        mSearchObjectId = searchObjectId;
        initSearchFragment();
    }
}
