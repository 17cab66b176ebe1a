/*
 * Shows brochures in a staggered grid fed by a LoaderManager loader with id 0, and switches among
 * the grid, empty, error and footer spinner views depending on each result. onCreate reads the
 * sort mode, and onCreateView binds views, builds the adapter from any cached data and starts the
 * loader. onCreateLoader then builds a BrochureLoader, and onLoadFinished, onLoadFailed or
 * onLoaderReset update the views and the shared static flags. Reloads come from onResume when
 * location or sort mode changes, from restartLoader, and from onLoadMore. It also shows a
 * promotional banner limited to a number of days per banner id, and a floating location label
 * animated on scroll.
 */
package es.galrobex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import es.galrobex.android.R;
import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Brochures;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.jsonmodel.CustomBanner;
import es.galrobex.android.presentation.deeplink.DeepLinkManager;
import es.galrobex.android.presentation.deeplink.DeepLinkUriMatcherUtil;
import es.galrobex.android.presentation.ui.activities.SplashScreenActivity;
import es.galrobex.android.ui.activities.SearchActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.NetworkManager;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.ui.activities.FilterActivity;
import es.galrobex.android.ui.activities.GeofencesMapActivity;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.ui.activities.UserLocationActivity;
import es.galrobex.android.ui.activities.ViewerMainActivity;
import es.galrobex.android.views.CustomRecyclerView;
import es.galrobex.android.views.manager.CustomStaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.BaseFragment;
import unnamed.BrochureGridAdapter;
import unnamed.BrochureLoader;
import unnamed.BrochureViewHolder;
import unnamed.ConfigFetchListener;
import unnamed.CustomBannerCallback;
import unnamed.CustomIntentReceiver;
import es.galrobex.android.data.geospot.GeoSpotHistoric;
import unnamed.EndlessScrollListener;
import unnamed.FloatingTextInListener;
import unnamed.FloatingTextOutListener;
import unnamed.GridRefreshListener;
import unnamed.LoadFailureListener;
import unnamed.LoadStateListener;
import unnamed.OnBrochureClickListener;
import unnamed.RetryClickListener;
import unnamed.ScrollCallbacks;

/**
 * Fragmento de catálogos
 */
public class BrochureGridFragment extends BaseFragment implements OnBrochureClickListener, ScrollCallbacks, LoadFailureListener, LoaderManager.LoaderCallbacks<Brochures> {

    /**
     * Coordinates seen at the last resume. Static, so one value is shared by every instance and
     * outlives the view; a differing value in onResume() triggers a reload.
     */
    private static String lastLocationKey = "";
    /**
     * Sort option read in onCreate and compared again in onResume, which triggers a reload when it
     * differs. Each new BrochureLoader receives it. Being static, it holds the value last written
     * by any instance.
     */
    private static int gridMode;
    /**
     * Brochure data
     */
    private static Brochures brochureData;
    /**
     * Static flags shared by all instances. isLoading is set in a_ and cleared on finish, reset or
     * a handled failure. refreshRequested stays set until onCreateLoader runs with an adapter present.
     */
    private static boolean isLoading = false;
    private static boolean refreshRequested = false;
    /**
     * Recyclerview
     */
    private CustomRecyclerView recyclerView;
    /**
     * Adapter
     */
    private BrochureGridAdapter adapter;
    /**
     * Children of emptyContainer, looked up in onCreateView only after initLoader. Every callback
     * that touches them checks for null first.
     */
    private LinearLayout emptyView;
    private LinearLayout errorView;
    private LinearLayout footerView;
    private LinearLayout emptyContainer;
    /**
     * Set true by onScrollUp and false by onScrollDown. Read only through isFloatingTextVisible.
     */
    private boolean floatingTextVisible;
    /**
     * Both animations are created on the first animateFloatingText call, then reused along with
     * their listeners.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Scroll listener
     */
    private EndlessScrollListener scrollListener;
    /**
     * Loader to get offers
     */
    private BrochureLoader loader;
    /**
     * Set by showBanner from the banner's open URL for the default locale. onBannerClick does
     * nothing while it is empty or null.
     */
    private String bannerUrl;
    @Bind(R.id.offers_loading)
    ProgressBar mLoading;
    @Bind(R.id.floating_location_text)
    public TextView mFloatingLocationText;
    @Bind(R.id.ads_banner)
    FrameLayout mBanner;
    @Bind(R.id.ads_banner_bg_img)
    ImageView mBannerBackground;
    @Bind(R.id.ads_banner_icon)
    ImageView mBannerIcon;
    @Bind(R.id.ads_banner_text)
    TextView mBannerText;
    @Bind(R.id.ads_banner_button)
    TextView mBannerButton;
    /**
     * Passed to setFloatingLocation in onCreateView. A null value hides the label.
     */
    public String location;
    /**
     * Called after every onLoadFinished, and after onLoadFailed only when that call actually
     * switches to the error view.
     */
    public LoadStateListener stateListener;
    /**
     * Local broadcast receiver
     */
    private BroadcastReceiver receiver = new CustomIntentReceiver(BrochureGridFragment.this);

