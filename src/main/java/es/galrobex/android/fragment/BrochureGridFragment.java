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

import es.galrobex.android.MainApplication;
import es.galrobex.android.R;
import es.galrobex.android.jsonmodel.CustomBanner;
import es.galrobex.android.ui.activities.FilterActivity;
import es.galrobex.android.ui.activities.GeofencesMapActivity;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.ui.activities.SearchActivity;
import es.galrobex.android.ui.activities.SplashScreenActivity;
import es.galrobex.android.ui.activities.UserLocationActivity;
import es.galrobex.android.views.CustomRecyclerView;
import es.galrobex.android.views.manager.CustomStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.acc;
import unnamed.amn;
import unnamed.bkq;
import unnamed.bkr;
import unnamed.boj;
import unnamed.ecn;
import unnamed.ejl;
import unnamed.hv;
import unnamed.jk;
import unnamed.mg;
import unnamed.mn;
import unnamed.mr;
import unnamed.ApiServiceFactory;
import unnamed.BaseFragment;
import unnamed.BrochureGridAdapter;
import unnamed.BrochureList;
import unnamed.BrochureLoader;
import unnamed.BrochureViewHolder;
import unnamed.BrochureViewerLauncher;
import unnamed.BrochureViewerRequest;
import unnamed.CardTracker;
import unnamed.ConfigFetchListener;
import unnamed.CustomBannerCallback;
import unnamed.CustomIntentReceiver;
import unnamed.DebugHistory;
import unnamed.DeviceIdProvider;
import unnamed.EndlessScrollListener;
import unnamed.EventTracker;
import unnamed.FloatingTextInListener;
import unnamed.FloatingTextOutListener;
import unnamed.GridRefreshListener;
import unnamed.LinkResolver;
import unnamed.LinkType;
import unnamed.LoadFailureListener;
import unnamed.LoadStateListener;
import unnamed.NetworkUtils;
import unnamed.OnBrochureClickListener;
import unnamed.RetailerInfo;
import unnamed.RetryClickListener;
import unnamed.ScrollCallbacks;

/**
 * Fragmento de catálogos
 */
public class BrochureGridFragment extends BaseFragment implements OnBrochureClickListener, ScrollCallbacks, LoadFailureListener, jk {

    /**
     * Coordinates seen at the last resume. Static, so one value is shared by every instance and
     * outlives the view; a differing value in r() triggers a reload.
     */
    private static String lastLocationKey = "";
    private static int gridMode;
    /**
     * Brochure data
     */
    private static BrochureList brochureData;
    /**
     * Static flags shared by all instances. isLoading is set in a_ and cleared on finish, reset or
     * a handled failure. refreshRequested stays set until a_ runs with an adapter present.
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
    private LinearLayout emptyView;
    private LinearLayout errorView;
    private LinearLayout footerView;
    private LinearLayout emptyContainer;
    private boolean floatingTextVisible;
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
    private String bannerUrl;
    @Bind(R.id.offers_loading)
    ProgressBar mLoading;
    @Bind(R.id.floating_location_text)
    TextView mFloatingLocationText;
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
    public String location;
    public LoadStateListener stateListener;
    /**
     * Local broadcast receiver
     */
    private BroadcastReceiver receiver = new CustomIntentReceiver(BrochureGridFragment.this);

    public static BrochureGridAdapter getAdapter(BrochureGridFragment f) {
        return f.adapter;
    }

    public static ArrayList findPositionsByText(BrochureGridFragment f, String text) {
        ArrayList indexList = new ArrayList<>();
        // Only attached children return a view. Other indexes give null and are skipped, so only
        // on-screen cards whose title matches exactly are returned.
        for (int i = 0; i < f.adapter.a(); i++) {
            View view = f.recyclerView.getChildAt(i);
            if (view != null) {
                BrochureViewHolder holder = (BrochureViewHolder) f.recyclerView.a(view);
                if (holder != null) {
                    TextView textView = holder.titleText;
                    if (textView.getText().equals(text))
                        indexList.add(holder.d());
                }
            }
        }
        return indexList;
    }

