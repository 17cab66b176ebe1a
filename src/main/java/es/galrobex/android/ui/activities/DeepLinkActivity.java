/*
 * Resolves an incoming deep link behind a loading screen and routes the user to the matching
 * screen. When offline it goes straight to the welcome screen. When online it stores the intent's
 * URI in the static DeepLinkHandler.pendingLink. Without a URI, it queries the Play services
 * invitation API, the inbound app-link target URL and deferred app-link data in turn.
 * handleDeepLink classifies the pending link and either starts a search request or opens a Home
 * tab. Unknown or unmatched links go to onDeepLinkFailed, which opens HomeActivity. The
 * DeepLinkHandler built in the constructor carries this activity as both its activity and its
 * listener.
 */
package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.common.api.GoogleApiClient;

import es.galrobex.android.R;
import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.deeplink.DeepLinkManager;
import es.galrobex.android.presentation.deeplink.DeepLinkUriMatcherUtil;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.NetworkManager;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.views.GifMovieView;

import unnamed.AppIndexCallback;
import unnamed.BaseActivity;
import unnamed.DeepLinkHandler;
import unnamed.DeepLinkListener;
import unnamed.DeepLinkTypeMap;
import unnamed.HomeTabLinkHandler;
import unnamed.PlainLinkHandler;
import unnamed.RetailerSearchCallback;
import unnamed.SearchQueryCallback;
import unnamed.TabLinkHandler;
import unnamed.ViewResultCallback;

public class DeepLinkActivity extends BaseActivity implements DeepLinkListener {


    @Bind(R.id.corrientes_gif_loading)
    GifMovieView mGifLoading;

    private Uri deepLinkUri;
    /**
     * Created in the constructor so it exists before onCreate, which then points its activity and
     * listener back at this instance.
     */
    private DeepLinkHandler deepLinkHandler;

