/*
 * Shows search results for a query inside a fragment. The arguments set by newInstance fix the
 * query, its type and flags. onCreateView wires the toolbar, the results grid with its header and
 * footer, the view pager and the suggestion list. onActivityCreated then builds the sliding tabs
 * for the pager and starts a loader chosen by the query type. Background AsyncTasks, loaders,
 * listeners and a local broadcast receiver reach the fragment's private state through static
 * accessors that take the fragment as their first argument. performSearch hands query text to
 * SearchProvider, and suggestion cursors come back through setSuggestions; the fragment owns those
 * cursors and closes them.
 */
package es.galrobex.android.fragment.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.etsy.android.grid.StaggeredGridView;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.provider.SearchProvider;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.views.ProductSearchViewPager;
import es.galrobex.android.views.slidingtab.SlidingTabLayout;

import java.util.concurrent.RejectedExecutionException;

import unnamed.BaseActivity;
import unnamed.ResultsAdapter;
import unnamed.BaseFragment;
import unnamed.HeaderState;
import unnamed.FooterAdapter;
import unnamed.RefreshReceiver;
import unnamed.FavouriteConfirmListener;
import unnamed.LoadResultsTask;
import unnamed.ResultsCloseListener;
import unnamed.ResultsQueryListener;
import unnamed.PreloadTask;
import unnamed.TabSelectListener;
import unnamed.SearchStateTask;
import unnamed.ConfirmListener;
import unnamed.CancelListener;
import unnamed.GridItemClickListener;
import unnamed.SuggestionClickListener;
import unnamed.PageChangeListener;
import unnamed.FavouriteCancelListener;
import unnamed.ResultsPagerAdapter;
import unnamed.SearchHost;
import unnamed.ProductLoader;
import unnamed.SearchLoader;
import unnamed.CategoryLoader;
import unnamed.ScrollListener;
import unnamed.CategoryLoadListener;
import unnamed.SearchSession;
import unnamed.RetailerInfo;
import unnamed.ResultEntry;
import unnamed.ResultList;
import unnamed.SearchLog;
import unnamed.DataHelper;
import unnamed.PageScrollListener;
import unnamed.TabClickListener;
import unnamed.SearchListener;

