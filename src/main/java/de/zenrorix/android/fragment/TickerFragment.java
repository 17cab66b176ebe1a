/*
 * Hosts a ticker list and a ticker details view as child fragments. On a large landscape screen
 * above API level ICE_CREAM_SANDWICH_MR1 both sit side by side; otherwise they take turns in one
 * frame. onActivityCreated builds both children and chooses the layout, and list callbacks then
 * either refresh the details pane or swap the details in place of the list. The options menu
 * depends on the drawer state, the layout mode and the details' read and empty status, and its
 * actions delegate to the children.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.lib.R;

public class TickerFragment extends Fragment implements TickerListFragment.TickerListListener {

	public final static String ALERT_DETAILS_FRAGMENT = "alertDetailsFragment";
	public final static String ALERT_LIST_FRAGMENT = "alertListFragment";

	private TickerListFragment mTickerListFragment;
	private TickerDetailsFragment mTickerDetailsFragment;
	private Uri mUri;
    /**
     * Static, so every instance shares it and it outlives recreation. It is reset to true in
     * single-pane setup and in showTickerListFragment, and set false when the details replace the
     * list.
     */
    private static boolean mIsShowingList =true;
	private boolean mShowListAndDetails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so the menu callbacks below are invoked for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.ticker_details_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		final boolean isDrawerOpen = HomeActivity.isDrawerOpen;
		// Details are on screen in two-pane mode, or in single-pane mode once the list is swapped
		// out. With a single pane showing the list this is false, so remove and mark-as-read stay
		// hidden.
		final boolean isDetailsGridVisible = mShowListAndDetails || !mIsShowingList;
		// Without a details fragment these defaults count as all read and empty, which hides both
		// detail actions.
		boolean isAllRead = true;
		boolean isEmpty = true;

		if (mTickerDetailsFragment != null) {
			isAllRead = mTickerDetailsFragment.isAllRead();
			isEmpty = mTickerDetailsFragment.isEmpty();
		}

		// Set which menu items are visible.
		menu.findItem(R.id.menu_ticker_add)
				.setVisible(
						!isDrawerOpen
								&& (mIsShowingList || mShowListAndDetails));
		menu.findItem(R.id.menu_ticker_remove).setVisible(
				!isDrawerOpen && isDetailsGridVisible && !isEmpty);
		menu.findItem(R.id.menu_ticker_mark_as_read).setVisible(
				!isDrawerOpen && isDetailsGridVisible && !isAllRead && !isEmpty);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (getActivity() != null) {

			final int menuId = item.getItemId();

			// Library resource ids are not constant, so no switch here.
			if (menuId == R.id.menu_ticker_add) {
				// Only this branch consumes the event; the other actions still fall through to
				// return false.
				mTickerListFragment.startSearchToAddTicker();
				return true;
			}

			if (menuId == R.id.menu_ticker_mark_as_read) {
				// Set all alerts read.
				mTickerDetailsFragment.markAllRead();
			} else if (menuId == R.id.menu_ticker_remove) {
				// Remove the alert from the Ticker.
				final String tickerName = mTickerListFragment.getSelectedAlertName();
				// Display the remove ticker dialog.
				showRemoveTickerDialog(tickerName);
			}

		}

		return false;
	}

	/**
	 * Does nothing unless the list fragment exists and the fragment is attached to an activity.
	 */
	private void showRemoveTickerDialog(final String tickerName) {
		if (mTickerListFragment != null) {
			// Display a dialog to confirm deleting the alert.
			// Display a toast to let user know that the alert has been
			// removed.
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			// Formatted before the dialog opens so the click listener can capture the finished
			// text.
			final String toastText = activity.getResources().getString(R.string.toast_ticker_removed, tickerName);
			// Pop up a dialog to confirm removing the ticker.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.remove_ticker)
					.setMessage(R.string.ticker_message_remove);

			// Set up the buttons
			builder.setPositiveButton(getText(R.string.icon_badge_ticker_remove),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(activity, toastText,
									Toast.LENGTH_SHORT).show();
							// In single-pane mode with details shown, the list is restored before
							// the selected alert is removed from it.
							if (!isShowingList()) {
								showTickerListFragment();
							}

							// Remove the selected alert.
							mTickerListFragment.removeSelectedAlert(activity);
						}
					});
			// A null listener makes cancel simply dismiss the dialog.
			builder.setNegativeButton(R.string.cancel,
					null);

			// Show the dialog.
			builder.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.ticker_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedState) {

		super.onActivityCreated(savedState);
		HomeActivity homeActivity = (HomeActivity)getActivity();
		boolean isLargeAndLandscape = homeActivity.isLargeAndLandScreen();
		FragmentManager fm = getChildFragmentManager();
		// Both conditions must hold for two panes; for example, a large landscape screen on API 15
		// still gets a single pane.
		mShowListAndDetails = isLargeAndLandscape && (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
		// New children are built each time; replace with the same tag swaps out any earlier child
		// in that container.
		mTickerListFragment = new TickerListFragment(mShowListAndDetails);
		mTickerListFragment.setTickerListListener(this);

		mTickerDetailsFragment = new TickerDetailsFragment(this);
		if (!mShowListAndDetails) {
			mIsShowingList = true;
			fm.beginTransaction()
					.replace(R.id.content_frame, mTickerListFragment,
							ALERT_LIST_FRAGMENT).commitAllowingStateLoss();
		} else {
			// In two-pane mode the list is told to load before it is attached next to the details.
			mTickerListFragment.loadVisible();

			fm.beginTransaction()
					.replace(R.id.content_frame_ticker_list,
							mTickerListFragment, ALERT_LIST_FRAGMENT)
					.commitAllowingStateLoss();
			fm.beginTransaction()
					.replace(R.id.content_frame_ticker_details,
							mTickerDetailsFragment, ALERT_DETAILS_FRAGMENT)
					.commitAllowingStateLoss();
			// Fills the details pane with the current selection, if there is one.
			updateTickerDetails();
		}

	}

	public void showTickerListFragment() {
		if (getActivity() != null) {
			mIsShowingList = true;
			FragmentManager fm = getChildFragmentManager();
			fm.beginTransaction()
					.replace(R.id.content_frame, mTickerListFragment, "alertListFragment").commitAllowingStateLoss();
			initCustomTitle();
		}
	}

	private void initCustomTitle(){

		HomeActivity homeActivity = (HomeActivity)this.getActivity();

		if(homeActivity != null){
			homeActivity.initCustomTitle(true, this.getResources().getString(R.string.menu_item_alert));
		}
	}

	/*
	 * Remove ticker details and list fragments.
	 */
	public void removeTickerFragments(FragmentManager fm) {

		// Fields are reassigned from the manager's lookup and become null when nothing carries the
		// tag.
		mTickerDetailsFragment = (TickerDetailsFragment) fm
				.findFragmentByTag(ALERT_DETAILS_FRAGMENT);
		if (mTickerDetailsFragment != null) {
			mTickerDetailsFragment.removeTickerDetailFragments(fm);
			fm.beginTransaction().remove(mTickerDetailsFragment)
					.commitAllowingStateLoss();
		}

		mTickerListFragment = (TickerListFragment) fm
				.findFragmentByTag(ALERT_LIST_FRAGMENT);
		if (mTickerListFragment != null) {
			fm.beginTransaction().remove(mTickerListFragment)
					.commitAllowingStateLoss();
		}
	}

	/*
	 * Notification that the selected ticker has changed.
	 */
	@Override
	public void notifyTickerSelectedChanged() {
		// Refreshes details only when they are visible, so a single pane showing the list ignores
		// selection changes.
		if (mShowListAndDetails || !isShowingList()) {
			updateTickerDetails();
		}
	}

	/*
	 * Notification that a ticker has been selected, with its data.
	 */
	@Override
	public void notifyTickerSelectedData(Bundle args) {
		
		if (mShowListAndDetails) {
			// Save the extras.
			mTickerDetailsFragment.setExtras(args);
			updateTickerDetails();
		} else {
			// Single-pane path: clears both children and puts a fresh details fragment built from
			// args into the shared frame.
			mIsShowingList = false;
			FragmentManager fm = getChildFragmentManager();
			removeTickerFragments(fm);
			mTickerDetailsFragment = new TickerDetailsFragment(args /* extras */,	this);
			fm.beginTransaction()
					.replace(R.id.content_frame, mTickerDetailsFragment,
							"alertFragment").commitAllowingStateLoss();
		}
	}

	private void updateTickerDetails() {
		if (mTickerListFragment != null) {
			// The uri is kept in mUri; a null selection leaves the details unchanged.
			mUri = mTickerListFragment.getSelectedAlertUri();
			if (mUri != null) {
				mTickerDetailsFragment.displayTickerDetails(mUri);
			}
		}
	}

	/**
	 * Called to indicate if displaying list of alerts.
	 * 
	 * @return whether isShowingList.
	 */
	public boolean isShowingList() {
		return mIsShowingList;
	}
	
	@Override
	public void notifyNoTicker() {
		// Forwarded only when a details fragment is held.
		if (mTickerDetailsFragment != null) {
			mTickerDetailsFragment.notifyNoTicker();
		}
	}

}
