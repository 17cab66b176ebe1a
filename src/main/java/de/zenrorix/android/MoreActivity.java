/*
 * Builds the "more" menu as an in-memory MatrixCursor in onCreate, shows it through a
 * SimpleCursorAdapter, and in onListItemClick reads the clicked row's _id back to choose what to
 * open. Rows appear in the order they are added, so a row's position is not its item id: the help
 * tour row (id 8) comes right after rating (id 4). The about, privacy and terms rows depend on
 * feature flags. The privacy row also needs a non-empty URL from BasicConfig. Selecting any
 * options menu item finishes the activity.
 */
package de.zenrorix.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import de.zenrorix.android.behaviour.BaseListActivity;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.utils.Settings;

import org.apache.http.HttpException;

public class MoreActivity extends BaseListActivity {

    class MoreEntry {
        int id;
        Drawable drawable;
    }

    /**
     * CursorAdapter subclasses need a column literally named "_id", so COLUMN_ID carries the item
     * ids below under that name.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ICON = "image";
    private static final String COLUMN_TITLE = "title";

    /**
     * Values stored in the _id column and matched in onListItemClick's switch. They identify an
     * entry regardless of where it sits in the list.
     */
    private static final int ITEM_ABOUT_US = 0;
    private static final int ITEM_SETTINGS = 1;
    private static final int ITEM_NEW_STORE = 2;
    private static final int ITEM_RECOMMEND = 3;
    private static final int ITEM_RATING = 4;
    private static final int ITEM_YOUR_OPINION = 5;
    private static final int ITEM_PRIVACY = 6;
    private static final int ITEM_TERMS = 7;
    private static final int ITEM_HELP_TOUR = 8;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.header_more);
        
        // The order of this array must match the order of values in every Object[] row added below
        // (id, icon, title).
        String[] columns = new String[] {COLUMN_ID, COLUMN_ICON, COLUMN_TITLE};  
        MatrixCursor moreCursor = new MatrixCursor(columns);


        if(Settings.getInstance(this).isFeatureEnabled(this, R.bool.feature_more_aboutus)) {
            // The icon column holds a drawable resource id. When binding an ImageView,
            // SimpleCursorAdapter reads the cell as text and parses it back into a resource id.
            Object[] about = new Object[] {ITEM_ABOUT_US, R.drawable.ic_about_us, getResources().getString(R.string.more_about_us)};
            moreCursor.addRow(about);
        }

        Object[] settings = new Object[] {ITEM_SETTINGS, R.drawable.ic_settings, getResources().getString(R.string.action_settings)};
        moreCursor.addRow(settings);

        Object[] newStore = new Object[] {ITEM_NEW_STORE, R.drawable.ic_new_store, getResources().getString(R.string.new_store_header)};
        moreCursor.addRow(newStore);

        Object[] recommend = new Object[] {ITEM_RECOMMEND, R.drawable.ic_recommend, getResources().getString(R.string.more_recommend)};
        moreCursor.addRow(recommend);


        Object[] frating = new Object[] {ITEM_RATING, R.drawable.ic_drawer_alert_dark, getResources().getString(R.string.more_rating)};
        moreCursor.addRow(frating);

        // Added before "your opinion" although its id is larger, so it is shown above that entry.
        Object[] tourHelp = new Object[] {ITEM_HELP_TOUR, R.drawable.ico_tour_enabled, getResources().getString(R.string.more_help_tour)};
        moreCursor.addRow(tourHelp);

        Object[] youropinion = new Object[] {ITEM_YOUR_OPINION, R.drawable.ic_your_opinion, getResources().getString(R.string.more_your_opinion)};
        moreCursor.addRow(youropinion);

        if(Settings.getInstance(this).isFeatureEnabled(this, R.bool.feature_more_privacy)) {
            try {
                // Only a non-empty URL for the privacy key adds the row. A NoSuchKeyException is
                // printed and an HttpException is ignored, and in both cases the privacy row is
                // left out.
                String countryHost = BasicConfig.getInstance(null,false).getRealUrlForKey(WebActivity.Type.PRIVACY.API_KEY);
                boolean hasData = (countryHost != null && countryHost.length() > 0);
                if(hasData) {
                    Object[] privacy = new Object[] {ITEM_PRIVACY, R.drawable.ic_more_privacy, getResources().getString(R.string.more_privacy)};
                    moreCursor.addRow(privacy);
                }


            } catch (NoSuchKeyException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                // ignored: the privacy entry is simply left out
            }

        }

        if(Settings.getInstance(this).isFeatureEnabled(this, R.bool.feature_more_terms)) {
            Object[] terms = new Object[] {ITEM_TERMS, R.drawable.ic_more_terms, getResources().getString(R.string.more_legal_info)};
            moreCursor.addRow(terms);
        }

        // Only the icon and title columns are bound, to more_icon and more_text. Flags 0 registers
        // no content observer, which a fixed MatrixCursor does not need.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_more, moreCursor,
                new String[] {COLUMN_ICON, COLUMN_TITLE},
                new int[] {R.id.more_icon, R.id.more_text}, 0);

        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter returns its cursor already moved to the clicked row, so reading COLUMN_ID
        // gives that row's item id, for example 8 for the help tour even at position 5.
        MatrixCursor cursor = (MatrixCursor) getListAdapter().getItem(position);
        int columnID = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));

        Intent intent;

        // There is no default branch, so an id matching no case does nothing.
        switch(columnID) {
            case ITEM_ABOUT_US:
                 intent = new Intent(this, WebActivity.class);
                intent.putExtra("extraType", WebActivity.EXTRA_TYPE_ABOUT);
                startActivity(intent);
                break;
            case ITEM_SETTINGS:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case ITEM_NEW_STORE:
                intent = new Intent(this, ReportNewStoreActivity.class);
                startActivity(intent);
                break;
            case ITEM_RECOMMEND:
                startEmailRecommendIntent();
                break;
            case ITEM_RATING:
                goToAppRating();
                break;
            case ITEM_YOUR_OPINION:
                startEmailOpinionIntent();
                break;
            case ITEM_PRIVACY:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("extraType", WebActivity.EXTRA_TYPE_PRIVACY);
                startActivity(intent);
                break;
            case ITEM_TERMS:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("extraType", WebActivity.EXTRA_TYPE_TERMS);
                startActivity(intent);
                break;
            case ITEM_HELP_TOUR:
                intent = new Intent(this, HomeActivity.class);
                // HomeActivity receives "show_tour_at_init" as true. Its handling of that flag is
                // left to HomeActivity.
                intent.putExtra("show_tour_at_init", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * goToAppRating
     * Opens the app Details in the ApplicationStore by the according Uri.
     * In the wild case of the ApplicationStore is not available for opening
     * the Uri via Google-Play the web-store.
     */
    private void goToAppRating() {
        final String appPackageName = getPackageName();
        try {
            // The market: URI needs an app that handles it. If none does, the
            // ActivityNotFoundException switches to the web store URL. An exception from that
            // second startActivity is not caught.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Builds plain-text share content as the body, a space, the store URL from BasicConfig, a
     * space, and the closing text. If the URL lookup throws, the exception is printed and the body
     * and end text are joined by two spaces.
     */
    private void startEmailRecommendIntent() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_subject));
        StringBuilder emailText = new StringBuilder();
        emailText.append(getString(R.string.recommend_body));
        emailText.append(" ");
        try {
            emailText.append(BasicConfig.getInstance(getApplicationContext(), false).getRealUrlForKey("appStoreAndroid"));
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (NoSuchKeyException e) {
            e.printStackTrace();
        }
        emailText.append(" ");
        emailText.append(getString(R.string.recommend_end));
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText.toString());
        startActivity(Intent.createChooser(emailIntent, getString(R.string.recommend_title)));
    }

    /**
     * Prefills only the recipient and subject for the opinion mail. The body is left for the user,
     * and the chooser lets them pick the mail app.
     */
    private void startEmailOpinionIntent() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.opinion_to)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.opinion_subject));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.opinion_title)));
    }

    /**
     * Every menu item, including the up arrow, just closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }
}
