package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.views.GifMovieView;

import unnamed.Analytics;
import unnamed.Api;
import unnamed.ApiClient;
import unnamed.AppIndexCallback;
import unnamed.AppIndexing;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.ClientLifecycle;
import unnamed.DeepLinkExtractor;
import unnamed.DeepLinkHandler;
import unnamed.DeepLinkListener;
import unnamed.DeepLinkTypeMap;
import unnamed.DeferredLinkFetcher;
import unnamed.DeviceIdProvider;
import unnamed.GoogleClient;
import unnamed.GoogleClientBuilder;
import unnamed.HomeTabLinkHandler;
import unnamed.LinkResolver;
import unnamed.PlainLinkHandler;
import unnamed.Preconditions;
import unnamed.ScreenUtils;
import unnamed.SearchQueryCallback;
import unnamed.StoreSearchCallback;
import unnamed.TabLinkHandler;
import unnamed.ViewResultCallback;

/**
 * Entry point for links. It resolves the static pendingLink and opens the matching screen; when
 * offline it goes to WelcomeActivity instead.
 */
public class DeepLinkActivity extends BaseActivity implements DeepLinkListener {


    @Bind(R.id.corrientes_gif_loading)
    GifMovieView mGifLoading;

    private Uri deepLinkUri;
    private DeepLinkHandler deepLinkHandler;