public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, CategoryLoadListener, SearchListener {

	private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Created at the end of onCreateView; until then performSearch does nothing.
     */
    private SearchProvider searchProvider;
    /**
     * Set in onAttach only when the activity implements SearchHost; otherwise it stays null.
     */
    private SearchHost host;
    private String query;
    /**
     * A value of PRODUCT or RETAILER, in any case, selects the ProductLoader in onActivityCreated;
     * any other value, or null, selects the SearchLoader.
     */
    public String queryType;
    /**
     * Read in onCreate with Bundle.getInt, which defaults to 0, so this is 0 rather than null when
     * no id was passed.
     */
    public Integer objectId;
    /**
     * Page shown by the view pager; refreshPagerState forces it back to 0 whenever there are no
     * results.
     */
    private int pageIndex = 0;
    /**
     * Cleared by trackNewSearch on its first use. It is also false after a restore, because
     * onCreate requires a null savedInstanceState.
     */
    private boolean isNewSearch = false; /* a new search is logged only once */
    /**
     * Static, so one SearchSession is shared by every SearchFragment in the process and outlives
     * each instance; it is read and written through the static accessors.
     */
    private static SearchSession sharedInstance;
    /**
     * Null until results arrive; refreshPagerState and onPrepareOptionsMenu treat null and empty
     * alike.
     */
    public ResultList results;

    @Bind(R.id.toolbar)
    Toolbar mToolBar;

    /**
     * Whether the current query is saved as a favourite. startSearchTask clears it for an empty
     * query, and it decides which dialog, log call and loading text are used.
     */
    private boolean isFavourite;
    /**
     * Taken from the arguments in onCreate; clearOpenViewer resets it to false.
     */
    private boolean openViewer = false;
    private String openViewerOrigin;
    private View errorView;
    private View noResultsView;
    private SlidingTabLayout tabLayout;
    private SearchView searchView;
    private View resultsView;

    private String searchFilter;
    private View loadingView;

    /**
     * Both this and footerAdapter are created lazily by initHeaderState and initFooterAdapter, so
     * repeated calls keep the first instance.
     */
    private HeaderState headerState;
    private FooterAdapter footerAdapter;

    // ui elements that need to be updated dynamically
    private TextView headerText;
    private TextView countText;
    private TextView subtitleText;
    private ImageView iconView;
    private ProgressBar progressBar;
    private View loadingContainer;
    private View footerView;
    private ScrollListener scrollListener;
    private StaggeredGridView gridView;
    private ResultsAdapter adapter;
    private View overlayView;
    private View bannerView;

    /**
     * Registered for the "custom-intent" local broadcast in onActivityCreated and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
    /**
     * Only written through setPendingLoad.
     */
    private boolean hasPendingLoad = false;
    private ProductSearchViewPager viewPager;
    private ResultsPagerAdapter pagerAdapter;

    private View emptyView;
    private View resultsContainer;
    /**
     * The suggestion cursor is owned by this fragment: setSuggestions replaces it and closes the
     * old one, and onDestroy closes the last one.
     */
    private ListView suggestionList;
    private SimpleCursorAdapter suggestionAdapter;
    private Cursor suggestionCursor;
    /**
     * Guards the loading-text update in onPrepareOptionsMenu.
     */
    private boolean hasTabs = false;

	/**
	 * Each loader is created on first need and then kept, so later initLoader or restartLoader
	 * calls reuse the same callback object.
	 */
	SearchLoader searchLoader;
	ProductLoader productLoader;
	public CategoryLoader categoryLoader;

    /* getters, setters */

    public static SearchFragment newInstance(String query, String filter, Integer filterId, boolean openViewer, boolean isNewSearch) {
        // Type and objectId are stored only when non-null, so onCreate then reads null and 0 for
        // them. The query goes under SearchManager.QUERY, the key the platform search intents use.
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SearchManager.QUERY, query);
        if (filter != null) {
            bundle.putString("type", filter);
        }
        if (filterId != null) {
            bundle.putInt("objectId", filterId);
        }
        bundle.putBoolean("openViewer", openViewer);
        bundle.putBoolean("isNewSearch", isNewSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SearchSession getSharedInstance() {
        return sharedInstance;
    }

    public static SearchSession setSharedInstance(SearchSession retainedAdapter) {
        SearchFragment.sharedInstance = retainedAdapter;
        return retainedAdapter;
    }

    /**
     * These static accessors take the fragment as their first argument and give listener and task
     * classes access to private fields; each setter returns the value it stored.
     */
    public static SearchHost getHost(SearchFragment searchFragment) {
        return searchFragment.host;
    }

    public static ResultList getResults(SearchFragment searchFragment) {
        return searchFragment.results;
    }

    public static ResultList setResults(SearchFragment searchFragment, ResultList resultList) {
        searchFragment.results = resultList;
        return resultList;
    }

    public static View getNoResultsView(SearchFragment searchFragment) {
        return searchFragment.noResultsView;
    }

    public static View getLoadingView(SearchFragment searchFragment) {
        return searchFragment.loadingView;
    }

    public static View getEmptyView(SearchFragment searchFragment) {
        return searchFragment.emptyView;
    }

    public static HeaderState getHeaderState(SearchFragment searchFragment) {
        return searchFragment.headerState;
    }

    public static HeaderState setHeaderState(SearchFragment searchFragment, HeaderState headerState) {
        searchFragment.headerState = headerState;
        return headerState;
    }

    public static FooterAdapter getFooterAdapter(SearchFragment searchFragment) {
        return searchFragment.footerAdapter;
    }

    public static FooterAdapter setFooterAdapter(SearchFragment searchFragment, FooterAdapter footerAdapter) {
        searchFragment.footerAdapter = footerAdapter;
        return footerAdapter;
    }

    public static ScrollListener getScrollListener(SearchFragment searchFragment) {
        return searchFragment.scrollListener;
    }

    public static ListView getSuggestionList(SearchFragment searchFragment) {
        return searchFragment.suggestionList;
    }

    public static StaggeredGridView getGridView(SearchFragment searchFragment) {
        return searchFragment.gridView;
    }

    public static View getTitleBar(SearchFragment searchFragment) {
        return searchFragment.bannerView;
    }

    /**
     * Creates the header state only when none exists, so calling it again keeps the earlier state.
     */
    public static void initHeaderState(SearchFragment searchFragment) {
        if (searchFragment.headerState == null) {
            searchFragment.headerState = new HeaderState();
        }
    }

    /**
     * Same lazy creation for the footer adapter, which is built with this fragment.
     */
    public static void initFooterAdapter(SearchFragment searchFragment) {
        if (searchFragment.footerAdapter == null) {
            searchFragment.footerAdapter = new FooterAdapter(searchFragment);
        }
    }

    public static ProgressBar getProgressBar(SearchFragment searchFragment) {
        return searchFragment.progressBar;
    }

    public static View getLoadingContainer(SearchFragment searchFragment) {
        return searchFragment.loadingContainer;
    }

    public static ImageView getIconView(SearchFragment searchFragment) {
        return searchFragment.iconView;
    }

    public static TextView getCountText(SearchFragment searchFragment) {
        return searchFragment.countText;
    }

    public static TextView getSubtitleText(SearchFragment searchFragment) {
        return searchFragment.subtitleText;
    }

    public static ResultsAdapter getAdapter(SearchFragment searchFragment) {
        return searchFragment.adapter;
    }

    public static ResultsAdapter setAdapter(SearchFragment searchFragment, ResultsAdapter adapter) {
        searchFragment.adapter = adapter;
        return adapter;
    }

    public static String setSearchFilter(SearchFragment searchFragment, String searchFilter) {
        searchFragment.searchFilter = searchFilter;
        return searchFilter;
    }

    public static String getSearchFilter(SearchFragment searchFragment) {
        return searchFragment.searchFilter;
    }

    public static boolean setPendingLoad(SearchFragment searchFragment, boolean hasPendingLoad) {
        searchFragment.hasPendingLoad = hasPendingLoad;
        return hasPendingLoad;
    }

    public static View getResultsContainer(SearchFragment searchFragment) {
        return searchFragment.resultsContainer;
    }

    public static Cursor getSuggestionCursor(SearchFragment searchFragment) {
        return searchFragment.suggestionCursor;
    }

    public static View getResultsView(SearchFragment searchFragment) {
        return searchFragment.resultsView;
    }

    public static View getErrorView(SearchFragment searchFragment) {
        return searchFragment.errorView;
    }

    public static boolean isOpenViewer(SearchFragment searchFragment) {
        return searchFragment.openViewer;
    }

    /**
     * Always returns false, the value just stored.
     */
    public static boolean clearOpenViewer(SearchFragment searchFragment) {
        searchFragment.openViewer = false;
        return false;
    }

    public static String getOpenViewerOrigin(SearchFragment searchFragment) {
        return searchFragment.openViewerOrigin;
    }

    public static boolean isFavourite(SearchFragment searchFragment) {
        return searchFragment.isFavourite;
    }

    public static boolean setFavourite(SearchFragment searchFragment, boolean isFavourite) {
        searchFragment.isFavourite = isFavourite;
        return isFavourite;
    }

    public static String getQuery(SearchFragment searchFragment) {
        return searchFragment.query;
    }

    public static String getQueryType(SearchFragment searchFragment) {
        return searchFragment.queryType;
    }

    public static String setQueryType(SearchFragment searchFragment, String queryType) {
        searchFragment.queryType = queryType;
        return queryType;
    }

    public static SlidingTabLayout getTabLayout(SearchFragment searchFragment) {
        return searchFragment.tabLayout;
    }

    public static int setPageIndex(SearchFragment searchFragment, int pageIndex) {
        searchFragment.pageIndex = pageIndex;
        return pageIndex;
    }

    /**
     * These three forward to private instance methods so that outside classes can trigger them.
     */
    public static void applyFooterVisibility(SearchFragment searchFragment, int visibility) {
        searchFragment.setFooterVisibility(visibility);
    }

    public static void requestFavouriteUpdate(SearchFragment searchFragment, boolean isFavourite) {
        searchFragment.updateFavourite(isFavourite);
    }

    public static void updatePagerState(SearchFragment searchFragment) {
        searchFragment.refreshPagerState();
    }

    /**
     * The cast needs the fragment to be attached to a BaseActivity. Titles are skipped when the
     * activity has no support action bar.
     */
    public final void setTitles(String title, String subtitle) {
        BaseActivity homeActivity = (BaseActivity) getActivity();
        ActionBar actionBar = homeActivity.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    /* tool methods */

    public static void openFirstResult(SearchFragment searchFragment, ResultList resultList, String originId) {
        // Nothing happens when the first entry or its retailer info is null; otherwise that result
        // opens in HomeActivity's viewer.
        ResultEntry entry = resultList.get(0);
        if (entry != null) {
            RetailerInfo retailerInfo = entry.retailerInfo;
            if (retailerInfo != null) {
                Intent intent = new Intent(searchFragment.getActivity(), HomeActivity.class);
                // CLEAR_TOP reuses an existing HomeActivity and drops the activities above it.
                // NO_ANIMATION, together with overridePendingTransition(0, 0) below, removes the
                // transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("tab", 0);
                intent.putExtra("xbrochureId", retailerInfo.brochureId);
                // The page number is sent as a String, not an int.
                intent.putExtra("xpageNum", Integer.toString(entry.pageNumber));
                // Only a non-empty originId adds the origin extra and the store favourite toggle.
                // The toggle sends the user's stored location and an analytics event along with
                // it.
                if (!TextUtils.isEmpty(originId)) {
                    intent.putExtra("xoriginId", originId);
                    UserLocation trackingData = UserLocationUtil.getUserLocation(searchFragment.getActivity());
                    if (!searchFragment.isFavourite) {
                        String action = searchFragment.isFavourite ? "FAVOURITE_REMOVE" : "FAVOURITE";
                        GoogleAnalyticsEvent event = new GoogleAnalyticsEvent("offers", action);
                        UtilFavourites.getInstance().toggleFavourite(searchFragment.getActivity(), retailerInfo.storeId, searchFragment.isFavourite,
                                "StoreDetails", trackingData.getLatitude(), trackingData.getLongitude(), trackingData.getCity(), event);
                    }
                }
                // The "openViewer" category is set on every intent built here.
                intent.addCategory("openViewer");
                searchFragment.startActivity(intent);
                searchFragment.getActivity().overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Logs a new search once: isNewSearch is cleared first, so later calls do nothing, and nothing
     * is logged while tracking is off. Favourite searches go to logFavouriteSearch. Other searches
     * are logged and counted per query text in the "searchNameLogKey" preferences, where the
     * stored value is the number of searches made.
     */
    public static void trackNewSearch(SearchFragment searchFragment, boolean promptFavourite) {
        String searchQuery = searchFragment.query;
        if (searchFragment.isNewSearch) {
            searchFragment.isNewSearch = false;
            boolean trackingEnabled = DataHelper.isTrackingEnabled(searchFragment.getActivity());
            SharedPreferences preferences = searchFragment.getActivity().getSharedPreferences("searchNameLogKey", Context.MODE_PRIVATE);
            if (trackingEnabled) {
                if (!searchFragment.isFavourite) {
                    SearchLog.logSearch(searchFragment.getActivity(), searchFragment.query);
                    if (preferences.contains(searchQuery)) {
                        // Trace: the first search stores 1. The second reads 1; (1+1)%3 is not 0,
                        // so it stores 2. The third reads 2; (2+1)%3 == 0, so the dialog shows if
                        // promptFavourite is true, and then 3 is stored. The dialog therefore
                        // comes on searches 3, 6, 9 and so on.
                        int searchCount = preferences.getInt(searchQuery, 0);
                        /* offer to save the search as favourite on every third search */
                        if ((searchCount + 1) % 3 == 0 && promptFavourite) {
                            new AlertDialog.Builder(searchFragment.getActivity()).setTitle(searchFragment.getString(R.string.old_search_favourite_title))
                                    .setMessage(searchFragment.getString(R.string.old_search_favourite_question, searchFragment.query))
                                    .setPositiveButton(R.string.old_search_favourite_yes, new ConfirmListener(searchFragment))
                                    .setNegativeButton(R.string.old_search_cancel, new CancelListener(searchFragment)).show();
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        searchCount++;
                        // commit() writes synchronously, so the new count is saved before the
                        // method returns.
                        editor.putInt(searchQuery, searchCount).commit();
                    } else {
                        preferences.edit().putInt(searchQuery, 1).commit();
                    }
                } else {
                    SearchLog.logFavouriteSearch(searchFragment.getActivity(), searchFragment.query);
                }
            }
        }
    }

    public static void highlightQuery(SearchFragment searchFragment) {
        String searchQuery = searchFragment.query;
        String text = searchFragment.getString(R.string.old_search_results_for, searchQuery);
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below needs. The
        // first occurrence of the query in the formatted header is then coloured with
        // old_search_highlight.
        searchFragment.headerText.setText(text, TextView.BufferType.SPANNABLE);
        int color = searchFragment.getResources().getColor(R.color.old_search_highlight);
        Spannable spannable = (Spannable) searchFragment.headerText.getText();
        int start = text.indexOf(searchQuery);
        spannable.setSpan(new ForegroundColorSpan(color), start, searchQuery.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        query = getArguments().getString(SearchManager.QUERY);
        queryType = getArguments().getString("type");
        objectId = getArguments().getInt("objectId");
        // A fragment recreated from saved state has a non-null savedInstanceState, so the same
        // search is not tracked again after a configuration change.
        isNewSearch = getArguments().getBoolean("isNewSearch") && savedInstanceState == null;
        openViewer = getArguments().getBoolean("openViewer");
        openViewerOrigin = getArguments().getString("openViewerOrigin");

        HomeActivity.currentTarget = "";
    }

    @Override
    public final void onDestroy() {
        // The receiver was registered with the activity's LocalBroadcastManager, so it can only be
        // unregistered while an activity is available.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
        // Closing releases the cursor, and nulling the field keeps refreshSuggestions from using a
        // closed cursor.
        if (suggestionCursor != null) {
            suggestionCursor.close();
            suggestionCursor = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onAttach(Activity activity) {
        if (activity instanceof SearchHost) {
            this.host = (SearchHost) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);

        // Reads the favourite state in the background for a non-empty query; onResume starts the
        // same task again.
        startSearchTask();

	    // Found in the activity's layout, not in this fragment's view.
	    tabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);

        /* attach the view pager and build one tab per page */
        SlidingTabLayout slidingTabLayout = tabLayout;
        ViewPager pager = viewPager;
        // Old tabs are removed first, so a rebuild never leaves duplicate tabs. With a null pager
        // the strip simply stays empty.
        slidingTabLayout.tabStrip.removeAllViews();
        slidingTabLayout.viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(new PageScrollListener(slidingTabLayout, (byte) 0));
            PagerAdapter tabAdapter = slidingTabLayout.viewPager.getAdapter();
            TabClickListener tabClickListener = new TabClickListener(slidingTabLayout, (byte) 0);
            // Builds one tab per adapter page, and getPageTitle supplies each label.
            for (int i = 0; i < tabAdapter.getCount(); i++) {
                View tabView = null;
                TextView tabTitleView = null;
                // A tab layout id of 0 means there is no custom layout, so the default TextView
                // below is built instead.
                if (slidingTabLayout.tabViewLayoutId != 0) {
                    tabView = LayoutInflater.from(slidingTabLayout.getContext()).inflate(slidingTabLayout.tabViewLayoutId, slidingTabLayout.tabStrip, false);
                    tabTitleView = (TextView) tabView.findViewById(slidingTabLayout.tabViewTextViewId);
                }
                if (tabView == null) {
                    Context context = slidingTabLayout.getContext();
                    TextView defaultTabView = new TextView(context);
                    tabView = defaultTabView;
                    defaultTabView.setGravity(Gravity.CENTER);
                    defaultTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                    defaultTabView.setTextColor(slidingTabLayout.getContext().getResources().getColor(R.color.old_search_tab_text));
                    defaultTabView.setTypeface(Typeface.DEFAULT_BOLD);
                    // selectableItemBackground gives the touch highlight and is resolved from the
                    // theme only on Honeycomb and later. setAllCaps needs Ice Cream Sandwich.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        TypedValue outValue = new TypedValue();
                        slidingTabLayout.getContext().getTheme()
                                .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        defaultTabView.setBackgroundResource(outValue.resourceId);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        defaultTabView.setAllCaps(true);
                    }
                    // 16dp converted to pixels: at density 2.0 this is 32 px on every side.
                    int padding = (int) (16.0F * slidingTabLayout.getResources().getDisplayMetrics().density);
                    defaultTabView.setPadding(padding, padding, padding, padding);
                    /* tabs share the screen width equally */
                    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // Example: a display 1080 px wide with 3 pages gives each tab 360 px; integer
                    // division drops any remainder.
                    defaultTabView.setWidth(size.x / slidingTabLayout.viewPager.getAdapter().getCount());
                }
                (tabTitleView == null && TextView.class.isInstance(tabView) ? (TextView) tabView : tabTitleView).setText(tabAdapter.getPageTitle(i));
                tabView.setOnClickListener(tabClickListener);
                slidingTabLayout.tabStrip.addView(tabView);
            }
        }

        // Each tab child gets its index as its view id and a content description built from that
        // index.
        ViewGroup tabContainer = (ViewGroup) tabLayout.getChildAt(0);
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View tab = tabContainer.getChildAt(i);
            tab.setId(i);
            tab.setContentDescription("tab " + i + "1");
        }
        // TabSelectListener receives tab selections together with this fragment.
        tabLayout.tabListener = new TabSelectListener(this);

        /* listen to refresh events from brochure viewer */
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("custom-intent"));

        final SearchFragment searchFragment;
        searchFragment = this;

		if (!TextUtils.isEmpty(query)) {

			// A type of PRODUCT or RETAILER, case ignored, uses the product loader, with
			// hasRetailer true only for RETAILER. Anything else, including null, uses the search
			// loader. Both loaders get the fragment arguments. initLoader with ids 10 and 9
			// reconnects to an existing loader of that id instead of starting a new load.
			boolean hasProduct = false, hasRetailer = false, careAboutTabs = true;

			if (!TextUtils.isEmpty(queryType) && queryType.equalsIgnoreCase("PRODUCT")){
				hasProduct = true;
			} else if(!TextUtils.isEmpty(queryType) && queryType.equalsIgnoreCase("RETAILER")) {
				hasRetailer = true;
			}
			else {
				careAboutTabs = true;
			}

			if (hasProduct || hasRetailer){

				careAboutTabs = false;
				if (productLoader == null){
					productLoader = new ProductLoader(searchFragment, hasRetailer);
				}
				ProductLoader loader = productLoader;
				searchFragment.getLoaderManager().initLoader(10, searchFragment.getArguments(), loader);
			}

			if(careAboutTabs) {
				if (searchLoader == null){
					searchLoader = new SearchLoader(searchFragment, (byte) 0);
				}
				SearchLoader loader = searchLoader;
				searchFragment.getLoaderManager().initLoader(9, searchFragment.getArguments(), loader);
			}

		} else {
			// With an empty query no loader starts and the error view is hidden.
			if (errorView != null) {
				errorView.setVisibility(View.GONE);
			}
		}

		/* hide error view when there is no search type */
		if (queryType == null) {
			errorView.setVisibility(View.GONE);
		}

	}

    @Override
    public final void onResume() {
        super.onResume();

	    /* refresh results in case it was changed on item preview */
        startSearchTask();
    }

    /**
     * Runs SearchStateTask only for a non-empty query; with no query the favourite flag is just
     * cleared.
     */
    private void startSearchTask() {
        if (query != null && !query.isEmpty()){
            FragmentActivity activity = getActivity();
            AsyncTask<Void, Void, Void> searchTask = new SearchStateTask(this, activity);
            // From Honeycomb on, execute() runs tasks one at a time, so THREAD_POOL_EXECUTOR lets
            // this task run alongside others. A full pool throws RejectedExecutionException, which
            // is ignored, and the task then does not run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (RejectedExecutionException ignored) {
                }
            } else {
                searchTask.execute();
            }
        } else {
            isFavourite = false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View contentView = inflater.inflate(R.layout.old_fragment_search, container, false);

        // Fills mToolBar through SearchFragment$$ViewBinder, so it must come before mToolBar is
        // used.
        ButterKnife.bind(this, contentView);

        /* setup toolbar */
	    BaseActivity homeActivity = (BaseActivity) getActivity();
        mToolBar.setNavigationIcon(R.drawable.old_search_back);
        // After setSupportActionBar, the delegate's support action bar wraps this toolbar, so the
        // title calls below reach it.
        homeActivity.setSupportActionBar(mToolBar);

        /* init action bar */
	    ActionBar actionBar = homeActivity.getDelegate().getSupportActionBar();
	    if (actionBar != null) {
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.show();
            setTitles(getString(R.string.old_search_title), null);
	    }

        resultsView = contentView.findViewById(R.id.resultsView);
        gridView = (StaggeredGridView) contentView.findViewById(R.id.grid_view);

        // Both views are inflated without a parent. footerView here is a local variable; the field
        // of that name is filled later by setFooterVisibility.
        View headerView = inflater.inflate(R.layout.old_search_header, null, false);
        View footerView = inflater.inflate(R.layout.old_search_footer, null, false);

        gridView.addHeaderView(headerView);
        gridView.addFooterView(footerView);
        // The first call stores the go button as footerView.
        setFooterVisibility(View.VISIBLE);

        gridView.setOnItemClickListener(new GridItemClickListener(this));

        overlayView = contentView.findViewById(R.id.gap_view);
        bannerView = contentView.findViewById(R.id.title_bar);

        // ScrollListener gets the overlay view, which setFooterVisibility also shows and hides.
        scrollListener = new ScrollListener(getActivity(), this, overlayView);
        gridView.setOnScrollListener(scrollListener);

        // init ui elements
        headerText = (TextView) contentView.findViewById(R.id.heading_text);
        countText = (TextView) contentView.findViewById(R.id.count_text);
        subtitleText = (TextView) contentView.findViewById(R.id.text_text);
        iconView = (ImageView) contentView.findViewById(R.id.icon_view);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        loadingContainer = contentView.findViewById(R.id.loading_row);

        emptyView = contentView.findViewById(android.R.id.empty);
        noResultsView = contentView.findViewById(R.id.zeroresults);
        loadingView = contentView.findViewById(R.id.loadingView);
        errorView = contentView.findViewById(R.id.errorView);

	    viewPager = (ProductSearchViewPager) contentView.findViewById(R.id.pager);

        // The child fragment manager keeps the page fragments nested inside this fragment.
        pagerAdapter = new ResultsPagerAdapter(SearchFragment.this, getChildFragmentManager(), this);

	    viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new PageChangeListener(this));

	    // While results is null or empty, this disables swiping and selects page 0.
	    refreshPagerState();

        /* init suggestion ui */
        resultsContainer = contentView.findViewById(R.id.resultsContainer);
        suggestionList = (ListView) contentView.findViewById(R.id.resultsList);
        suggestionList.setOnItemClickListener(new SuggestionClickListener(this));

        // Does nothing unless a suggestion cursor is already held; if one is, the suggestions come
        // back when the view is recreated.
        refreshSuggestions();

        // Created last, so a performSearch call before this point does nothing.
        searchProvider = new SearchProvider(homeActivity);

        return contentView;
    }

    /**
     * Needs an attached activity, a cursor and the list. A new adapter is built each time around
     * the current cursor and shows SUGGEST_COLUMN_TEXT_1 in R.id.title. Flag 0 means the adapter
     * registers no content observer.
     */
    private void refreshSuggestions() {
        if (getActivity() != null && suggestionCursor != null && suggestionList != null) {
            String[] columns = {SearchManager.SUGGEST_COLUMN_TEXT_1};
            int[] layout = {R.id.title};
            suggestionAdapter = new SimpleCursorAdapter(getActivity(), R.layout.old_search_suggestion_item, suggestionCursor, columns, layout, 0);
            suggestionList.setAdapter(suggestionAdapter);
        }
    }

    /**
     * Swiping is allowed only with at least one result; otherwise the page index is reset so that
     * setCurrentItem shows page 0. viewPager must already be set, which onCreateView does before
     * calling this.
     */
    private void refreshPagerState() {

	    // calculate if there are results
	    if (results != null && results.size() > 0) {
		    viewPager.swipeEnabled = true;
	    } else {
		    pageIndex = 0; // reset page number
		    viewPager.swipeEnabled = false;
	    }

	    viewPager.setCurrentItem(pageIndex);

    }

    /**
     * Shows or hides the go button, the cached footer view and the overlay. On the first call the
     * button found in the grid is cached in footerView; later calls also set the cached view, even
     * if findViewById no longer finds the button.
     */
    private void setFooterVisibility(int visibility) {
        View goButton = gridView.findViewById(R.id.btn_retailers);
        if (goButton != null) {
            goButton.setVisibility(visibility);
        }
        if (footerView == null) {
            footerView = goButton; // remember view once so we can show it again
        } else {
            footerView.setVisibility(visibility);
        }
        if (overlayView != null) {
            overlayView.setVisibility(visibility);
        }
    }

	@Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.old_search, menu);
    }

    /**
     * Runs each time the menu is prepared. The search view gets its listeners again, and focus and
     * keyboard follow whether there is anything to show.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            searchView.setQueryHint(getString(R.string.old_search_hint));
            searchView.setOnCloseListener(new ResultsCloseListener(this));
            searchView.setOnQueryTextListener(new ResultsQueryListener(this));

            /* nothing to show yet: no results and no query */
            boolean isEmpty = !(results != null && results.size() > 0 || query != null && !query.isEmpty());

            if (loadingView != null && hasTabs) {
                TextView loadingText = (TextView) loadingView.findViewById(R.id.loadingText);
                loadingText.setText(isFavourite ? R.string.old_search_loading_favourite : R.string.old_search_loading);
            }

            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // isAcceptingText serves as the test for whether a keyboard is already open.
            boolean hasKeyboard = inputMgr.isAcceptingText();

            /* focus the search field while there is nothing to show */
            if (isEmpty && !searchView.hasFocus()) {
                searchView.requestFocus();
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
            }

            // The keyboard is opened only when nothing is shown and none is open. With results or
            // a query, the search field is collapsed and the soft input mode keeps the keyboard
            // hidden.
            if (isEmpty && hasKeyboard == false) {
                searchView.setSubmitButtonEnabled(false);
                inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (!isEmpty) {
                /* collapse the search field and hide the keyboard and suggestions */
                if (searchView != null && getActivity() != null) {
                    searchView.onActionViewCollapsed();
                    searchView.clearFocus();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                if (resultsContainer != null) {
                    resultsContainer.setVisibility(View.GONE);
                }
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // For the favourite item, an existing favourite needs confirmation in a dialog whose
        // listeners act on the answer. A non-favourite goes straight to updateFavourite with
        // false. Either way the item counts as handled.
        int id = item.getItemId();
        if (id == R.id.menu_add_favourite) {

            if (isFavourite) {
                String title = isFavourite ? getString(R.string.old_search_unfavourite_title) : getString(R.string.old_search_favourite_title);
                String message = isFavourite ? getString(R.string.old_search_unfavourite_question, query) : getString(R.string.old_search_favourite_question, query);
                String buttonText = isFavourite ? getString(R.string.old_search_unfavourite_yes) : getString(R.string.old_search_favourite_yes);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(buttonText, new FavouriteConfirmListener(this))
                        .setNegativeButton(R.string.old_search_cancel, new FavouriteCancelListener(this));

                builder.show();
            } else {
                updateFavourite(isFavourite);
            }
            return true;
        }

        // Up navigation goes to HomeActivity without animation and finishes the host activity; the
        // method still returns false.
        if (id == android.R.id.home) {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
            getActivity().finish();
        }

        return false;
    }

    /**
     * Results come back through this fragment's SearchListener methods, such as setSuggestions.
     */
    public static void performSearch(SearchFragment searchFragment, String queryText) {
        if (searchFragment.searchProvider != null) {
            searchFragment.searchProvider.executeSearch(searchFragment.getActivity(), 1, queryText, searchFragment);
        }
    }

    @Override
    public final void setSuggestions(Cursor cursor) {
        // A null or empty cursor is ignored, leaving the current suggestions in place. A non-empty
        // cursor hides the empty view, loading view, tabs and footer, and shows the suggestion
        // list. The old cursor is closed only after the adapter has switched to the new one, so
        // the list never holds a closed cursor. The identity check keeps a cursor passed twice
        // from being closed.
        if (cursor != null && cursor.getCount() > 0) {
            Cursor previousCursor = suggestionCursor;
            suggestionCursor = cursor; // remember cursor first
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            resultsView.setVisibility(View.VISIBLE);
            setFooterVisibility(View.GONE);
            resultsContainer.setVisibility(View.VISIBLE);
            refreshSuggestions();
            if (previousCursor != null && previousCursor != cursor) {
                previousCursor.close();
            }
        }
    }

    /**
     * Runs PreloadTask with the same executor rule as startSearchTask.
     */
    public final void preloadData(Context context) {
        AsyncTask<Void, Void, Boolean> task = new PreloadTask(this, context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ignored) {
            }
        } else {
            task.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        position = position - 1; // account for header view
        // Example: tapping the first result gives position 1, which reads results.get(0).
        ResultEntry entry = results.get(position);
        if (entry != null && entry.retailerInfo != null) {

            // Opens the clicked result's brochure at its page, titled with the retailer name;
            // entries without retailer info show a toast instead.
            BrochureHelper.Builder productRoute = BrochureHelper.initViewer(entry.retailerInfo.brochureId, Brochure.Source.SEARCH)
                    .setTitle(entry.retailerInfo.retailerName)
                    .setPage(entry.pageNumber);

            FragmentActivity activity = getActivity();
            view.findViewById(R.id.image);
            productRoute.view(activity);
        } else {
            Toast.makeText(getActivity(), R.string.old_search_cannot_open, Toast.LENGTH_SHORT).show();
        }
    }

    /* helpers */

    private void updateFavourite(boolean isFavourite) {
        // Starts LoadResultsTask with the given flag, and only while attached, using the same
        // executor rule as startSearchTask.
        if (getActivity() != null) {
            AsyncTask<Void, Void, Void> loadTask = new LoadResultsTask(this, isFavourite);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        try {
			        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        } catch (RejectedExecutionException ignored) {}
	        } else {
		        loadTask.execute();
	        }
        }
    }

    @Override
    public final void loadCategories() {
        // The loader is built once, with the searchFilter of the first call. restartLoader with id
        // 6 drops any earlier load, so the category query runs again each time.
        if (categoryLoader == null){
            categoryLoader = new CategoryLoader(SearchFragment.this, searchFilter);
        }
        CategoryLoader loader = categoryLoader;
        SearchFragment.this.getLoaderManager().restartLoader(6, null, loader);
    }

}