    /**
     * Static accessors like this one take the fragment as an explicit argument instead of using
     * this.
     */
    public static BrochureGridAdapter getAdapter(BrochureGridFragment f) {
        return f.adapter;
    }

    /**
     * Loops i from 0 up to the adapter's item count, but uses i as a child index of the recycler
     * view. Only attached children are examined, because getChildAt returns null past the last
     * one. Each holder whose title equals text adds its adapter position. With no match, the
     * returned list is empty.
     */
    public static ArrayList findPositionsByText(BrochureGridFragment f, String text) {
        ArrayList indexList = new ArrayList<>();
        for (int i = 0; i < f.adapter.getItemCount(); i++) {
            View view = f.recyclerView.getChildAt(i);
            if (view != null) {
                BrochureViewHolder holder = (BrochureViewHolder) f.recyclerView.getChildViewHolder(view);
                if (holder != null) {
                    TextView textView = holder.titleText;
                    if (textView.getText().equals(text))
                        indexList.add(holder.getAdapterPosition());
                }
            }
        }
        return indexList;
    }

    /**
     * Shows a banner only within a window counted from the first time its id was seen. The first
     * sighting stores the current time under the id in "banner_preferences" and shows the banner.
     * After that, it stays hidden once more than getDisplayDays whole days have passed. When
     * shown, either the background image is used, or the text with an optional button and icon.
     */
    public static void showBanner(BrochureGridFragment f, CustomBanner banner) {
        boolean showBanner = true;
        String bannerID = banner.getId();
        long daysToReshow = banner.getDisplayDays();
        /* Get first open time */
        Long firstOpenTime = null;
        SharedPreferences preferences;
        Context context = f.getActivity();
        if (context != null) {
            preferences = context.getSharedPreferences("banner_preferences", Context.MODE_PRIVATE);
            firstOpenTime = preferences.getLong(bannerID, 0);
        }
        // firstOpenTime is still null only when the fragment has no activity. In that case nothing
        // is stored and no view is touched.
        if (firstOpenTime == null) return;
        // 0 is the getLong default, so no time has yet been stored for this banner id.
        if (firstOpenTime == 0) {
            Context context1 = f.getActivity();
            if (context1 != null) {
                preferences = context1.getSharedPreferences("banner_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(bannerID, Calendar.getInstance().getTimeInMillis());
                editor.apply();
            }
        } else {
            /* Current time in days */
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Compares whole-day numbers, not elapsed milliseconds. For example, first seen on day
            // 100 with 3 display days: day 103 gives 3 > 3, false, so it is shown; day 104 gives 4
            // > 3, so it is hidden.
            if ((toDays(currentTime) - toDays(firstOpenTime)) > daysToReshow)
                showBanner = false;
        }
        if (showBanner) {
            /* Get locale and set content */
            Locale locale = Locale.getDefault();
            // The URL is set before the layout branch, so a click works whichever variant is
            // shown.
            f.bannerUrl = banner.getOpenUrl().getText(locale);
            /* Get type */
            if (banner.hasBackgroundImage()) {
                /* Show background image */
                f.mBanner.setVisibility(View.VISIBLE);
                Picasso.get().load(banner.getBackgroundBanner().getImageTranslation().getText(locale)).into(f.mBannerBackground, null);
            } else {
                /* Get text and buttonText */
                String text = banner.getTextTranslation().getText(locale);
                String buttonText = banner.getButtonTranslation().getText(locale);
                String iconUrl = banner.getIconUrl();
                // With empty text and no background image, the banner container keeps its current
                // visibility.
                if (!TextUtils.isEmpty(text)) {
                    f.mBanner.setVisibility(View.VISIBLE);
                    f.mBannerText.setText(text);
                    /* Set button text */
                    if (!TextUtils.isEmpty(buttonText)) {
                        f.mBannerButton.setText(buttonText);
                        f.mBannerButton.setVisibility(View.VISIBLE);
                    }
                    /* Set icon url */
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Picasso.get().load(iconUrl).into(f.mBannerIcon, null);
                        f.mBannerIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Puts the views into the loading state (error and empty hidden, footer and swipe spinner
     * shown) before the restart. The restart runs onCreateLoader again with the fragment
     * arguments.
     */
    public static void restartLoader(BrochureGridFragment f) {
        f.errorView.setVisibility(View.GONE);
        f.setFooterVisibility(View.VISIBLE);
        f.setRefreshing(View.VISIBLE);
        f.emptyView.setVisibility(View.GONE);
        // Same call onResume() makes when the location or grid mode changes.
        f.getLoaderManager().restartLoader(0, f.getArguments(), f);
    }

    /**
     * Nothing is requested for a null URL. Otherwise the response is handled asynchronously by
     * CustomBannerCallback.
     */
    public static void loadBanner(BrochureGridFragment f, String url) {
        if (url != null) {
            ApiClient.getApi().getCustomBanner(url).enqueue(new CustomBannerCallback(f));
        }
    }

    public static boolean isFloatingTextVisible(BrochureGridFragment f) {
        return f.floatingTextVisible;
    }

    /**
     * Decides between three outcomes. A non-empty result shows the grid, an empty result shows the
     * empty view, and a null result shows the error view, with a toast when offline. Whatever the
     * outcome, it stores the data in the static cache, clears isLoading, stops the spinner and
     * re-enables touch.
     */
    @Override
    public final void onLoadFinished(Loader<Brochures> loader, Brochures data) {
        /* Decrement loading counter */
        if (loader instanceof BrochureLoader) {
            ((BrochureLoader) loader).decrementLoadingCount();
        }
        /* The rest of the callback will execute even if views are destroyed */
        brochureData = data;
        isLoading = false;
        setRefreshing(View.GONE);
        // Each view branch checks for null, so a callback arriving after the view is gone only
        // updates the static fields and listeners.
        if (brochureData != null) {
            /* Refresh or create the adapter */
            if (!brochureData.isEmpty()) {
                setEmptyVisibility(View.GONE);
                if (recyclerView != null && errorView != null && emptyView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    setFooterVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                // Reuse the adapter when the grid has one. Otherwise build one and attach it.
                if (adapter != null && recyclerView.getAdapter() != null) {
                    adapter.setBrochures(brochureData);
                } else {
                    adapter = new BrochureGridAdapter(getActivity(), this, R.layout.alt_brochure_grid_item, brochureData, true);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                if (recyclerView != null && errorView != null && emptyView != null) {
                    // Detaching the adapter here means the next non-empty result takes the else
                    // branch below and builds a fresh adapter.
                    recyclerView.setAdapter(null);
                    /* Hide recycler view and show empty view */
                    setEmptyVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    setRefreshing(View.GONE);
                    setFooterVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            /* Show error view */
            if (errorView != null && emptyView != null) {
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }
                setEmptyVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                setFooterVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if (getActivity() != null && !NetworkManager.isNetworkConnected(getActivity()))
                    Toast.makeText(getActivity(), getString(R.string.offline_message), Toast.LENGTH_SHORT).show();
            }
        }
        if (recyclerView != null) {
            /* Always allow scroll if onLoadFinished has been called */
            recyclerView.touchEnabled = true;
        }
        /* Notify to scroll listener that it can continue */
        if (BrochureLoader.getLoadingCount() == 0) {
            if (scrollListener != null)
                scrollListener.resume();
        }
        /* Notify the state listener */
        if (stateListener != null)
            stateListener.onLoadFinished();
    }

    /**
     * The flag stays set until an onCreateLoader call finds an adapter. That call then forces a
     * refresh, clears the adapter and ignores any pending paging request.
     */
    public static void requestRefresh() {
        refreshRequested = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // Si no no hay menu
        // Read here so that the first onResume only reloads for a change made after creation.
        gridMode = ConfigurationUtil.getSortOption(hostActivity, 2);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* Broadcast */
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(receiver, new IntentFilter("custom-intent"));
    }

    /**
     * Unregister before the view goes away, pairing with the registration in onActivityCreated(Bundle).
     */
    @Override
    public final void onDestroyView() {
        // hostActivity can be null here, and the receiver is then left registered.
        if (hostActivity != null)
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(receiver);
        /* Decrement loading counter */
        if (loader != null)
            loader.decrementLoadingCount();
        super.onDestroyView();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run after onCreate, because the loader started below uses gridMode.
        View view = inflater.inflate(R.layout.offers_grid_fragment, container, false);
        /* Bind views */
        ButterKnife.bind(this, view);
        /* Set color to loading spinner */
        if (mLoading != null) {
            mLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_like_action_bar),
                    PorterDuff.Mode.SRC_ATOP);
        }
        /* Init adapter and recycler view */
        recyclerView = (CustomRecyclerView) view.findViewById(R.id.brochures_grid);
        CustomStaggeredGridLayoutManager manager = new CustomStaggeredGridLayoutManager(getResources().getInteger(R.integer.brochure_grid_columns), 1);
        recyclerView.setLayoutManager(manager);
        // Built from the static brochureData, so a recreated view shows the previous result at
        // once. On the first creation that data is null.
        adapter = new BrochureGridAdapter(getActivity(), this, R.layout.alt_brochure_grid_item, brochureData, true);
        recyclerView.setAdapter(adapter);
        /* Set custom empty and loading views */
        View emptyView = view.findViewById(R.id.custom_empty_view);
        // This local emptyView shadows the field, which is assigned further down from
        // emptyContainer.
        recyclerView.setEmptyView(emptyView);
        recyclerView.progressView = view.findViewById(R.id.brochures_grid_footer);
        /* Scroll listener */
        scrollListener = new EndlessScrollListener(hostActivity, this);
        recyclerView.addOnScrollListener(scrollListener);
        /* Swipe to refresh listener */
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.offers_swipe_refresh);
        swipeRefresh.setOnRefreshListener(new GridRefreshListener(this));
        /* Set the offset in px where the progress appears when the swipe event started */
        int spinnerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        swipeRefresh.setDistanceToTriggerSync(spinnerOffset);
        /* Set color for spinner */
        swipeRefresh.setColorSchemeResources(R.color.blue_like_action_bar);
        /* Bind views */
        emptyContainer = (LinearLayout) view.findViewById(android.R.id.empty);
        /* Start the loader */
        getLoaderManager().initLoader(0, getArguments(), this);
        // These lookups happen after initLoader, which is why the loader callbacks test these
        // fields for null.
        errorView = (LinearLayout) emptyContainer.findViewById(R.id.error_view_container);
        this.emptyView = (LinearLayout) emptyContainer.findViewById(R.id.custom_empty_view);
        footerView = (LinearLayout) emptyContainer.findViewById(R.id.brochures_grid_footer);
        /* Set up error view button listener */
        View button = view.findViewById(R.id.error_view_button);
        if (button != null) {
            button.setOnClickListener(new RetryClickListener(BrochureGridFragment.this));
        }
        /**
         * Set up ad configuration when first loading view.
         */
        if (ConfigurationUtil.isAdvertisingActivated(getActivity())) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            setEmptyVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            setFooterVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
        /* Set floating location text */
        setFloatingLocation(location);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The activity-scoped listener overload detaches the completion listener when the
            // activity stops.
            remoteConfig.fetch().addOnCompleteListener(activity, new ConfigFetchListener(this, remoteConfig, activity));
        }
        return view;
    }

    /**
     * A loyalty-cards deep link switches the host HomeActivity to its second tab, and the cast
     * assumes the host is a HomeActivity. Any other URL is handed to SplashScreenActivity as
     * intent data, and the current activity finishes.
     */
    @OnClick(R.id.ads_banner_layout)
    public void onBannerClick() {
        if (!TextUtils.isEmpty(bannerUrl)) {
            if (DeepLinkUriMatcherUtil.getDeepLinkType(getActivity(), bannerUrl) == DeepLinkManager.Type.LOYALTY_CARDS) {
                /* Select the second tab */
                ((HomeActivity) getActivity()).selectTab(1, R.id.nav_tarjetas);
                Event.sendFirebase(getActivity(), "card_banner_top");
            } else {
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                intent.setData(Uri.parse(bannerUrl));
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Integer division truncates to whole days since the epoch. For example, 90,000,000 ms / 1000
     * / 60 / 60 / 24 gives 1.
     */
    private static long toDays(long date) {
        return date / 1000 / 60 / 60 / 24;
    }

    /**
     * Nothing is saved to the bundle. Loaded data survives recreation only through the static
     * brochureData field.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads when the location's string form or the sort option differs from the last seen value.
     * Otherwise, provided no load is running and advertising is off, it just makes the grid
     * visible. lastLocationKey starts empty, so the first resume in a process reloads unless that
     * string form is also empty.
     */
    @Override
    public final void onResume() {
        super.onResume();
        boolean gridModeChanged, locationChangedOrNew;
        /* Has location changed or is new? */
        String newPos = String.valueOf(UserLocationUtil.getUserLocation(getActivity()));
        locationChangedOrNew = false;
        /* Check if location has changed or is new */
        if (!newPos.contentEquals(lastLocationKey)) {
            lastLocationKey = newPos;
            locationChangedOrNew = true;
        }
        /* Check if grid mode has changed */
        int newViewMode = ConfigurationUtil.getSortOption(hostActivity, 2);
        if (newViewMode != gridMode) {
            gridModeChanged = true;
            gridMode = newViewMode;
        } else {
            gridModeChanged = false;
        }
        boolean adsEnabled = ConfigurationUtil.isAdvertisingActivated(getActivity());
        // Stops scrolling and clears the adapter before the restart, so the old brochures are not
        // shown under the new criteria.
        if (gridModeChanged || locationChangedOrNew) {
            setRefreshing(View.VISIBLE);
            if (recyclerView != null)
                recyclerView.stopScroll();
            if (adapter != null)
                adapter.clear();
            getLoaderManager().restartLoader(0, getArguments(), this);
        } else if (!isLoading && !adsEnabled) {
            /* Adjust views with correct visibility */
            setFooterVisibility(View.GONE);
            setEmptyVisibility(View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        // Invalidating the menu makes onCreateOptionsMenu run again, so it re-picks the menu for
        // the current location and mode.
        hostActivity.invalidateOptionsMenu();
    }

    /**
     * Called for initLoader and for each restartLoader. It sets isLoading and builds a
     * BrochureLoader from gridMode, the pending-page flag and the cached brochures. Only with
     * advertising active does the loader get this fragment as its failure listener, so
     * onLoadFailed can only fire in that mode.
     */
    @Override
    public final Loader<Brochures> onCreateLoader(int id, Bundle args) {
        boolean previousRequestPending = false;
        if (scrollListener != null)
            previousRequestPending = scrollListener.isRequestPending();
        if (refreshRequested) {
            if (adapter != null) {
                refreshRequested = false;
                BrochureLoader.setForceRefresh(true);
                adapter.clear();
                previousRequestPending = false;
            }
        }
        setRefreshing(View.VISIBLE);
        isLoading = true;
        loader = new BrochureLoader(hostActivity, gridMode, previousRequestPending, brochureData);
        if (ConfigurationUtil.isAdvertisingActivated(getActivity()))
            loader.failureListener = this;
        return loader;
    }

    /**
     * Looks the footer up lazily from emptyContainer when it is not cached yet. When both are null
     * this does nothing.
     */
    private void setFooterVisibility(int visibility) {
        if (footerView != null || emptyContainer != null) {
            if (footerView == null) {
                footerView = (LinearLayout) emptyContainer.findViewById(R.id.brochures_grid_footer);
            }
            if (footerView != null) {
                footerView.setVisibility(visibility);
            }
        }
    }

    private void setEmptyVisibility(int visibility) {
        // Falls back to a lookup in the fragment's view when the container is not cached.
        if (emptyContainer != null || getView() != null) {
            if (emptyContainer == null) {
                emptyContainer = (LinearLayout) getView().findViewById(android.R.id.empty);
            }
            emptyContainer.setVisibility(visibility);
        }
    }

    /**
     * GONE and INVISIBLE stop the swipe spinner, and any other value, such as VISIBLE, starts it.
     * Without the swipe layout this does nothing.
     */
    private void setRefreshing(int visibility) {
        if (swipeRefresh != null) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                swipeRefresh.setRefreshing(false);
            } else {
                swipeRefresh.setRefreshing(true);
            }
        }
    }

    /**
     * Frees the grid by detaching the adapter, re-enables touch and clears the loading state.
     * Unlike onLoadFinished, the state listener is not notified.
     */
    @Override
    public final void onLoaderReset(Loader<Brochures> loader) {
        /* Decrement loading counter */
        if (loader instanceof BrochureLoader) {
            ((BrochureLoader) loader).decrementLoadingCount();
        }
        isLoading = false;
        if (recyclerView != null) {
            /* Allow scroll and detach the adapter */
            recyclerView.touchEnabled = true;
            recyclerView.setAdapter(null);
        }
        setRefreshing(View.GONE);
    }

    /**
     * Picks the reduced offers_loc_hidden menu only when the location string is empty and the mode
     * is 2. For an empty location with mode 1, validCoord is true and the full menu is used.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /* Get current coordinates and mode */
        String currentCoords = String.valueOf(UserLocationUtil.getUserLocation(getActivity()));
        int currentMode = ConfigurationUtil.getSortOption(hostActivity, 2);
        /* Choose menu */
        boolean validCoord = !(TextUtils.isEmpty(currentCoords) && currentMode == 2);
        int menuId = validCoord ? R.menu.offers : R.menu.offers_loc_hidden;
        /* Draw menu */
        inflater.inflate(menuId, menu);
    }

    /**
     * pendingFlag is a nullable flag of HomeActivity. While it is null the filter and search items
     * keep their visibility, and while it is true they are hidden.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem item;
            /* Hide buttons in Campaign mode */
            item = menu.findItem(R.id.option_filter);
            if ((item != null) && (HomeActivity.pendingFlag != null))
                item.setVisible(!HomeActivity.pendingFlag);
            item = menu.findItem(R.id.option_search);
            if ((item != null) && (HomeActivity.pendingFlag != null))
                item.setVisible(!HomeActivity.pendingFlag);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true only for filter and search. Every other item, including the title-matched ones
     * below, returns false after any action runs.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        int id = item.getItemId();
        CharSequence title = item.getTitle();
        if (id == R.id.option_filter) {
            /* Launch filter activity */
            Intent intent = new Intent(hostActivity, FilterActivity.class);
            intent.putExtra("withOnlyOffers", false);
            startActivity(intent);
            Event.sendInternal(getActivity(), "FILTER", "offers");
        } else if (id == R.id.option_search) {
            /* Launch search activity */
            Intent intent = new Intent(hostActivity, SearchActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(""));
            startActivity(intent);
            Event.sendInternal(getActivity(), "GLASS", "offers");
        } else {
            // Dispatches on the item title. A title of "API Server", or a null title, takes no
            // action here.
            if (title == null || !title.equals("API Server")) {
                if (title != null && title.equals("UDID and GeoSpot Historic")) {
                    GeoSpotHistoric.sendEmail(getActivity());
                } else if (title != null && title.equals("GeoSpot Map")) {
                    startActivity(new Intent(getActivity(), GeofencesMapActivity.class));
                } else if (title != null && title.equals("Invite")) {
                    Activity context = getActivity();
                    Intent invite = new AppInviteInvitation.IntentBuilder("Title")
                            .setMessage("Message Lorem Ipsum")
                            .setDeepLink(Uri.parse("http://www.catalog.example/tiendas/sample"))
                            .setCustomImage(Uri.parse("http://static01.catalog.example/comercios/sample-market/profile-84243242.v8.png"))
                            .setCallToActionText("Invite Action")
                            .build();
                    // Started from the activity, so its result goes to the activity's
                    // onActivityResult, not to this fragment.
                    context.startActivityForResult(invite, 1298);
                }
            }
            success = false;
        }
        return success;
    }

    /**
     * Returns the static sort mode last read by onCreate or onResume.
     */
    public static int getGridMode() {
        return gridMode;
    }

    /**
     * Triggered through the scroll callbacks to fetch the next page. The restart goes back through
     * onCreateLoader, which asks scrollListener whether a page request is pending.
     */
    @Override
    public final void onLoadMore() {
        if (recyclerView != null) {
            CustomStaggeredGridLayoutManager manager = (CustomStaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (manager != null) {
                int[] itemPos = manager.findFirstVisibleItemPositions(null);
                // When the first visible positions report 0 in its first slot, scrolling stays off until the load
                // finishes or resets.
                if (itemPos[0] == 0) {
                    recyclerView.touchEnabled = false;
                }
            }
        }
        // Same call as restartLoader and onResume(), but with null arguments.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Scrolling down marks the label not visible and plays the slide_in_bottom animation held in
     * fadeInAnimation.
     */
    @Override
    public final void onScrollDown() {
        animateFloatingText(false);
    }

    /**
     * Scrolling up marks the label visible and plays the slide_out_top animation held in
     * fadeOutAnimation.
     */
    @Override
    public final void onScrollUp() {
        animateFloatingText(true);
    }

    /**
     * position indexes the static brochureData. The viewer is started from the host activity with
     * request code 1, so its result goes to that activity. The event is sent even when there is no
     * data or no brochure.
     */
    @Override
    public final void onBrochureClick(View view, int position) {
        if (brochureData != null) {
            Brochure brochureInfo = brochureData.get(position);
            if (brochureInfo != null) {
                Intent thumbRequest = new Intent(hostActivity, ViewerMainActivity.class)
                        .putExtra("id", brochureInfo.getBrochureId()).putExtra("trafficSource", Brochure.Source.HOME.toString());
                AppCompatActivity activity = this.hostActivity;
                view.findViewById(R.id.grid_brochure_item_logo);
                activity.startActivityForResult(thumbRequest, 1);
            }
        }
        Event.sendInternal(getActivity(), "BV", "offers");
    }

    /**
     * Acts only while a load is running and the error view is not already visible, so repeated
     * failure reports show the error and notify the listener once. The views must exist, otherwise
     * isLoading stays set.
     */
    @Override
    public final void onLoadFailed() {
        if (errorView != null && emptyView != null) {
            if (isLoading && (errorView.getVisibility() != View.VISIBLE)) {
                isLoading = false;
                setRefreshing(View.GONE);
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }
                setEmptyVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                setFooterVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if (getActivity() != null && !NetworkManager.isNetworkConnected(getActivity()))
                    Toast.makeText(getActivity(), getString(R.string.offline_message), Toast.LENGTH_SHORT).show();
                /* Notify the state listener */
                if (stateListener != null)
                    stateListener.onLoadFinished();
            }
        }
    }

    @OnClick(R.id.floating_location_text)
    public void onFloatingLocationClick() {
        startActivity(new Intent(getActivity(), UserLocationActivity.class));
    }

    /**
     * A null location hides the label. An empty string shows the nearby-stores text without
     * changing visibility. Any other value makes the label visible with that text.
     * mFloatingLocationText must already be bound.
     */
    public final void setFloatingLocation(String location) {
        if (location == null) {
            mFloatingLocationText.setVisibility(View.INVISIBLE);
        } else {
            if (TextUtils.isEmpty(location)) {
                mFloatingLocationText.setText(getString(R.string.nearby_stores));
            } else {
                mFloatingLocationText.setVisibility(View.VISIBLE);
                mFloatingLocationText.setText(location);
            }
        }
    }

    /**
     * floatingTextVisible is updated before the animation starts, so isFloatingTextVisible reports
     * the target state while it runs.
     */
    private void animateFloatingText(boolean scrollUp) {
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
            fadeInAnimation.setAnimationListener(new FloatingTextInListener(this));
        }
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
            fadeOutAnimation.setAnimationListener(new FloatingTextOutListener(this));
        }
        if (scrollUp) {
            floatingTextVisible = true;
            mFloatingLocationText.startAnimation(fadeOutAnimation);
        } else {
            floatingTextVisible = false;
            mFloatingLocationText.startAnimation(fadeInAnimation);
        }
    }

}