    public static void showBanner(BrochureGridFragment f, CustomBanner banner) {
        boolean showBanner = true;
        String bannerID = banner.getId();
        long daysToReshow = banner.getDisplayDays();
        /* Get first open time */
        Long firstOpenTime = null;
        SharedPreferences preferences;
        Context context = f.g();
        if (context != null) {
            preferences = context.getSharedPreferences("banner_preferences", Context.MODE_PRIVATE);
            firstOpenTime = preferences.getLong(bannerID, 0);
        }
        // Stays null only without a context, and then nothing is shown.
        if (firstOpenTime == null) return;
        // Zero means this banner id was never recorded. Store the current time and show it.
        if (firstOpenTime == 0) {
            Context context1 = f.g();
            if (context1 != null) {
                preferences = context1.getSharedPreferences("banner_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(bannerID, Calendar.getInstance().getTimeInMillis());
                editor.apply();
            }
        } else {
            /* Current time in days */
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Whole days since the epoch, counted in UTC. Example: first open on day 100 with
            // getDisplayDays() 3 keeps the banner on days 100 to 103 and hides it from day 104.
            if ((toDays(currentTime) - toDays(firstOpenTime)) > daysToReshow)
                showBanner = false;
        }
        if (showBanner) {
            /* Get locale and set content */
            Locale locale = Locale.getDefault();
            f.bannerUrl = banner.getOpenUrl().getText(locale);
            /* Get type */
            if (banner.hasBackgroundImage()) {
                /* Show background image */
                ejl.a(f.g()).a(banner.getBackgroundBanner().getImageTranslation().getText(locale)).a(f.mBannerBackground, null);
            } else {
                /* Get text and buttonText */
                String text = banner.getTextTranslation().getText(locale);
                String buttonText = banner.getButtonTranslation().getText(locale);
                String iconUrl = banner.getIconUrl();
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
                        ejl.a(f.g()).a(iconUrl).a(f.mBannerIcon, null);
                        f.mBannerIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public static void restartLoader(BrochureGridFragment f) {
        f.errorView.setVisibility(View.GONE);
        f.setFooterVisibility(View.VISIBLE);
        // Shows the spinner and footer while the grid reloads.
        f.setRefreshing(View.VISIBLE);
        f.emptyView.setVisibility(View.GONE);
        // Same call r() makes when the location or grid mode changes.
        f.n().b(0, f.p, f);
    }

    public static void loadBanner(BrochureGridFragment f, String url) {
        if (url != null) {
            ApiServiceFactory.getService(f.g()).getCustomBanner(url).enqueue(new CustomBannerCallback(f));
        }
    }

    public static boolean isFloatingTextVisible(BrochureGridFragment f) {
        return f.floatingTextVisible;
    }

    @Override
    public final void a(mn loader, Object o) {
        BrochureList data = (BrochureList) o;
        /* Decrement loading counter */
        if (loader instanceof BrochureLoader) {
            ((BrochureLoader) loader).decrementLoadingCount();
        }
        /* The rest of the callback will execute even if views are destroyed */
        brochureData = data;
        isLoading = false;
        setRefreshing(View.GONE);
        if (brochureData != null) {
            /* Refresh or create the adapter */
            if (!brochureData.isEmptyResult()) {
                setEmptyVisibility(View.GONE);
                if (recyclerView != null && errorView != null && emptyView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    setFooterVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                // Reuse the adapter when recyclerView.l is set. Otherwise build one and attach it.
                if (adapter != null && recyclerView.l != null) {
                    adapter.setBrochures(brochureData);
                } else {
                    adapter = new BrochureGridAdapter(g(), this, R.layout.alt_brochure_grid_item, brochureData, true);
                    recyclerView.a(adapter);
                }
            } else {
                if (recyclerView != null && errorView != null && emptyView != null) {
                    // Passing null detaches the adapter so no stale cards remain behind the empty
                    // view.
                    recyclerView.a((amn) null);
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
                if (g() != null && !NetworkUtils.isConnected(g()))
                    Toast.makeText(g(), a(R.string.offline_message), Toast.LENGTH_SHORT).show();
            }
        }
        // Scrolling is re-enabled on every finish because onLoadMore may have turned it off.
        if (recyclerView != null) {
            /* Always allow scroll if onLoadFinished has been called */
            recyclerView.scrollEnabled = true;
        }
        /* Notify to scroll listener that it can continue */
        if (BrochureLoader.getLoadingCount() == 0) {
            if (scrollListener != null)
                scrollListener.resume();
        }
        /* Notify the state listener */
        if (stateListener != null)
            stateListener.onLoadStateChanged();
    }

    public static void requestRefresh() {
        refreshRequested = true;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        m();
        J = true; // Si no no hay menu
        gridMode = DeviceIdProvider.getViewMode(hostActivity);
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        /* Broadcast */
        mr.a(hostActivity).a(receiver, new IntentFilter("custom-intent"));
    }

    /**
     * Unregister before the view goes away, pairing with the registration in d(Bundle).
     */
    @Override
    public final void t() {
        if (hostActivity != null)
            mr.a(hostActivity).a(receiver);
        /* Decrement loading counter */
        if (loader != null)
            loader.decrementLoadingCount();
        super.t();
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offers_grid_fragment, container, false);
        /* Bind views */
        ButterKnife.bind(this, view);
        /* Set color to loading spinner */
        if (mLoading != null) {
            mLoading.getIndeterminateDrawable().setColorFilter(mg.c(g(), R.color.blue_like_action_bar),
                    PorterDuff.Mode.SRC_ATOP);
        }
        /* Init adapter and recycler view */
        recyclerView = (CustomRecyclerView) view.findViewById(R.id.brochures_grid);
        CustomStaggeredGridLayoutManager manager = new CustomStaggeredGridLayoutManager(h().getInteger(R.integer.brochure_grid_columns), 1);
        recyclerView.a(manager);
        // Built from the static brochureData, so cards from an earlier load show at once.
        adapter = new BrochureGridAdapter(g(), this, R.layout.alt_brochure_grid_item, brochureData, true);
        recyclerView.a(adapter);
        /* Set custom empty and loading views */
        View emptyView = view.findViewById(R.id.custom_empty_view);
        recyclerView.setEmptyView(emptyView);
        recyclerView.progressView = view.findViewById(R.id.brochures_grid_footer);
        /* Scroll listener */
        scrollListener = new EndlessScrollListener(hostActivity, this);
        recyclerView.a(scrollListener);
        /* Swipe to refresh listener */
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.offers_swipe_refresh);
        swipeRefresh.a = new GridRefreshListener(this);
        /* Set the offset in px where the progress appears when the swipe event started */
        int spinnerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, h().getDisplayMetrics());
        swipeRefresh.a(spinnerOffset);
        /* Set color for spinner */
        swipeRefresh.a(new int[]{R.color.blue_like_action_bar});
        /* Bind views */
        emptyContainer = (LinearLayout) view.findViewById(android.R.id.empty);
        /* Start the loader */
        n().a(0, p, this);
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
        if (((MainApplication) g().getApplicationContext()).adsEnabled) {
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
        ecn manager1 = ecn.a();
        hv activity = g();
        if (activity != null) {
            manager1.d().a(activity, new ConfigFetchListener(this, manager1, activity));
        }
        return view;
    }

    @OnClick(R.id.ads_banner_layout)
    public void onBannerClick() {
        if (!TextUtils.isEmpty(bannerUrl)) {
            // Tab links switch the host's tab and require the host to be a HomeActivity. Any other
            // link restarts from SplashScreenActivity with the URL as data and finishes the
            // current activity.
            if (LinkResolver.resolve(g(), bannerUrl) == LinkType.TAB_LINK) {
                /* Select the second tab */
                ((HomeActivity) g()).selectTab(1, R.id.bottombtn_containers);
                CardTracker.trackClick(g(), "card_banner_top");
            } else {
                Intent intent = new Intent(g(), SplashScreenActivity.class);
                intent.setData(Uri.parse(bannerUrl));
                a(intent);
                g().finish();
            }
        }
    }

    private static long toDays(long date) {
        // Milliseconds to whole epoch days, truncating. Example: 172,800,000 ms gives 2. Day
        // boundaries fall at UTC midnight, not local midnight.
        return date / 1000 / 60 / 60 / 24;
    }

    @Override
    public final void e(Bundle outState) {
        super.e(outState);
    }

    @Override
    public final void r() {
        super.r();
        boolean gridModeChanged, locationChangedOrNew;
        /* Has location changed or is new? */
        String newPos = DeviceIdProvider.getCoordinates(g());
        locationChangedOrNew = false;
        /* Check if location has changed or is new */
        if (!newPos.contentEquals(lastLocationKey)) {
            lastLocationKey = newPos;
            locationChangedOrNew = true;
        }
        /* Check if grid mode has changed */
        int newViewMode = DeviceIdProvider.getViewMode(hostActivity);
        if (newViewMode != gridMode) {
            gridModeChanged = true;
            gridMode = newViewMode;
        } else {
            gridModeChanged = false;
        }
        boolean adsEnabled = ((MainApplication) g().getApplicationContext()).adsEnabled;
        // Reload when the coordinates or the view mode changed since the last resume. Otherwise,
        // with no load running and ads disabled, just show the grid.
        if (gridModeChanged || locationChangedOrNew) {
            setRefreshing(View.VISIBLE);
            if (recyclerView != null)
                recyclerView.b();
            if (adapter != null)
                adapter.b();
            n().b(0, p, this);
        } else if (!isLoading && !adsEnabled) {
            /* Adjust views with correct visibility */
            setFooterVisibility(View.GONE);
            setEmptyVisibility(View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        // The menu choice depends on the coordinates and the view mode, so it is rebuilt on each
        // resume.
        hostActivity.invalidateOptionsMenu();
    }

    @Override
    public final mn<BrochureList> a_(Bundle args) {
        boolean previousRequestPending = false;
        if (scrollListener != null)
            previousRequestPending = scrollListener.isRequestPending();
        // The request is consumed only when an adapter exists. Otherwise it waits for the next
        // loader creation.
        if (refreshRequested) {
            if (adapter != null) {
                refreshRequested = false;
                BrochureLoader.setForceRefresh(true);
                adapter.b();
                // A forced refresh starts over, so a pending next-page request is dropped.
                previousRequestPending = false;
            }
        }
        setRefreshing(View.VISIBLE);
        isLoading = true;
        loader = new BrochureLoader(hostActivity, gridMode, previousRequestPending, brochureData);
        // Failures reach onLoadFailed only in ads mode.
        if (((MainApplication) f().getApplicationContext()).adsEnabled)
            loader.failureListener = this;
        return loader;
    }

    private void setFooterVisibility(int visibility) {
        // Does nothing until a footer or its container exists. The footer is looked up lazily.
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
        // Falls back to a lookup in P when the container is not cached.
        if (emptyContainer != null || P != null) {
            if (emptyContainer == null) {
                emptyContainer = (LinearLayout) P.findViewById(android.R.id.empty);
            }
            emptyContainer.setVisibility(visibility);
        }
    }

    private void setRefreshing(int visibility) {
        if (swipeRefresh != null) {
            // VISIBLE turns the swipe spinner on, GONE or INVISIBLE turn it off.
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                swipeRefresh.a(false);
            } else {
                swipeRefresh.a(true);
            }
        }
    }

    @Override
    public final void a(mn loader) {
        /* Decrement loading counter */
        if (loader instanceof BrochureLoader) {
            ((BrochureLoader) loader).decrementLoadingCount();
        }
        // On reset the adapter is detached and scrolling is allowed again.
        isLoading = false;
        if (recyclerView != null) {
            /* Allow scroll and detach the adapter */
            recyclerView.scrollEnabled = true;
            recyclerView.a((amn) null);
        }
        setRefreshing(View.GONE);
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        /* Get current coordinates and mode */
        String currentCoords = DeviceIdProvider.getCoordinates(g());
        int currentMode = DeviceIdProvider.getViewMode(hostActivity);
        /* Choose menu */
        boolean validCoord = !(TextUtils.isEmpty(currentCoords) && currentMode == 2);
        int menuId = validCoord ? R.menu.offers : R.menu.offers_loc_hidden;
        /* Draw menu */
        inflater.inflate(menuId, menu);
    }

    @Override
    public final void a(Menu menu) {
        if (menu != null) {
            MenuItem item;
            /* Hide buttons in Campaign mode */
            item = menu.findItem(R.id.option_filter);
            // pendingFlag is a Boolean. Null leaves both items as they are, true hides them.
            if ((item != null) && (HomeActivity.pendingFlag != null))
                item.setVisible(!HomeActivity.pendingFlag);
            item = menu.findItem(R.id.option_search);
            if ((item != null) && (HomeActivity.pendingFlag != null))
                item.setVisible(!HomeActivity.pendingFlag);
        }
        super.a(menu);
    }

    @Override
    public final boolean a(MenuItem item) {
        boolean success = true;
        int id = item.getItemId();
        CharSequence title = item.getTitle();
        if (id == R.id.option_filter) {
            /* Launch filter activity */
            Intent intent = new Intent(hostActivity, FilterActivity.class);
            intent.putExtra("withOnlyOffers", false);
            a(intent);
            new EventTracker("offers", "FILTER");
        } else if (id == R.id.option_search) {
            /* Launch search activity */
            Intent intent = new Intent(hostActivity, SearchActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(""));
            a(intent);
            new EventTracker("offers", "GLASS");
        } else {
            // Debug titles are matched by exact text. Every item other than filter and search
            // returns false, even when it was handled.
            if (title == null || !title.equals("API Server")) {
                if (title != null && title.equals("UDID and GeoSpot Historic")) {
                    DebugHistory.show(g());
                } else if (title != null && title.equals("GeoSpot Map")) {
                    a(new Intent(g(), GeofencesMapActivity.class));
                } else if (title != null && title.equals("Invite")) {
                    Activity context = g();
                    bkr builder = new bkr("Title");
                    /* Invitation message */
                    if ("Message Lorem Ipsum".length() > 100) {
                        throw new IllegalArgumentException(String.format("Message must be %d chars or less.", 100));
                    }
                    builder.a.putExtra("com.google.android.gms.appinvite.MESSAGE", (CharSequence) "Message Lorem Ipsum");
                    /* Deep link */
                    Uri deepLink = Uri.parse("http://www.catalog.example/tiendas/sample");
                    if (deepLink != null) {
                        builder.a.putExtra("com.google.android.gms.appinvite.DEEP_LINK_URL", deepLink);
                    } else {
                        builder.a.removeExtra("com.google.android.gms.appinvite.DEEP_LINK_URL");
                    }
                    /* Custom image */
                    Uri imageUri = Uri.parse("http://static01.catalog.example/comercios/sample-market/profile-84243242.v8.png");
                    boj.a(imageUri);
                    // The image uri must be absolute, with a local scheme (android.resource,
                    // content, file) or a network one (http, https). Anything else fails with that
                    // message.
                    boj.b(imageUri.isAbsolute(),
                            "Image uri is not an absolute uri. Did you forget to add a scheme to the Uri?");
                    String scheme = imageUri.getScheme().toLowerCase();
                    boolean isLocalImage = scheme.equals("android.resource") || scheme.equals("content") || scheme.equals("file");
                    boj.b(isLocalImage || scheme.equals("http") || scheme.equals("https"),
                            "Image uri must be a content URI with scheme \"android.resource\", \"content\" or \"file\", or a network url with scheme \"http\" or \"https\".");
                    if (!isLocalImage) {
                        String uriString = imageUri.toString();
                        // For network images, the extension is taken after the last dot of the
                        // last path segment. Example: "profile-84243242.v8.png" gives "png". No
                        // dot means no extension, which is accepted.
                        String fileName = uriString.substring(uriString.lastIndexOf("/") + 1, uriString.length());
                        String extension;
                        if (fileName == null) {
                            extension = null;
                        } else if (fileName.lastIndexOf(".") == -1) {
                            extension = null;
                        } else {
                            extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                        }
                        boj.b(TextUtils.isEmpty(extension) || bkq.a(extension),
                                String.valueOf(extension)
                                        .concat(" images are not supported. Only jpg, jpeg, or png images are supported."));
                    }
                    Uri imageData = imageUri.buildUpon().scheme(scheme).build();
                    builder.a.setData(imageData);
                    if (isLocalImage) {
                        // Local images need read permission granted to the receiving activity.
                        builder.a.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    /* Call to action text */
                    if ("Invite Action".length() < 2 || "Invite Action".length() > 20) {
                        throw new IllegalArgumentException(String.format("Text must be between %d and %d chars in length.",
                                2, 20));
                    }
                    builder.a.putExtra("com.google.android.gms.appinvite.BUTTON_TEXT", (CharSequence) "Invite Action");
                    /* Email content */
                    if (!TextUtils.isEmpty(builder.b)) {
                        boj.a(builder.c, "Email html content must be set when email subject is set.");
                        boolean noCustomImage = true;
                        if (builder.a.getData() != null) {
                            noCustomImage = false;
                        }
                        boj.b(noCustomImage, "Custom image must not be set when email html content is set.");
                        boj.b(TextUtils.isEmpty(builder.a.getCharSequenceExtra("com.google.android.gms.appinvite.BUTTON_TEXT")),
                                "Call to action text must not be set when email html content is set.");
                        builder.a.putExtra("com.google.android.gms.appinvite.EMAIL_SUBJECT", builder.b);
                        builder.a.putExtra("com.google.android.gms.appinvite.EMAIL_CONTENT", builder.c);
                    } else if (!TextUtils.isEmpty(builder.c)) {
                        throw new IllegalArgumentException("Email subject must be set when email html content is set.");
                    }
                    // The result returns to the host activity under request code 1298.
                    context.startActivityForResult(builder.a, 1298);
                }
            }
            success = false;
        }
        return success;
    }

    public static int getGridMode() {
        return gridMode;
    }

    @Override
    public final void onLoadMore() {
        if (recyclerView != null) {
            CustomStaggeredGridLayoutManager manager = (CustomStaggeredGridLayoutManager) recyclerView.m;
            if (manager != null) {
                int[] itemPos = manager.h();
                // When manager.h() reports 0 in its first slot, scrolling stays off until the load
                // finishes or resets.
                if (itemPos[0] == 0) {
                    recyclerView.scrollEnabled = false;
                }
            }
        }
        // Same call as restartLoader and r(), but with null arguments.
        n().b(0, null, this);
    }

    @Override
    public final void onScrollDown() {
        animateFloatingText(false);
    }

    @Override
    public final void onScrollUp() {
        animateFloatingText(true);
    }

    @Override
    public final void onBrochureClick(View view, int position) {
        if (brochureData != null) {
            // The position indexes the static brochureData. The click is tracked even when there
            // is no data.
            RetailerInfo brochureInfo = brochureData.get(position);
            if (brochureInfo != null) {
                BrochureViewerRequest thumbRequest = BrochureViewerLauncher.forBrochure(brochureInfo.brochureId, "Home")
                        .withTracking(brochureInfo.trackingInfo);
                acc activity = this.hostActivity;
                view.findViewById(R.id.grid_brochure_item_logo);
                thumbRequest.start(activity);
            }
        }
        new EventTracker("offers", "BV");
    }

    @Override
    public final void onLoadFailed() {
        if (errorView != null && emptyView != null) {
            // Acts only once per running load. A second failure, or one after the error view is
            // up, shows no toast and sends no state notification.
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
                if (g() != null && !NetworkUtils.isConnected(g()))
                    Toast.makeText(g(), a(R.string.offline_message), Toast.LENGTH_SHORT).show();
                /* Notify the state listener */
                if (stateListener != null)
                    stateListener.onLoadStateChanged();
            }
        }
    }

    @OnClick(R.id.floating_location_text)
    public void onFloatingLocationClick() {
        a(new Intent(g(), UserLocationActivity.class));
    }

    public final void setFloatingLocation(String location) {
        // Null hides the text. Empty shows the nearby-stores label without changing visibility.
        // Any other value shows the text.
        if (location == null) {
            mFloatingLocationText.setVisibility(View.INVISIBLE);
        } else {
            if (TextUtils.isEmpty(location)) {
                mFloatingLocationText.setText(a(R.string.nearby_stores));
            } else {
                mFloatingLocationText.setVisibility(View.VISIBLE);
                mFloatingLocationText.setText(location);
            }
        }
    }

    private void animateFloatingText(boolean scrollUp) {
        // Both animations are created once and reused.
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(g(), R.anim.slide_in_bottom);
            fadeInAnimation.setAnimationListener(new FloatingTextInListener(this));
        }
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(g(), R.anim.slide_out_top);
            fadeOutAnimation.setAnimationListener(new FloatingTextOutListener(this));
        }
        // Scrolling up marks the text visible and plays slide_out_top. Scrolling down marks it
        // hidden and plays slide_in_bottom.
        if (scrollUp) {
            floatingTextVisible = true;
            mFloatingLocationText.startAnimation(fadeOutAnimation);
        } else {
            floatingTextVisible = false;
            mFloatingLocationText.startAnimation(fadeInAnimation);
        }
    }

}