    /**
     * This class never reads the "normal_intent" extra. onCreate takes a link only from getData()
     * or the lookups below.
     */
    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, DeepLinkActivity.class);
        i.putExtra("normal_intent", true);
        return i;
    }

    public DeepLinkActivity() {
        super();
        // A handler is made per instance, but pendingLink is static and shared by all instances.
        deepLinkHandler = new DeepLinkHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corrientes_activity_deeplink_loading);
        
        ButterKnife.bind(this);

        boolean isTablet = ScreenUtils.isTablet(getResources());
        // Phones are locked to portrait, while tablets keep any orientation.
        if(!isTablet)  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        boolean isOnline = AppUtils.isOnline(this);

        if(isOnline) {
            mGifLoading.resetMovie();
            mGifLoading.setRestart(false);
            mGifLoading.stopped = true;

            // A link in the intent data wins and is stored in the static pendingLink before any
            // lookup.
            deepLinkUri = getIntent().getData();
            if (deepLinkUri != null) {
                DeepLinkHandler.pendingLink = deepLinkUri.toString();
                new StringBuilder("App indexing deep link: ").append(deepLinkUri.toString());
            }

            DeepLinkHandler handler = deepLinkHandler;
            handler.activity = this;
            handler.listener = this;
            // pendingLink is static, so a value already set before this onCreate also triggers
            // handling here. handleDeepLink clears it afterwards.
            if (DeepLinkHandler.pendingLink != null) {
                handler.listener.handleDeepLink();
            } else {
                // No link in the intent: ask the app indexing client and the deferred link lookups
                GoogleClientBuilder clientBuilder = new GoogleClientBuilder(handler.activity);
                BaseActivity activity = handler.activity;
                ClientLifecycle clientLifecycle = new ClientLifecycle(activity);
                Preconditions.checkArgument(true, "clientId must be non-negative");
                clientBuilder.clientId = 0;
                clientBuilder.failureListener = handler;
                clientBuilder.lifecycle = clientLifecycle;
                GoogleClient client = clientBuilder.addApi((Api) AppIndexing.API).build();
                // The app indexing link request completes through ViewResultCallback, while the
                // target URL check below runs right away.
                AppIndexing.LINK_API.requestLink(client, handler.activity).setCallback(new ViewResultCallback(handler));
                Uri uri = DeepLinkExtractor.getTargetUrl(handler.activity, handler.activity.getIntent());
                // With no target URL, the deferred link fetch takes over through AppIndexCallback.
                if (uri != null) {
                    DeepLinkHandler.pendingLink = uri.toString();
                    handler.listener.handleDeepLink();
                } else {
                    DeferredLinkFetcher.fetch(handler.activity, new AppIndexCallback(handler));
                }
            }
        } else {
            // Offline launches go straight to WelcomeActivity with no transition animation. This
            // screen finishes so back does not return to it.
            Intent intent = WelcomeActivity.createIntent(this);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public final void handleDeepLink() {
        Analytics.trackEvent(this, "deeplink_action_received");

        SharedPreferences preferences = getSharedPreferences("main_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The handled flag is written before the link is resolved, so it is set even when the link
        // fails or pendingLink is null.
        editor.putBoolean(DeviceIdProvider.KEY_DEEP_LINK_HANDLED, true);
        editor.apply();

        DeepLinkHandler handler = deepLinkHandler;
        new StringBuilder("manageDeepLink: ").append(DeepLinkHandler.pendingLink);
        if (DeepLinkHandler.pendingLink != null) {
            // resolve returning 0 means no match. Other values index CASES from 1, hence the
            // pre-decrement: linkType 1 reads CASES[0].
            int linkType = LinkResolver.resolve(handler.activity, DeepLinkHandler.pendingLink);
            if (linkType != 0) {
                switch (DeepLinkTypeMap.CASES[--linkType]) {
                    case 1: {
                        SearchQueryCallback searchCallback = new SearchQueryCallback(handler.activity, DeepLinkHandler.pendingLink);
                        String latitude = String.valueOf(AppUtils.getLocation(searchCallback.context).latitude);
                        String longitude = String.valueOf(AppUtils.getLocation(searchCallback.context).longitude);
                        // Both search cases send the same fixed "30" and "25.0" arguments plus the
                        // current location; only the callback class differs.
                        ApiClient.getService(searchCallback.context)
                                .getSearchResults(searchCallback.query, "30", "25.0", latitude, longitude)
                                .enqueue(searchCallback);
                        break;
                    }
                    case 2: {
                        StoreSearchCallback storeCallback = new StoreSearchCallback(handler.activity, DeepLinkHandler.pendingLink);
                        String latitude = String.valueOf(AppUtils.getLocation(storeCallback.context).latitude);
                        String longitude = String.valueOf(AppUtils.getLocation(storeCallback.context).longitude);
                        ApiClient.getService(storeCallback.context)
                                .getSearchResults(storeCallback.query, "30", "25.0", latitude, longitude)
                                .enqueue(storeCallback);
                        break;
                    }
                    case 3:
                        new PlainLinkHandler(handler.activity, DeepLinkHandler.pendingLink).handle();
                        break;
                    case 4: {
                        TabLinkHandler tabHandler = new TabLinkHandler(handler.activity, DeepLinkHandler.pendingLink);
                        // Both tab cases open HomeActivity: this one on tab 2, the next on tab 1.
                        tabHandler.context.startActivity(HomeActivity.createIntentWithTab(tabHandler.context, 2));
                        break;
                    }
                    case 5: {
                        HomeTabLinkHandler homeTabHandler = new HomeTabLinkHandler(handler.activity);
                        homeTabHandler.context.startActivity(HomeActivity.createIntentWithTab(homeTabHandler.context, 1));
                        break;
                    }
                    // Any CASES value outside 1–5 is reported as a failed link.
                    default:
                        handler.listener.onDeepLinkFailed();
                        break;
                }
            } else {
                handler.listener.onDeepLinkFailed();
            }
        }
        // Cleared on every path so a consumed link is not handled again by a later onCreate.
        DeepLinkHandler.pendingLink = null;
    }

    @Override
    public final void openFavourites() {
        Intent welcomeFavourites = WelcomeFavouritesActivity.createIntent(this);
        startActivity(welcomeFavourites);
    }

    @Override
    public final void onDeepLinkFailed() {
        // On failure HomeActivity opens, but this activity is not finished here.
        Analytics.trackEvent(this, "deeplink_action_failed");
        Intent intent = HomeActivity.createIntent(this);
        startActivity(intent);
    }
}