    /**
     * The intent carries no URI, so onCreate falls through to the Play services and app-link
     * lookups unless a link is already pending.
     */
    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, DeepLinkActivity.class);
        i.putExtra("normal_intent", true);
        return i;
    }

    public DeepLinkActivity() {
        super();
        deepLinkHandler = new DeepLinkHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corrientes_activity_deeplink_loading);
        
        ButterKnife.bind(this);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait; tablets keep their default orientation handling.
        if(!isTablet)  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Link resolution runs only with a network connection; offline launches go to the welcome
        // screen instead.
        boolean isOnline = NetworkManager.isNetworkConnected(this);

        if(isOnline) {
            // Resets the loading GIF and leaves it stopped, with restarting turned off.
            mGifLoading.resetMovie();
            mGifLoading.setRestart(false);
            mGifLoading.stopped = true;

            deepLinkUri = getIntent().getData();
            if (deepLinkUri != null) {
                // pendingLink is static, so it is shared with the callbacks and with later
                // instances until handleDeepLink sets it back to null.
                DeepLinkHandler.pendingLink = deepLinkUri.toString();
                new StringBuilder("App indexing deep link: ").append(deepLinkUri.toString());
            }

            DeepLinkHandler handler = deepLinkHandler;
            handler.activity = this;
            handler.listener = this;
            // A link may already be pending, either from this intent's data or left by an earlier
            // instance.
            if (DeepLinkHandler.pendingLink != null) {
                handler.listener.handleDeepLink();
            } else {
                // No link in the intent: ask Play services for an invitation link and the app-link lookups
                GoogleApiClient client = new GoogleApiClient.Builder(handler.activity)
                        .enableAutoManage(handler.activity, 0, handler).addApi(AppInvite.API).build();
                // The invitation link request completes through ViewResultCallback, while the
                // target URL check below runs right away.
                AppInvite.AppInviteApi.getInvitation(client, handler.activity, false).setResultCallback(new ViewResultCallback(handler));
                Uri uri = AppLinks.getTargetUrlFromInboundIntent(handler.activity, handler.activity.getIntent());
                // A target URL from an inbound app-link intent is handled at once; without one,
                // deferred app-link data is fetched and delivered to AppIndexCallback.
                if (uri != null) {
                    DeepLinkHandler.pendingLink = uri.toString();
                    handler.listener.handleDeepLink();
                } else {
                    AppLinkData.fetchDeferredAppLinkData(handler.activity, new AppIndexCallback(handler));
                }
            }
        } else {
            Intent intent = WelcomeActivity.createIntent(this);
            startActivity(intent);
            // Zero for both animations suppresses the transition when the welcome screen replaces
            // this one.
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public final void handleDeepLink() {
        Event.sendFirebase(this, "deeplink_action_received");

        SharedPreferences preferences = getSharedPreferences("main_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ConfigurationUtil.ONBOARDING_SHOWN, true);
        editor.apply();

        DeepLinkHandler handler = deepLinkHandler;
        new StringBuilder("manageDeepLink: ").append(DeepLinkHandler.pendingLink);
        if (DeepLinkHandler.pendingLink != null) {
            // A null type means no pattern matched. CASES gives each type's case below, 0 for the
            // types this screen does not handle.
            DeepLinkManager.Type linkType = DeepLinkUriMatcherUtil.getDeepLinkType(handler.activity, DeepLinkHandler.pendingLink);
            if (linkType != null) {
                // Cases 1 and 2 only start a search request and leave this activity open; their
                // callbacks get the link and context through their constructors and complete
                // asynchronously.
                switch (DeepLinkTypeMap.CASES[linkType.ordinal()]) {
                    case 1: {
                        SearchQueryCallback searchCallback = new SearchQueryCallback(handler.activity, DeepLinkHandler.pendingLink);
                        String latitude = String.valueOf(UserLocationUtil.getUserLocation(searchCallback.context).getLatitude());
                        String longitude = String.valueOf(UserLocationUtil.getUserLocation(searchCallback.context).getLongitude());
                        // The user location is read once per coordinate and sent as strings,
                        // together with two fixed parameter values.
                        ApiClient.getApi()
                                .getSearchResults(searchCallback.query, "30", "25.0", latitude, longitude)
                                .enqueue(searchCallback);
                        break;
                    }
                    case 2: {
                        RetailerSearchCallback storeCallback = new RetailerSearchCallback(handler.activity, DeepLinkHandler.pendingLink);
                        String latitude = String.valueOf(UserLocationUtil.getUserLocation(storeCallback.context).getLatitude());
                        String longitude = String.valueOf(UserLocationUtil.getUserLocation(storeCallback.context).getLongitude());
                        ApiClient.getApi()
                                .getSearchResults(storeCallback.query, "30", "25.0", latitude, longitude)
                                .enqueue(storeCallback);
                        break;
                    }
                    case 3:
                        // PlainLinkHandler handles the whole link itself, and this screen then
                        // finishes.
                        new PlainLinkHandler(handler.activity, DeepLinkHandler.pendingLink).handle();
                        finish();
                        break;
                    case 4: {
                        TabLinkHandler tabHandler = new TabLinkHandler(handler.activity, DeepLinkHandler.pendingLink);
                        // Case 4 opens HomeActivity on tab index 2, while case 5 below uses index
                        // 1 and gives its handler no link.
                        tabHandler.context.startActivity(HomeActivity.createIntentForTab(tabHandler.context, 2));
                        finish();
                        break;
                    }
                    case 5: {
                        HomeTabLinkHandler homeTabHandler = new HomeTabLinkHandler(handler.activity);
                        homeTabHandler.context.startActivity(HomeActivity.createIntentForTab(homeTabHandler.context, 1));
                        finish();
                        break;
                    }
                    default:
                        // Matched types that CASES maps to 0 end here, the same as links with no
                        // matching type.
                        handler.listener.onDeepLinkFailed();
                        break;
                }
            } else {
                handler.listener.onDeepLinkFailed();
            }
        }
        // Runs after every path, so the asynchronous callbacks rely on the copy passed to their
        // constructors, and a later launch does not handle this link again.
        DeepLinkHandler.pendingLink = null;
    }

    @Override
    public final void openFavourites() {
        Intent welcomeFavourites = WelcomeFavouritesActivity.createIntent(this);
        startActivity(welcomeFavourites);
    }

    @Override
    public final void onDeepLinkFailed() {
        // On failure HomeActivity opens and this activity is finished.
        Event.sendFirebase(this, "deeplink_action_failed");
        Intent intent = HomeActivity.createIntent(this);
        startActivity(intent);
        finish();
    }
}
