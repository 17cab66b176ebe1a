/*
 * Shows product search results for one query in a staggered grid and lets the user add or remove
 * that query as a ticker alert. On creation it starts a background ticker lookup and a loader; the
 * worker thread writes mIsInTicker, which later decides the menu icon, the dialog choice and the
 * recommendation logic. The loader's results and the ticker lookup can finish in either order, so
 * each one checks the other's state and the last to finish runs the repeated-search
 * recommendation. Toolbar title, empty, error and loading views are updated from onLoadFinished,
 * and the options menu is rebuilt after each state change.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.ProductSearchLoader;
import de.zenrorix.android.models.ProductSearchResult;
import de.zenrorix.android.models.ProductSearchResults;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.models.TickerRecommendManager;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.Settings;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class ProductSearchFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ProductSearchResults>, AdapterView.OnItemClickListener {

	private static final String TAG = ProductSearchFragment.class.getSimpleName();

	/**
	 * After every third recorded occurrence of the same new search term, a dialog offers to add it
	 * as a ticker.
	 */
	private static final int ALERT_OCURRENCES_TO_RECOMEND = 3;
	/**
	 * Name of the SharedPreferences file that maps each searched term to how often it was
	 * searched.
	 */
	public static final String SEARCH_LOG_KEY = "searchNameLogKey";

	private View mLoadingView;
	private View mEmptyView, mEmptyOffersView, mEmptyErrorView;

	private String mQuery;

	/**
	 * Written on the AsyncTask worker thread and read on the UI thread, hence volatile.
	 */
	private volatile boolean mIsInTicker;

	/**
	 * True while a ticker lookup runs; onLoadFinished skips the recommendation check then and
	 * leaves it to onPostExecute.
	 */
	private boolean mIsTickerLookupPending;

	private ProductSearchResults mData;

	private StaggeredGridView mGridView;

	private Toolbar mToolBar;

	private SearchView mSearchView;

	private boolean mIsNewSearch = false;

	/**
	 * The query and flags travel in the arguments Bundle so they survive re-creation; "type" is
	 * stored only when non-null.
	 */
	public static ProductSearchFragment newInstance(String query, Integer type, boolean isNewSearch) {
		ProductSearchFragment fragment = new ProductSearchFragment();
		Bundle args = new Bundle();
		args.putString("query", query);
		if (type != null) {
			args.putInt("type", type);
		}
		args.putBoolean("isNewSearch", isNewSearch);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mQuery = getArguments().getString("query");
		// A restored fragment (savedInstanceState present) is never treated as a new search, so
		// re-creation does not count the same search twice in the search log.
		mIsNewSearch = getArguments().getBoolean("isNewSearch") && savedInstanceState == null;
		HomeActivity.SEARCH_TYPE = "";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateIsInTicker();
		if (mQuery != null) {
			// Loader id 0 with initLoader reuses an existing loader's result after re-creation
			// instead of searching again; with no query nothing is loaded and the grid stays in
			// its loading state.
			getLoaderManager().initLoader(0, getArguments(), this);
			AnalyticsManager.logEvent("ProductSearch", "SearchTerm", mQuery);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeated on each resume so the alert icon reflects ticker changes made elsewhere while
		// the fragment was paused.
		this.updateIsInTicker();
	}

	private void updateIsInTicker() {
		if (mQuery != null && !mQuery.isEmpty()) {
			this.updateIsInTickerInBackground(getActivity());
		} else {
			mIsInTicker = false;
		}
	}

	private void updateIsInTickerInBackground(final Activity activity) {
		AsyncTask <Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String queryOnTicker = "";
				// Normalises the query to the ticker name form: each word gets a capital first
				// letter and lower-case rest, joined by single spaces, e.g. "  red  WINE " becomes
				// "Red Wine".
				String[] queryArray = mQuery.trim().split(" ");
				for (String query : queryArray) {
					// repeated spaces yield empty words
					if (query.isEmpty()) {
						continue;
					}
					queryOnTicker += query.substring(0, 1).toUpperCase(Locale.getDefault()) + query.substring(1).toLowerCase(Locale.getDefault()) + " ";
				}
				mIsInTicker = TickerManager.getInstance().isTickerWithName(activity, queryOnTicker.trim());
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Runs on the UI thread; if the search results arrived first, the recommendation
				// check was skipped there and happens here instead.
				mIsTickerLookupPending = false;
				// The fragment may already be detached when the lookup completes, in which case
				// the menu and dialogs are left alone.
				if (getActivity() != null) {
					if (mData != null && mData.size() > 0) {
						checkSearchForAlertRecomendation();
					}
					getActivity().invalidateOptionsMenu();
				}
				super.onPostExecute(aVoid);
			}
		};
		// Set before scheduling so an onLoadFinished arriving during the lookup defers its
		// recommendation check.
		mIsTickerLookupPending = true;
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (RejectedExecutionException e) {
				// The task never runs in this case, so the flag is cleared to stop onLoadFinished
				// from waiting for a result that never comes.
				mIsTickerLookupPending = false;
			}
		} else {
			task.execute();
		}
	}

	private void showAddAlertDialogForRepeatedSearch() {
		String message = getString(R.string.ticker_message_add_product, mQuery);
		String title = getString(R.string.add_ticker);
		String positiveText = getString(R.string.icon_badge_ticker_add);

		new AlertDialog.Builder(getActivity())
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only offered when the query is not yet a ticker, so this toggle
								// adds it.
								toogleTicker(mIsInTicker);
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gridview_search, container, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			// The toolbar from this layout becomes the activity's action bar; initCustomTitle and
			// updateCustomTitle rely on mToolBar set here.
			activity.setSupportActionBar(toolbar);
			mToolBar = toolbar;
		}

		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// Must follow the mToolBar assignment above, since it looks up the title views inside the
		// toolbar.
		initCustomTitle();

		mGridView = (StaggeredGridView) view.findViewById(R.id.gridview);
		// Needs mGridView assigned first; the header added there shifts grid positions by one,
		// which onItemClick compensates for.
		initGridFooter(inflater);
		mGridView.setOnItemClickListener(this);

		mEmptyView = view.findViewById(android.R.id.empty);
		registerForContextMenu(mGridView);

		mEmptyErrorView = view.findViewById(R.id.empty_error);
		mEmptyOffersView = view.findViewById(R.id.no_offers_view);
		mLoadingView = view.findViewById(R.id.loadingView);

		return view;
	}

	private void initGridFooter(LayoutInflater inflater) {

		View footerView = inflater.inflate(R.layout.grid_footer_small, null, false);
		View headerView = inflater.inflate(R.layout.grid_footer_small, null, false);
		View loadingView = mGridView.findViewById(R.id.grid_loading);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		// Both header and footer use the small footer layout as padding; the header makes data
		// item i appear at grid position i + 1.
		mGridView.addHeaderView(headerView);
		mGridView.addFooterView(footerView);
	}

	private void initCustomTitle() {
		if (mQuery != null && !mQuery.isEmpty()) {
			updateCustomTitle(mQuery);
		} else {
			updateCustomTitle(getString(R.string.product_search_hint));
		}

		View customTitleContainer = mToolBar.findViewById(R.id.custom_title_container);
		customTitleContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title returns to HomeActivity, clearing activities above it, and
				// closes the current one.
				Intent upIntent = new Intent(getActivity(), HomeActivity.class);
				upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				getActivity().finish();
			}
		});
	}

	/**
	 * Calls the one-argument overload first, which hides the page label, then shows it again only
	 * when a non-empty count text is given.
	 */
	public void updateCustomTitle(String title, String pageNumber) {
		if (title == null || title.isEmpty()) {
			title = getString(R.string.product_search_hint);
		}
		updateCustomTitle(title);
		if (pageNumber != null && !pageNumber.isEmpty()) {
			TextView pageTitle = (TextView) mToolBar.findViewById(R.id.title_page);
			pageTitle.setText(pageNumber);
			pageTitle.setVisibility(View.VISIBLE);
		}
	}

	public void updateCustomTitle(String title) {

		TextView titleField = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
		if (title != null && !title.isEmpty()) {
			titleField.setText(title);
		} else {
			titleField.setText(R.string.product_search_hint);
		}
		// The page/result-count label is hidden on every plain title update; only the two-argument
		// overload makes it visible again.
		TextView pageTitle = (TextView) mToolBar.findViewById(R.id.title_page);
		pageTitle.setVisibility(View.GONE);

	}

	@Override
	public Loader<ProductSearchResults> onCreateLoader(int id, Bundle args) {
		if (getActivity() != null) {
			updateCustomTitle(mQuery);
		}

		// The loader searches for the fragment's query, not for anything in args.
		return new ProductSearchLoader(getActivity(), mQuery);
	}

	@Override
	public void onLoadFinished(Loader<ProductSearchResults> loader, ProductSearchResults data) {
		// Kept for onItemClick, menu visibility and the recommendation check.
		mData = data;
		mLoadingView.setVisibility(View.GONE);
		if (data != null) {

			final int size = data.size();
			if (size != 0) {
				mGridView.setAdapter(new SimpleBrochuresGridAdapter(getActivity(), R.layout.grid_brochure_item, data, true, false));

				if (getActivity() != null) {
					updateCustomTitle(
									mQuery,
									getResources().getQuantityString(R.plurals.search_results, size, size)
					);
				}

				mEmptyView.setVisibility(View.GONE);
				// If the ticker lookup is still running, mIsInTicker is not settled yet and its
				// onPostExecute runs the check instead.
				if (!mIsTickerLookupPending) {
					this.checkSearchForAlertRecomendation();
				}
			} else {
				// Zero results: with a query the texts say nothing was found, without one they
				// invite the user to start searching.
				if (mQuery != null && !mQuery.isEmpty()) {
					((TextView) mEmptyOffersView.findViewById(R.id.empty_title)).setText(R.string.search_result_title);
					((TextView) mEmptyOffersView.findViewById(R.id.empty_subtitle)).setText(R.string.search_result_subtitle);
				} else {
					((TextView) mEmptyOffersView.findViewById(R.id.empty_title)).setText(R.string.search_start_title);
					((TextView) mEmptyOffersView.findViewById(R.id.empty_subtitle)).setText(R.string.search_start_subtitle);
				}
				mEmptyOffersView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} else {
			// A null result counts as an error; the reload button is hidden so only the message
			// shows.
			mEmptyErrorView.findViewById(R.id.reload_button).setVisibility(View.GONE);
			mEmptyErrorView.setVisibility(View.VISIBLE);
		}
		// Rebuilds the menu so the alert item's visibility follows whether results now exist.
		getActivity().invalidateOptionsMenu();
	}

	private void checkSearchForAlertRecomendation() {

		// add recomendations just in new searches
		final String nameKey = mQuery;
		// Clearing the flag first makes the check run at most once per new search, even though
		// both onLoadFinished and onPostExecute can call it.
		if (mIsNewSearch) {
			// Only the first load of a new search creates alert recomendations
			mIsNewSearch = false;
			boolean isActivateRecomendation = Settings.getInstance(getActivity()).isRecommendationActivated(getActivity());
			SharedPreferences searchLog = getActivity().getSharedPreferences(SEARCH_LOG_KEY, Activity.MODE_PRIVATE);

			if (isActivateRecomendation) {
				if (!mIsInTicker) {
					TickerRecommendManager.insertRecommendAlert(getActivity(), mQuery);

					// Count example: first search stores 1; second reads 1, (1+1)%3 is not 0,
					// stores 2; third reads 2, (2+1)%3 is 0, shows the dialog and stores 3; the
					// sixth search shows it again.
					if (searchLog.contains(nameKey)) {
						//  Put the searched one's on the log, it can be used to count repeated searches
						int repetitions = searchLog.getInt(nameKey, 0);
						if ((repetitions + 1) % ALERT_OCURRENCES_TO_RECOMEND == 0) {
							showAddAlertDialogForRepeatedSearch();
						}
						searchLog.edit().putInt(nameKey, ++repetitions).commit();
					} else {
						searchLog.edit().putInt(nameKey, 1).commit();
					}
				} else {
					// The query is already a ticker, so any pending recommendation for it is
					// removed.
					TickerRecommendManager.deleteRecommendAlert(getActivity(), mQuery);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ProductSearchResults> loader) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Position 0 is the header view and positions beyond mData.size() are the footer; both are
		// ignored, and data index is position - 1.
		if (position < 1 || position > mData.size()) {
			return;
		}
		ProductSearchResult result = mData.get(position - 1);

		if(result != null && result.getBrochure() != null){
			BrochureHelper.initViewer(getActivity(), result.getBrochure().getId(), "Search")
							.setPreviewUrl(result.getBrochure().getBrochurePreviewImage())
							.setPage(result.getPageNr())
							.view(getActivity(), view.findViewById(R.id.image));
		}else {
			Toast.makeText(getActivity(), R.string.brochure_error, Toast.LENGTH_SHORT).show();
		}

	}

	private void toggleTickerItem(MenuItem item) {
		if (mIsInTicker) {
			item.setIcon(R.drawable.ico_alerts_enabled);
		} else {
			item.setIcon(R.drawable.ico_alerts_disabled);
		}
	}

	private void showTickerDialog() {

		// When the query is already a ticker, removal is confirmed through a dialog; adding
		// happens immediately without one.
		if (mIsInTicker) {
			String title;
			if (mIsInTicker) {
				title = getString(R.string.remove_ticker);
			} else {
				title = getString(R.string.add_ticker);
			}

			String message;
			if (mIsInTicker) {
				message = getString(R.string.ticker_message_remove);
			} else {
				message = getString(R.string.ticker_message_add_product, mQuery);
			}

			String buttonText;
			if (mIsInTicker) {
				buttonText = getString(R.string.icon_badge_ticker_remove);
			} else {
				buttonText = getString(R.string.icon_badge_ticker_add);
			}

			new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									toogleTicker(mIsInTicker);
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.show();
		} else {
			this.toogleTicker(mIsInTicker);
		}
	}

	/**
	 * Receives the state before toggling: true means the ticker is removed, false means it is
	 * added; the toast text follows that state and mIsInTicker is then flipped to the opposite.
	 */
	private void toogleTicker(boolean showTickerToast) {
		// Passes the current state so TickerManager knows whether to add or remove.
		TickerManager.getInstance().toggleTicker(getActivity(), mQuery, mIsInTicker, "ProductSearch");

		Resources res = getResources();

		String text;
		if (showTickerToast) {
			text = res.getString(R.string.toast_ticker_removed, mQuery);
		} else {
			text = res.getString(R.string.toast_ticker_added, mQuery);
		}
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

		mIsInTicker = !showTickerToast;
		// Keeps the stored recommendation for this query in step with the new ticker state.
		TickerRecommendManager.toggleAlertRecommendInDB(getActivity(), mIsInTicker, mQuery);

		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_fragment_menu, menu);

		MenuItem tickerItem = menu.findItem(R.id.menu_ticker_add);
		// Picks the enabled or disabled alert icon from the current mIsInTicker; the menu is
		// rebuilt whenever that flag changes.
		this.toggleTickerItem(tickerItem);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Activity activity = getActivity();
		SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
		final MenuItem searchItem = (MenuItemImpl) menu.findItem(R.id.menu_search);
		final MenuItem alertItem = menu.findItem(R.id.menu_ticker_add);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));


		mSearchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the alert item while the search field is being edited and shows it only
				// when results exist.
				alertItem.setVisible((mData != null && mData.getCount() > 0) && !mSearchView.hasFocus());
			}
		});

		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				alertItem.setVisible(mData != null && mData.getCount() > 0);
				return false;
			}
		});

		// Focus goes to the search field only when there are neither results nor a query, i.e. an
		// empty search screen waiting for input.
		boolean isInFocus = !((mData != null && mData.getCount() > 0) || (mQuery != null && !mQuery.isEmpty()));
		alertItem.setVisible((mData != null && mData.getCount() > 0) && !mSearchView.hasFocus());
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

		boolean isSoftKeyboardShown = imm.isAcceptingText();

		if (isInFocus && !mSearchView.hasFocus()) {
			mSearchView.requestFocus();
			mSearchView.setFocusable(true);
			mSearchView.setIconified(false);
			mSearchView.requestFocusFromTouch();
		}

		// Opens the keyboard if it is not already accepting text; otherwise, when results or a
		// query exist, focus is dropped and the keyboard kept hidden.
		if (isInFocus && !isSoftKeyboardShown) {
			mSearchView.setSubmitButtonEnabled(false);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else if (!isInFocus) {
			mSearchView.clearFocus();
			Activity parentActivity = getActivity();
			parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled;
		// Only the alert item is handled here; any other item returns false so other handlers can
		// process it.
		if (id == R.id.menu_ticker_add) {
			showTickerDialog();
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}
}
