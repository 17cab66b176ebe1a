/*
 * Shows FilterFragment full screen and passes its changes on as a local broadcast. The offers-only
 * flag from the starting intent goes to the fragment. Each change sends action "custom-intent"
 * with MESSAGE set to true, for receivers registered in the same process.
 */
package de.zenrorix.android;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.fragment.FilterFragment;

public class FilterActivity extends BaseFragmentActivity implements FilterFragment.OnFilterChangedListener {

	public final static String MESSAGE = "FilterActivity";
	public static final String FILTER_DELETED_INTENT = "delete-intent";
	public static final String FILTER_CUSTOM_INTENT = "custom-intent";
	public static final String EXTRA_HEADER_OFFERS_ONLY = "withOnlyOffers";
	
    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        
        // Needs the starting intent to carry an extras bundle; a missing key reads as false.
        boolean hasOfferMenuItemsOnly = getIntent().getExtras().getBoolean(EXTRA_HEADER_OFFERS_ONLY);
        FragmentManager fm = getFragmentManager();
        // The fragment is added only when the container is empty. After recreation, the restored
        // fragment is kept instead of a second one being stacked on it.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	FilterFragment filterFragment = FilterFragment.newInstance(hasOfferMenuItemsOnly);
            fm.beginTransaction().add(android.R.id.content, filterFragment).commit();
        }
    } 

	@Override
    public boolean onOptionsItemSelected(MenuItem item){
		
        int itemId = item.getItemId();
        // The Up button closes the screen. Returning false lets other items be handled elsewhere.
        if (itemId == android.R.id.home){
            finish();
            return true;
        }
        return false;
    }
	
	@Override
	public void onFilterChanged() {
		Intent msgIntent = new Intent(FILTER_CUSTOM_INTENT);
		msgIntent.putExtra(MESSAGE, true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
		
	}	
}
