/*
 * Shows the user's saved tickers in a list fed by a CursorLoader over TickerProvider, plus a box
 * of up to five recommended alert names taken from a usage log in shared preferences. onCreateView
 * finds the views, onActivityCreated attaches the cursor adapter, starts loader 0 and registers a
 * local broadcast receiver, and onLoadFinished then swaps in the cursor, hides the loading view,
 * rebuilds the recommendations and reapplies the selection. The selected position and name live in
 * static fields shared by every instance; they are saved to the state bundle and checked against
 * the adapter in refreshSelectedAlert. Selection, empty-list and selection-change events go out
 * through TickerListListener, whose implementation is cast to TickerFragment in two places.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.adapter.TickerItemCursorAdapter;
import de.zenrorix.android.adapter.TickerItemRecommendAdapter;
import de.zenrorix.android.lib.R;
import es.galrobex.android.domain.entities.TickerDetailsItems;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.models.TickerRecommendManager;
import de.zenrorix.android.provider.TickerProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class TickerListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private boolean mShowListAndDetails = true;
	/**
	 * Static, so the selection is shared by all instances. Position 0 is the default and the
	 * fallback whenever the stored position is past the end of the list or its row's name differs
	 * from mSelectedAlertName.
	 */
	private static int mSelectedAlert = 0;
	private static String mSelectedAlertName = "";
	/**
	 * Static flag read in onCreateView. While it is false and the listener is not showing the
	 * list, a newly created view starts invisible; loadVisible sets it and the first visible
	 * creation clears it.
	 */
	private static boolean mLoadVisible = true;

	private final static String SELECTED_ALERT_LIST_KEY = "selectedAlertListKey";
	private final static String SELECTED_ALERT_LIST_NAME = "selectedAlertListName";

	private TickerItemRecommendAdapter mAlertsRecommendAdapter;
	private TickerItemCursorAdapter mAlertsUserAdapter;
	private ListView mAlertsUserList;
	private ListView mAlertsRecommendList;
	private TickerListListener mListener;
	private View mLoadingView;
	private View mRecommendContainer;
	private Uri mUri;
	/**
	 * Handles local "custom-intent" broadcasts that carry TickerService true and a ticker name. If
	 * was-in-ticker is false, only that name is dropped from the recommendations and the list is
	 * resized. Otherwise the recommendation adapter is rebuilt from the preferences log.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean hasTickerUpdate = intent.getBooleanExtra("TickerService", false);
			String tickerName = intent.getStringExtra("ticker-retailer-name");
			if (hasTickerUpdate && (tickerName != null)) {
				boolean wasInTicker = intent.getBooleanExtra("was-in-ticker", false);
				// The recommendation list is null until onCreateView has run, so broadcasts
				// arriving earlier are ignored.
				if (mAlertsRecommendList != null) {
					if (!wasInTicker) {
						mAlertsRecommendAdapter.removeAlertWithName(tickerName);
						setListViewHeightBasedOnChildren(mAlertsRecommendList);
					} else {
						initAlertsRecommendAdapter();
					}
				}
			}
		}
	};

	public TickerListFragment() {
		super();
	}

	public TickerListFragment(boolean showListAndDetails) {
		super();
		mShowListAndDetails = showListAndDetails;
	}
	
	public boolean isShowingListAndDetails() {
		return mShowListAndDetails;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The bundle is null on first creation. Restored values overwrite the static selection and
		// are then checked against the current adapter contents by refreshSelectedAlert.
		if (savedInstanceState != null) {
			int selectedAlert = savedInstanceState.getInt(SELECTED_ALERT_LIST_KEY);
			String selectedAlertName = savedInstanceState.getString(SELECTED_ALERT_LIST_NAME);
			mSelectedAlert = selectedAlert;
			mSelectedAlertName = selectedAlertName;
			refreshSelectedAlert();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_ALERT_LIST_KEY, mSelectedAlert);
		outState.putString(SELECTED_ALERT_LIST_NAME, mSelectedAlertName);
	}

	@Override
	public void onDestroy() {
		// The receiver was registered against the activity in onActivityCreated, so it is only
		// unregistered while an activity is still attached.
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		setHasOptionsMenu(true);
		super.onResume();
	}

	/**
	 * This component displays alerts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ticker_list, container, false);
		if (mListener != null) {
			// This cast requires the listener to be a TickerFragment; any other TickerListListener
			// throws ClassCastException here.
			boolean isShowingList = ((TickerFragment) mListener).isShowingList();
			// Example: with mLoadVisible false and the list hidden, the view is created invisible.
			// In every other case it is shown and the flag is cleared, so only the first such
			// creation is forced visible.
			if (isShowingList == false && mLoadVisible == false) {
				view.setVisibility(View.INVISIBLE);
			} else {
				mLoadVisible = false;
				view.setVisibility(View.VISIBLE);
			}
		}
		
		this.mAlertsUserList = (ListView)view.findViewById(R.id.alerts_user_list);
		// Add a view that appears if the list is empty
		View empty = view.findViewById(R.id.empty_alerts);
		this.mAlertsUserList.setEmptyView(empty);

		// Recommend Box
		mRecommendContainer = view.findViewById(R.id.ticker_recommend_container);
		this.mAlertsRecommendList = (ListView)view.findViewById(R.id.alerts_recommended_list);

		// Loader
		mLoadingView = view.findViewById(R.id.loadingView);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with no cursor; onLoadFinished supplies one.
		this.mAlertsUserAdapter = new TickerItemCursorAdapter(this, null, true);
		this.mAlertsUserList.setAdapter(mAlertsUserAdapter);
		this.mAlertsUserList.setOnItemClickListener(mItemClickListener);
		registerForContextMenu(mAlertsUserList);
		
		// Stays visible until onLoadFinished hides it.
		mLoadingView.setVisibility(View.VISIBLE);
		// With id 0 and null args, onCreateLoader falls back to the default ticker URI.
		getLoaderManager().initLoader(0, null, this);

		LocalBroadcastManager.getInstance(getActivity()). registerReceiver(mMessageReceiver, new IntentFilter("custom-intent"));
	}

	private void setListViewHeightBasedOnChildren(ListView listView) {
		// Sizes the list to the full height of its items so it can sit inside a scroll container.
		ListAdapter listAdapter = listView.getAdapter();
		// Total height is the padding plus the measured height of each item plus one divider
		// between each pair of items. Example: 3 items of 40px, 2px dividers and no padding give
		// 120 + 2*2 = 124.
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem instanceof ViewGroup) {
				// Item views built without a parent get explicit wrap-content params so that
				// measure has layout params to read.
				listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Both measure specs of 0 mean UNSPECIFIED, so each item reports its natural height.
			listItem.measure(0, 0);
			int listItemHeight = listItem.getMeasuredHeight();
			totalHeight += listItemHeight;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		totalHeight += (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Orders map entries by value, largest first. Because the comparator never returns 0, entries
	 * with equal values are all kept; a TreeSet would otherwise drop an entry that compares equal
	 * to one it already holds.
	 */
	private static <K, V extends Comparable<? super V>>
	SortedSet<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {
		SortedSet<Map.Entry<K, V>> sortedEntries = new TreeSet<Map.Entry<K, V>>(
				new Comparator<Map.Entry<K, V>>() {
					@Override
                    public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
						// Comparing e2 to e1 reverses the natural order, giving descending values.
						// Example: {a=3, b=5} yields b first, then a.
						int res = e2.getValue().compareTo(e1.getValue());
						if (res == 0) {
							// Ties return 1 so equal counts stay distinct. The relative order of
							// tied entries then depends on insertion order.
							res = 1;
						}
						return res;
					}
				}
				);
		sortedEntries.addAll(map.entrySet());
		return sortedEntries;
	}

	private List<String> getRecommendedAlerts() {
		// Recommend the five most often used alert names by looking them up in
		// a shared preferences store.
		List<String> recommendAlerts = new ArrayList<String>(); 
		// Every entry in this preferences file is treated as a search name mapped to an Integer
		// use count. The cast below assumes all stored values are Integers.
		SharedPreferences alertPrefs = getActivity().getSharedPreferences("searchNameLogKey", Context.MODE_PRIVATE);
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> searchAlerts = (HashMap<String, Integer>) alertPrefs.getAll();

		SortedSet<Map.Entry<String, Integer>> sortedEntries = entriesSortedByValues(searchAlerts);
		if (!sortedEntries.isEmpty()) {
			int addedRecommendAlerts = 0;
			for (Map.Entry<String, Integer> entry: sortedEntries) {
				String searchName = entry.getKey();
				// Checked at the top of each pass, so the loop stops once five names have been
				// accepted. Entries that were skipped do not count toward the five.
				if (addedRecommendAlerts == 5) {
					break;
				}
				// Each logged search name is looked up in turn, in descending count order, and
				// only the first row's subject is used.
				Cursor c = TickerRecommendManager.getRecommendAlertCursor(getActivity(), searchName);
				if (c.moveToFirst()) {
					String alertName = c.getString(c.getColumnIndex("subject"));
					// Names the user already has are skipped. An empty user adapter short-circuits
					// the hasAlert lookup.
					if ((alertName != null) && (mAlertsUserAdapter.getCount() == 0 || !mAlertsUserAdapter.hasAlert(alertName))) {
						recommendAlerts.add(alertName);
						addedRecommendAlerts++;
					}
				}
				// The cursor is closed whether or not it produced a name.
				c.close();
			}
		}
		return recommendAlerts;
	}

	/**
	 * A click on a recommendation resets the selection to the top row and marks the item for
	 * removal. It then adds the alert through toggleTicker with false and confirms this with a
	 * toast.
	 */
	private AdapterView.OnItemClickListener mItemRecommendClickListener = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			mSelectedAlert = 0;
			updateSelectedAlertName();
			mAlertsUserAdapter.notifyDataSetChanged(); // update item count in alert list
			String selectedRecommendAlert = (String) mAlertsRecommendAdapter.getItem(position);
			mAlertsRecommendAdapter.markAlertForRemoveAt(position);
			TickerManager.getInstance().toggleTicker(getActivity(), selectedRecommendAlert, false, "Alert");
			Toast toast_ticker_added = Toast.makeText(getActivity(), getResources().getString(R.string.toast_ticker_added, selectedRecommendAlert), Toast.LENGTH_SHORT);
			toast_ticker_added.show();
		}
	};

	/**
	 * The whole recommendation box is hidden when there is nothing to recommend.
	 */
	private void setRecommendVisibility(List<String> recommendAlerts) {
		if (recommendAlerts.isEmpty()) {
			mRecommendContainer.setVisibility(View.GONE);
		} else {
			mRecommendContainer.setVisibility(View.VISIBLE);
		}
	}

	public void startSearchToAddTicker() {
		// The static search type is set before the search starts; the bundle passes type 1 as app
		// data.
		HomeActivity.SEARCH_TYPE = "product_search"; 
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		this.getActivity().startSearch(null, false, bundle, false);			
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.ticker_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = true;
		String toastRemove;

		// Mark-as-read runs only for rows whose status column is non-null. The row's _id is parsed
		// as an integer for the call.
		if (item.getItemId() == R.id.menu_mark_ticker_as_read) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Cursor c = (Cursor) mAlertsUserAdapter.getItem(info.position);
			String tickerType = c.getString(c.getColumnIndex("type"));
			boolean nameIsAvailable = c.getString(c.getColumnIndex("status")) != null ? true : false;
			if (nameIsAvailable) {
				String tickerid = c.getString(c.getColumnIndex("_id"));
				TickerManager.getInstance().markAllTickerAsRead(getActivity(), Integer.valueOf(tickerid), tickerType);
			}
		} else if (item.getItemId() == R.id.menu_ticker_delete) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Cursor c = (Cursor) mAlertsUserAdapter.getItem(info.position);
			String tickerName = c.getString(c.getColumnIndex("subject"));
			toastRemove = tickerName;			
			TickerManager.getInstance().toggleTicker(getActivity(), tickerName, true, "Alert");
			mAlertsUserAdapter.removeAlertAt(info.position);
			mSelectedAlert = 0;
			updateSelectedAlertName();
			refreshSelectedAlert();
			// If a new alert has been removed (at position 0) scroll to the new alert at top pos.
			if (mAlertsUserList.getCount() > 1) {
				mAlertsUserList.smoothScrollToPosition(0);
				if (mListener != null) {
					mListener.notifyTickerSelectedChanged();
				}
			}
			Toast toast_ticker_removed = Toast.makeText(getActivity(), getResources().getString(R.string.toast_ticker_removed, toastRemove), Toast.LENGTH_SHORT);
			toast_ticker_removed.show();
		} else {
			// Returning false lets other handlers process menu items this fragment does not own.
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Removes whatever row the stored selection points at.
	 */
	public void removeSelectedAlert(Activity activity) {
		removeAlertAt(activity, mSelectedAlert);
	}

	public void removeAlertAt(Activity activity, int position) {
		// The name is read before removeAlertAt, because the row is gone afterwards.
		TickerDetailsItems tickerDetails = mAlertsUserAdapter.getTickerDetailsItemAt(position);
		String tickerName = tickerDetails.getName();
		mAlertsUserAdapter.removeAlertAt(position);
		// Reset selection for alert set
		mSelectedAlert = 0;
		mSelectedAlertName = "";
		// If a new alert has been removed (at position 0) scroll to the new alert at top pos.
		if (mAlertsUserList.getCount() > 1) {
			updateSelectedAlertName();
			refreshSelectedAlert();
			mAlertsUserList.smoothScrollToPosition(0);
			if (mListener != null) {
				mListener.notifyTickerSelectedChanged();
			}
		}
		TickerManager.getInstance().toggleTicker(activity, tickerName, true, "Alert");
	}

	public void setTickerListListener(TickerListListener listener) {
		mListener = listener;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader;
		// Args carrying "ticker_uri_key" load that URI and remember it in mUri; otherwise the
		// provider's default ticker URI is queried.
		if ((args != null) && args.containsKey("ticker_uri_key")) {
			mUri = (Uri) args.getParcelable("ticker_uri_key");
			cursorLoader = new CursorLoader(getActivity(), mUri, null, null, null, null);
		} else {
			cursorLoader = new CursorLoader(getActivity(), TickerProvider.getTickerUri(getActivity()), null, null, null, null);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor shows the no-entry views and also replaces the adapter's cursor. A null cursor
		// goes to the else branch.
		if ((cursor != null) && (cursor.getCount() == 0)) {
			mAlertsUserAdapter.changeCursor(cursor);
			View view = getView();
			View noEntryHeader = view.findViewById(R.id.ticker_no_entry_header);
			View noEntryText = view.findViewById(R.id.ticker_no_entry_text);
			if ((noEntryHeader != null) && (noEntryText != null)) {
				noEntryHeader.setVisibility(View.VISIBLE);
				noEntryText.setVisibility(View.VISIBLE);
			}
			View imageView = view.findViewById(R.id.ticker_no_entry_image);
			// Tapping the empty-state image opens the product search for adding a ticker.
			imageView.setVisibility(View.VISIBLE);			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
					startSearchToAddTicker();
				}
			});
			if (mListener != null) {
				mListener.notifyNoTicker();
			}
		} else {
			// Non-empty cursors also trigger resizing the list to full height so it fits inside
			// the scroll container.
			mAlertsUserAdapter.changeCursor(cursor);
			setListViewHeightBasedOnChildren(mAlertsUserList);
		}
		// Both paths finish the same way. Recommendations are rebuilt after the cursor swap
		// because getRecommendedAlerts filters against the user adapter's new contents.
		View view = getView();
		mLoadingView.setVisibility(View.GONE);
		View scrollContainer = view.findViewById(R.id.alerts_scroll_container);
		scrollContainer.setVisibility(View.VISIBLE);
		initAlertsRecommendAdapter();
		refreshSelectedAlert();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Does nothing without a listener. Example: a restored position of 3 with only 2 rows, or a
	 * row whose name differs from the saved one, resets to 0. In single-pane mode with the list
	 * showing, it only notifies the change; otherwise it replays a click so the selected row's
	 * data is pushed to the listener.
	 */
	private void refreshSelectedAlert() {
		if (mListener != null) {
			if ((mAlertsUserList != null)) {
				if ((mAlertsUserList.getCount() <= mSelectedAlert) || !getAlertNameAt(mSelectedAlert).equals(mSelectedAlertName)) {
					mSelectedAlert = 0; // make sure the selection pos is valid
					updateSelectedAlertName();
				}
			}
			if (!mShowListAndDetails && ((TickerFragment) mListener).isShowingList()) {
				mListener.notifyTickerSelectedChanged();
			} else {
				// A null AdapterView is passed; the select listener reads rows from
				// mAlertsUserAdapter and not from this argument.
				mItemClickListener.onItemClick(null, getView(), mSelectedAlert, 0);
			}
		}
	}

	/**
	 * Stores the position and its name before forwarding, so the listener sees the updated
	 * selection.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			mSelectedAlert = position;
			updateSelectedAlertName();
			mItemSelectListener.onItemSelected(adapter, view, position, id);
		}
	};

	private AdapterView.OnItemSelectedListener mItemSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
			// The adapter item is read as a Cursor positioned at that row; null or empty results
			// are ignored.
			final Cursor c = (Cursor) mAlertsUserAdapter.getItem(position);
			if (c != null) {
				if (c.getCount() > 0) {
					String emptyType = c.getString(c.getColumnIndex("isEmpty"));
					// Rows with isEmpty = 0 are not selectable.
					if (Integer.parseInt(emptyType) != 0) { 
						String type = c.getString(c.getColumnIndex("type"));
						String tickerId = c.getString(c.getColumnIndex("_id"));
						String tickerName = c.getString(c.getColumnIndex("subject"));
						// objectId is read as an int and passed on as its decimal string.
						String tickerObjId = Integer.toString(c.getInt(c.getColumnIndex("objectId")));
						String city = c.getString(c.getColumnIndex("locality"));
						double lat = c.getDouble(c.getColumnIndex("lat"));
						double lng = c.getDouble(c.getColumnIndex("lng"));
						// The detail URI is the ticker-id URI with the row's _id appended. It is
						// kept in mUri as the fallback for getSelectedAlertUri.
						Uri uri = TickerProvider.getTickerIdUri(getActivity()).buildUpon().appendPath(tickerId).build();
						mUri = uri;
													
						// Scrolls only when the top row is selected.
						if (position == 0) {
							if (mAlertsUserList != null) {
								mAlertsUserList.smoothScrollToPosition(position);
							}
						}
						mAlertsUserAdapter.notifyDataSetChanged();
						// The Intent is used only to build the extras Bundle handed to the
						// listener.
						Intent intent = new Intent();
						intent.putExtra("ticker_uri_key", uri);
						intent.putExtra("subject", tickerName);
						intent.putExtra("objectId", tickerObjId);
						intent.putExtra("locality", city);
						intent.putExtra("type", type);
						intent.putExtra("lat", lat);
						intent.putExtra("lng", lng);
						if (mListener != null) {
							mListener.notifyTickerSelectedData(intent.getExtras());
						}
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {
		}
	};

	private void updateSelectedAlertName() {
		mSelectedAlertName = getAlertNameAt(mSelectedAlert);
	}

	/**
	 * Returns "" when there is no adapter, the adapter is empty or the row yields no details, so a
	 * stored name then only matches "".
	 */
	private String getAlertNameAt(int position) {
		if ((mAlertsUserAdapter != null) && mAlertsUserAdapter.getCount() > 0)  {
			TickerDetailsItems tickerDetails = mAlertsUserAdapter.getTickerDetailsItemAt(position);
			if (tickerDetails != null) {
				return tickerDetails.getName();
			}
		} 
		return "";
	}

	public String getSelectedAlertName() {
		return mSelectedAlertName;
	}

	/**
	 * Prefers a URI built from the row at the selected position. It falls back to the last URI
	 * stored in mUri when there is no adapter or no row.
	 */
	public Uri getSelectedAlertUri() {
		Uri uri = mUri;
		if (mAlertsUserAdapter != null) {
			Cursor cursor = (Cursor) mAlertsUserAdapter.getItem(mSelectedAlert);
			if ((cursor != null) && cursor.getCount() > 0) {
				String tickerId = cursor.getString(cursor.getColumnIndex("_id"));
				uri = TickerProvider.getTickerIdUri(getActivity()).buildUpon().appendPath(tickerId).build();
			}
		}
		return uri;
	}

	public int getSelectedAlert() {
		return mSelectedAlert; 
	}

	/**
	 * Creates a new adapter from a fresh recommendation list on each call. The box's visibility is
	 * set first and the list is resized afterwards.
	 */
	private void initAlertsRecommendAdapter() {
		List<String> recommendAlerts = getRecommendedAlerts(); 
		setRecommendVisibility(recommendAlerts);
		mAlertsRecommendAdapter = new TickerItemRecommendAdapter(getActivity(), recommendAlerts); 
		mAlertsRecommendList.setAdapter(mAlertsRecommendAdapter);
		mAlertsRecommendList.setOnItemClickListener(mItemRecommendClickListener);
		setListViewHeightBasedOnChildren(mAlertsRecommendList);
	}

	/**
	 * Makes the next onCreateView show its view even when the list is not showing.
	 */
	public void loadVisible() {
		mLoadVisible = true;
	}

	public interface TickerListListener {
		void notifyNoTicker();
		void notifyTickerSelectedData(Bundle extra);
		void notifyTickerSelectedChanged();
	}
}
