/*
 * Hosts a ProductSearchFragment for a product query taken from a search or view intent, optionally
 * limited to one retailer. intentHandler turns each intent into mProductQuery, mRetailer and
 * mCheckRetailer. onCreate adds the fragment once, whatever mCheckRetailer says. onNewIntent
 * either sends the query to HomeActivity, when no retailer was given, or replaces the fragment and
 * adds it to the back stack. Up and back both end at HomeActivity with the tasks above it cleared.
 */
package de.zenrorix.android;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.fragment.ProductSearchFragment;
import de.zenrorix.android.utils.PollManager;

public class ProductSearchActivity extends BaseFragmentActivity {

    private static final String TAG = ProductSearchActivity.class.getSimpleName();

    private static final int TRANSITION_ENTER_DURATION = 600;
    private static final int TRANSITION_EXIT_DURATION = 200;

    private String mProductQuery;
    private boolean mCheckRetailer;

    /**
     * Stays null for "all retailers". It is not reset between intents, so a later -1 keeps the
     * previous retailer.
     */
    private Integer mRetailer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intentHandler(getIntent());

        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // created only when none exists, which avoids stacking duplicates.
        Fragment infoFragment = fm.findFragmentById(android.R.id.content);
        if (infoFragment == null) {
            // The third argument is true on a fresh start and false when restoring from
            // savedInstanceState.
            infoFragment = ProductSearchFragment.newInstance(mProductQuery, mRetailer, savedInstanceState == null ? true : false);
            fm.beginTransaction()
                    .add(android.R.id.content, infoFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        PollManager.showScheduledPoll(this);
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        intentHandler(intent);
        // With no searchRetailerId extra, the query goes to HomeActivity's search instead of a new
        // fragment, and the flag is cleared first.
        if (mCheckRetailer) {
            mCheckRetailer = false;
            checkAndSearchRetailer();
        } else {
            FragmentManager fm = getSupportFragmentManager();

            ProductSearchFragment infoFragment = ProductSearchFragment.newInstance(mProductQuery, mRetailer, true);
            fm.beginTransaction()
                    .replace(android.R.id.content, infoFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    public void intentHandler(Intent intent) {
        // Starts true and is cleared only when the intent carries searchRetailerId. For example,
        // 12 sets mRetailer to 12, -1 leaves it unchanged, and both clear the flag.
        mCheckRetailer = true;
        if (intent.hasExtra("searchRetailerId")) {
            Integer retailer = intent.getIntExtra("searchRetailerId", 0);
            if (retailer != null) {
                // -1 stands for all retailers
                if (retailer != -1) {
                    mRetailer = retailer;
                }
                mCheckRetailer = false;
            }
        }

        // Actions other than SEARCH and VIEW leave the previous mProductQuery in place.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mProductQuery = intent.getStringExtra(SearchManager.QUERY);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            mProductQuery = intent.getDataString();
        }
    }

    private void checkAndSearchRetailer() {
        // Relaunches HomeActivity as a search with the same query. The CLEAR_TOP flag removes
        // activities above it, and app_data carries a bundle with type 0.
        Intent intentSearch = new Intent(ProductSearchActivity.this, HomeActivity.class);
        intentSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentSearch.putExtra(SearchManager.QUERY, mProductQuery);
        intentSearch.setAction(Intent.ACTION_SEARCH);

        Bundle extra = new Bundle();
        extra.putInt("type", 0);

        intentSearch.putExtra("app_data", extra);

        startActivity(intentSearch);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled. It returns to HomeActivity and finishes this activity,
        // and every other item returns false.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed pops one fragment or finishes. HomeActivity is opened and this
        // activity finished only when no fragment was popped.
        boolean popped = getSupportFragmentManager().getBackStackEntryCount() > 0;
        super.onBackPressed();
        if (popped) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
