/*
 * Runs the app's main screen: a navigation drawer switches the fragment shown in frame_container,
 * and selectedTab and previousTab track which tab is showing. onCreate binds the views and sets up
 * the toolbar, drawer, location client and loading overlay, then reads the starting tab from the
 * launch intent and starts InitTask. onResume starts HomeDataTask each time. A GIF loading overlay
 * appears on first creation and fades out either when loading finishes or after a 3-second timer,
 * whichever comes first. onNewIntent routes notification-style intents (marked by categories and
 * extras) to the viewer, search, store detail, poll, mall or inbox screens. Helper classes reach
 * the private state through the public static accessors.
 */
package es.galrobex.android.ui.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import de.zenrorix.android.fragment.MallGridFragment;
import de.zenrorix.android.fragment.MoreFragment;
import de.zenrorix.android.fragment.SettingsFragment;
import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.fragment.BrochureGridFragment;
import es.galrobex.android.fragment.InboxFragment;
import es.galrobex.android.fragment.LoyaltyCardFragment;
import es.galrobex.android.fragment.MapParentFragment;
import es.galrobex.android.fragment.MyListFragment;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.PollManager;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.views.GifMovieView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AlertFragment;
import unnamed.StoreListFragment;
import unnamed.StoreMapFragment;
import unnamed.CampaignTracker;
import unnamed.BaseActivity;
import unnamed.LoadStateListener;
import unnamed.InboxCountListener;
import unnamed.InitTask;
import unnamed.LocationTask;
import unnamed.HomeReceiver;
import unnamed.HomeDrawerToggle;
import unnamed.HideAnimationListener;
import unnamed.GifAnimationListener;
import unnamed.HomeDataTask;
import unnamed.IntentTask;
import unnamed.HideRunnable;
import unnamed.BadgeCounts;
import unnamed.CountryCodes;
import unnamed.GeofenceHelper;
import unnamed.InboxHelper;
import unnamed.InboxPreferences;

/* Clase actividad principal */

public class HomeActivity extends BaseActivity
		implements GoogleApiClient.ConnectionCallbacks,
		NavigationView.OnNavigationItemSelectedListener,
		InboxCountListener,
		LoadStateListener {

	public static String currentTarget = "";
	public static Boolean pendingFlag = false;
	public static boolean isStarted = false;

	/**
	 * Static, so every instance shares it and it survives the activity being recreated. onResume
	 * reads it to show or hide the toolbar, and onUserLeaveHint clears it.
	 */
	private static boolean toolbarHidden = false;

	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * These static accessors expose private state and methods to collaborating classes, such as
	 * the tasks, receiver and listeners created with this activity.
	 */
	public static int               getPendingTabIndex(HomeActivity activity)  { return activity.pendingTabIndex; }
	public static boolean           isInboxShown(FragmentManager fm) { return hasInboxFragment(fm); }
	public static InboxHelper       getInboxHelper(HomeActivity activity) { return activity.inboxHelper; }
	public static void              triggerBrochureRefresh(HomeActivity activity) { activity.refreshBrochureGrid(); }
	public static void              triggerCampaignUpdate(HomeActivity activity) { activity.updateBrochureCampaign(); }
	public static MapParentFragment getMapParentFragment(HomeActivity activity) { return activity.mapParentFragment; }
	public static void              initInboxHelper(HomeActivity activity) { activity.ensureInboxHelper(); }
	public static String            getLastCampaignId(HomeActivity activity) { return activity.lastCampaignId; }

	/**
	 * Created lazily by ensureInboxHelper. After that first call it is never null in this class.
	 */
	private            InboxHelper          inboxHelper;
	/**
	 * Replaced by a new instance each time the map tab (2) is shown. The old instance is used only
	 * to find and hide its view and child fragments.
	 */
	private        MapParentFragment    mapParentFragment;
	/**
	 * ButterKnife fills these fields in onCreate through the generated ViewBinder, so they are
	 * null before ButterKnife.bind runs.
	 */
	@Bind(R.id.drawer_layout)         DrawerLayout     mDrawerLayout;
	@Bind(R.id.toolbar)               Toolbar          mToolBar;
	@Bind(R.id.navigation_view)       NavigationView   mNavigationView;
	@Bind(R.id.gif_loading)           public GifMovieView mGifLoading;
	@Bind(R.id.layout_translucent_bg) View             mTranslucentBackground;
	@Bind(R.id.layout_solid_bg)       public View     mSolidBackground;
	@Bind(R.id.text_badge)            TextView         mBadge;
	@Bind(R.id.text_debug_dpi)        TextView         mDebugDpi;
	@Bind(R.id.text_debug_api)        TextView         mDebugApi;
	/**
	 * False until the first onResume. Later resumes on tab 0 resend the home analytics event.
	 */
	private     boolean              resumed = false;
	/**
	 * Starting value of isResolved in resolveTabFromAction. Once set through setMenuHandled,
	 * actions without an explicit case resolve immediately instead of becoming pending.
	 */
	private     boolean              menuHandled = false;
	/**
	 * Set through setGeofenceActive. Mall notification intents open the mall screen only while
	 * this is true.
	 */
	private     boolean              geofenceActive = false;
	/**
	 * The Handler and hideRunnable are created once and reused, so removeCallbacks can cancel an
	 * earlier scheduled hide before a new one is posted.
	 */
	private		Handler              handler;
	private		Runnable             hideRunnable;
	/**
	 * Tab indices: 0 brochures, 1 loyalty cards, 2 map, 3 inbox, 4 alerts, 5 malls, 6 my list, 7
	 * settings, 8 more options, 9 rate (transient, it never stays selected).
	 */
	public      int                  selectedTab = 0;
	/**
	 * The tab whose fragment was last shown. The value -1 means none yet, so the first
	 * showSelectedFragment call for any real tab switches fragments.
	 */
	private     int                  previousTab = -1;
	/**
	 * Both fields are set when resolveTabFromAction cannot resolve an action, and reset to
	 * false/-1 when it can.
	 */
	private     boolean              navigationPending = false;
	private     int                  pendingTabIndex = -1;
	/**
	 * Last non-empty city recorded by updateBrochureCampaign. onConnected refreshes the grid only
	 * when the current city differs from it, compared without regard to case.
	 */
	private     String               lastCampaignId;
	private		GeofenceHelper       geofenceHelper;
	private     GoogleApiClient      apiClient;
	/**
	 * Unregistered from LocalBroadcastManager in onDestroy.
	 */
	private     BroadcastReceiver    receiver = new HomeReceiver(this);
	public static BroadcastReceiver getReceiver(HomeActivity activity) {return activity.receiver;}


	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		// The no-animation flag pairs with overridePendingTransition(0, 0) in onCreate, so the
		// screen appears without a transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return intent;
	}

	public static Intent createIntentForTab(Context context, int tab) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// onCreate reads this as "selected_tab". Values 1 and 2 also set the toolbar title and the
		// checked drawer item; any other value is stored unchanged.
		intent.putExtra("selected_tab", tab);
		return intent;
	}

	/* Ciclo de vida de la clase (override) */

	@Override
	public void onCreate(Bundle savedState) {
		// Order matters here: ButterKnife.bind must run before any of the bound fields are used
		// below.
		super.onCreate(savedState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.old_activity_home);
		ButterKnife.bind(this);

		// Inicializamos la orientación del dispositivo
		if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Inicializamos la toolbar
		setSupportActionBar(mToolBar);
		final ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.old_home_title));
			// Enables the home/up button that the drawer toggle below uses as its drawer icon.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Instanciamos el cliente para acceder a servicios de localización y lo iniciamos
		final boolean hasWorkingGooglePlay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
		if (hasWorkingGooglePlay && apiClient == null) {
			apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).
					addConnectionCallbacks(this).
					build();
			// Inicializamos el Helper y lo conectamos
			if (GeofenceHelper.isEnabled(this)) {
				if (geofenceHelper == null) {
					geofenceHelper = new GeofenceHelper(this);
				}
				else {
					GeofenceHelper.attach(this);
				}
			}
		}

		// Inicializamos la animación de carga
		if (savedState == null) {
			setLoadingVisible(true);
		}
		ensureInboxHelper();
		// The toggle ties the drawer to the toolbar's navigation icon. syncState makes the icon
		// match the drawer's current open or closed state.
		ActionBarDrawerToggle drawerToggle = new HomeDrawerToggle(this, this, mDrawerLayout, mToolBar);
		mDrawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();
		if (mNavigationView != null) {
			mNavigationView.setNavigationItemSelectedListener(this);
			// Offers is checked by default; the extras below may override it for tabs 1 and 2.
			mNavigationView.setCheckedItem(R.id.nav_ofertas);
			updateNavigationHeaderImage();
		}

		// Obtenemos el estado de la vista (a qué pestaña navegar)
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			final String TAB = "selected_tab";
			if (extras.containsKey(TAB)) {
				selectedTab = extras.getInt(TAB);
				switch (selectedTab) {
					case 1:
						mToolBar.setTitle(getString(R.string.old_nav_cards));
						mNavigationView.setCheckedItem(R.id.nav_tarjetas);
						break;
					case 2:
						mToolBar.setTitle(getString(R.string.old_nav_map));
						mNavigationView.setCheckedItem(R.id.nav_mapa);
						break;
					default: break;
				}
			}
		}

		// Iniciamos la tarea de inicialización con los datos del Bundle guardado
		new InitTask(this, savedState).execute();
	}

	/**
	 * On the first resume this only sets resumed. It then applies the static toolbar visibility,
	 * reloads home data and shows any scheduled poll before super.onResume.
	 */
	@Override
	public void onResume() {
		if (resumed) {
			if (selectedTab == 0) {
				setHomeSource();
			}
		} else {
			resumed = true;
		}
		if (mToolBar != null) {
			if (toolbarHidden) {
				mToolBar.setVisibility(View.GONE);
			} else {
				mToolBar.setVisibility(View.VISIBLE);
			}
		}
		loadHomeData();
		PollManager.showScheduledPoll(this);
		super.onResume();
	}

	/**
	 * Time in epoch milliseconds of the most recent user interaction, compared in onUserLeaveHint.
	 */
	long lastInteractionTime = 0;
	@Override
	public void onUserInteraction() {
		lastInteractionTime = System.currentTimeMillis();
		super.onUserInteraction();
	}

	/**
	 * If the user leaves less than 100 ms after an interaction, a hidden toolbar is reset to
	 * visible, so the next onResume shows it. For example, an interaction at t and a leave hint at
	 * t+40 ms clears the flag.
	 */
	@Override
	public void onUserLeaveHint() {
		long timeSinceLastInteraction = System.currentTimeMillis() - lastInteractionTime;
		super.onUserLeaveHint();
		if (timeSinceLastInteraction < 100 && toolbarHidden) {
			toolbarHidden = false;
		}
	}

	/**
	 * Connecting here leads to onConnected once the client is ready; onStop disconnects it again.
	 */
	@Override
	protected void onStart() {
		if (apiClient != null) {
			apiClient.connect();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (apiClient != null) {
			apiClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * Uses the header view at index 0 and picks one of two logo drawables depending on whether the
	 * country is the default one. Called again in onConnected.
	 */
	private void updateNavigationHeaderImage() {
		if (mNavigationView != null) {
			final View header = mNavigationView.getHeaderView(0);
			final ImageView image = (ImageView) header.findViewById(R.id.main_logo);
			image.setImageResource(CountryCodes.isDefaultCountry(this) ?
					R.drawable.old_logo_es : R.drawable.old_logo);
		}
	}

	/**
	 * Without a manual or forced location, this takes the last known device location and starts
	 * LocationTask. Otherwise it refreshes the brochure grid only if the stored city is non-empty
	 * and differs from lastCampaignId. If no location is available, nothing happens.
	 */
	@Override
	public final void onConnected(Bundle connectionHint) {
		updateNavigationHeaderImage();
		if (!UserLocationUtil.isManualLocated(this) && !UserLocationUtil.isForcedLocated(this)) {
			if (!UserLocationUtil.isForcedLocated(this)) {
				Location location = getLastLocation();
				if (location != null) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					// LocationTask takes longitude before latitude, which is the reverse of the
					// order read above.
					new LocationTask(this, lng, lat).execute();
				}
			}
		}
		else {
			String currentSelectedLocation = UserLocationUtil.getUserLocation(this).getCity();
			if (!TextUtils.isEmpty(currentSelectedLocation)) {
				if (!currentSelectedLocation.equalsIgnoreCase(lastCampaignId)) {
					refreshBrochureGrid();
					updateBrochureCampaign();
				}
			}
		}
	}

	/**
	 * Sends the "home" screen event, used when tab 0 is shown or resumed.
	 */
	private void setHomeSource() {
		Event.sendFirebase(this, "home");
	}

	@Override
	public final void onConnectionSuspended(int cause) { }

	// Última ubicación conocida, sólo si se tienen ambos permisos de localización
	public final Location getLastLocation() {
		// Needs both fine and coarse permissions, otherwise it returns null. The fused provider is
		// tried first; if it has nothing, it falls back to the LocationManager's best provider,
		// where false lets a disabled provider be chosen. The result can still be null.
		Location location;
		if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (location == null) {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				location = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
			}
		} else {
			location = null;
		}
		return location;
	}

	/**
	 * Acts only while tab 0 is selected. It passes the city to the grid if the grid is the current
	 * fragment, and records the city as lastCampaignId only when it is non-empty, so an empty city
	 * keeps the previous value.
	 */
	private void updateBrochureCampaign() {
		String cityName = UserLocationUtil.getUserLocation(this).getCity();
		if (selectedTab == 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
			if (fragment instanceof BrochureGridFragment) {
				((BrochureGridFragment) fragment).setFloatingLocation(cityName);
			}
			if (!TextUtils.isEmpty(cityName)) {
				lastCampaignId = cityName;
			}
		}
	}

	/**
	 * setIntent makes getIntent() return this new intent. Intents relaunched from recents
	 * (FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) are ignored so their actions are not replayed.
	 * Categories and extras are removed after use so later reads of the same intent do not act
	 * again.
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		setIntent(intent);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			boolean intentConsumed = false;
			if (intent.hasExtra("tab")) {
				int tab = intent.getIntExtra("tab", 0);
				// The extra is removed before navigating, so later reads of the stored intent do
				// not switch tabs again. Only a non-empty campaign ID replaces the tracked one.
				intent.removeExtra("tab");
				selectedTab = resolveTabFromAction(tab, false);
				showSelectedFragment();
				final String campaignId = getCampaignId(intent);
				if (!TextUtils.isEmpty(campaignId)) {
					CampaignTracker.campaignId = campaignId;
				}
			}
			// With no country code the action proceeds. With one, it proceeds only if that country
			// is supported. Either way the branch counts as consumed.
			final String countryCode = intent.getStringExtra("xcountryCode");
			if (intent.hasCategory("openViewer")) {
				if (countryCode == null || CountryCodes.isSupportedCountry(this, countryCode)) {
					storeCampaignId(intent);
					String brochureId = null;
					try {
						brochureId = intent.getStringExtra("xbrochureId");
					} catch (NumberFormatException ignored) {
					}
					final String campaignId = getCampaignId(intent);
					final String originId = intent != null ? intent.getStringExtra("xoriginId") : null;
					final String pageNum = intent.getStringExtra("xpageNum");
					// Defaults to 0 when the page extra is absent or not a valid integer.
					Integer pageNumber = 0;
					if (pageNum != null) {
						try {
							pageNumber = Integer.parseInt(pageNum);
						} catch (NumberFormatException ignored) {
						}
					}
					final String brochureImage = intent.getStringExtra("xbrochureImage");
					final boolean showFeaturedPage = intent.hasExtra("showFeaturedPage");
					// Builds the viewer request with the brochure ID, push traffic source, origin
					// and campaign IDs, and preview URLs, and starts it with request code 1.
					Intent request = new Intent(this, ViewerMainActivity.class).putExtra("id", brochureId)
							.putExtra("trafficSource", Brochure.Source.PUSH.toString());
					request.putExtra("originId", originId);
					request.putExtra("campaignId", campaignId);
					// putExtra returns the same Intent, so pageRequest and request are one object.
					Intent pageRequest = request.putExtra("previewUrls", brochureImage);
					// Page 0 means no page: the viewer then opens at page 1.
					if (pageNumber != 0) {
						pageRequest.putExtra("page", pageNumber.intValue());
					}
					pageRequest.putExtra("showFeaturedPage", showFeaturedPage);
					startActivityForResult(pageRequest, 1);
					intent.removeCategory("openViewer");
				}
				intentConsumed = true;
			} else if (intent.hasCategory("SEARCH")) {
				if (countryCode == null || CountryCodes.isSupportedCountry(this, countryCode)) {
					storeCampaignId(intent);
					Intent searchIntent = new Intent(this, SearchActivity.class);
					searchIntent.setAction(Intent.ACTION_VIEW);
					searchIntent.setData(Uri.parse(intent.getStringExtra("xsearchQuery")));
					startActivity(searchIntent);
					intent.removeCategory("SEARCH");
				}
				intentConsumed = true;
			} else if (intent.hasCategory("nearStore")) {
				if (countryCode == null || CountryCodes.isSupportedCountry(this, countryCode)) {
					storeCampaignId(intent);
					Intent storeIntent = new Intent(this, StoreDetailActivity.class);
					storeIntent.putExtra("brochureId", intent.getStringExtra("xbrochureId"));
					// Formatted as "latitude,longitude", e.g. "40.4,-3.7".
					storeIntent.putExtra("locationParams", UserLocationUtil.getUserLocation(this).getLatitude() + "," + UserLocationUtil.getUserLocation(this).getLongitude());
					startActivity(storeIntent);
					intent.removeCategory("nearStore");
				}
				intentConsumed = true;
			} else if (intent.hasCategory("pushShowPoll")) {
				// Both extras must be present. A missing question number reads as -1, and a null
				// poll ID skips showing the poll.
				boolean hasExtra = intent.hasExtra("pushPollId");
				if (hasExtra && intent.hasExtra("pushQuestionNumber")) {
					intent.removeCategory("pushShowPoll");
					final String pollId = intent.getStringExtra("pushPollId");
					final int questionNumber = intent.getIntExtra("pushQuestionNumber", -1);
					if (pollId != null && questionNumber != -1) {
						PollManager.showPollWithId(this, pollId, questionNumber);
					}
				}
				intentConsumed = true;
			} else if (intent.hasCategory("pushShowMall") || intent.hasCategory("pushShowMallStores")) {
				// Opens the mall only while geofencing is active and a mall name is given. It
				// cancels that notification ID, records in preferences that the first geofence
				// question was asked, and opens the stores tab when the category is
				// pushShowMallStores. Both categories are removed whether or not the mall opened.
				if (geofenceActive && intent.hasExtra("extraMallName")) {
					NotificationManager mNotificationManager = (NotificationManager)
							getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(5000);
					SharedPreferences prefs = getSharedPreferences
							("geopoints_preference_key",
									Context.MODE_PRIVATE);
					prefs.edit().putBoolean("geofence_first_question_asked_key", true).apply();
					String mall = intent.getStringExtra("extraMallName");
					boolean isOpenStoresTab = intent.hasCategory("pushShowMallStores");
					boolean isFirst = intent.getBooleanExtra("extraIsFirstGeofencePush", false);
					Intent mallIntent = new Intent(this, MallActivity.class);
					mallIntent.putExtra("mall", GeofenceHelper.openMall(this, mall, isOpenStoresTab));
					startActivity(mallIntent);
					Map<String, String> eventMap = new HashMap<>();
					eventMap.put("Mall", mall);
					eventMap.put("IsFirst", isFirst ? "YES" : "NO");
					eventMap.put("Option", isOpenStoresTab ? "STORES" : "BROCHURES");
				}
				intent.removeCategory("pushShowMall");
				intent.removeCategory("pushShowMallStores");
				intentConsumed = true;
			} else if (intent.hasCategory("doNotOpenViewer")) {
				intentConsumed = true;
			}
			// A consumed intent hides the loading overlay at once, without the fade used by
			// hideLoadingOverlay.
			if (intentConsumed && mSolidBackground != null && mGifLoading != null) {
				mSolidBackground.setVisibility(View.GONE);
				mGifLoading.setVisibility(View.GONE);
			}
			intent.removeCategory("doNotOpenViewer");
			// An inbox ID opens that inbox even if no category matched. Its stored preference
			// entry is then removed, if present.
			String inboxId = intent != null ? intent.getStringExtra("xinboxId") : null;
			if (inboxId != null) {
				InboxHelper.openInbox(this, inboxId, false);
				intentConsumed = true;
			}
			if (intentConsumed && inboxId != null) {
				InboxPreferences.init(this);
				if (InboxPreferences.prefs.contains(inboxId)) {
					InboxPreferences.prefs.edit().remove(inboxId).commit();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the receiver's registration so it no longer receives local broadcasts after the
		// activity is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	/* Selección en el menú lateral */

	@Override
	public final boolean onNavigationItemSelected(MenuItem menuItem) {
		// Only records selectedTab, sends the screen event and closes the drawer; this method does
		// not switch fragments itself. The indices follow the tab table, so favorites maps to 4
		// and messages to 3. The rate item leaves the title unchanged. Returning true marks the
		// item as selected.
		boolean isDrawerOptionAction = true;
		String screenName = null;
		switch (menuItem.getItemId()) {
			case R.id.nav_ofertas:
				selectedTab = 0;
				screenName = "menu_offers";
				break;

			case R.id.nav_tarjetas:
				selectedTab = 1;
				screenName = "menu_cards";
				break;

			case R.id.nav_mapa:
				selectedTab = 2;
				screenName = "menu_map";
				break;

			case R.id.nav_favoritos:
				selectedTab = 4;
				screenName = "menu_favorites";
				break;

			case R.id.nav_avisos:
				selectedTab = 3;
				screenName = "menu_messages";
				break;

			case R.id.nav_centros_comerciales:
				selectedTab = 5;
				screenName = "menu_malls";
				break;

			case R.id.nav_mislistas:
				selectedTab = 6;
				screenName = "menu_mylist";
				break;

			case R.id.nav_ajustes:
				selectedTab = 7;
				screenName = "menu_settings";
				break;

			case R.id.nav_mas_opciones:
				selectedTab = 8;
				screenName = "menu_more_options";
				break;

			case R.id.nav_puntuanos:
				selectedTab = 9;
				screenName = "menu_rate";
				isDrawerOptionAction = false;
				break;

			default: break;
		}
		if (screenName != null) {
			Event.sendFirebase(this, screenName);
		}
		if (isDrawerOptionAction) {
			mToolBar.setTitle(menuItem.getTitle());
		}
		mDrawerLayout.closeDrawers();
		return true;
	}

	/* Métodos propios de la clase */

	// Resuelve la pestaña a mostrar a partir de una acción; si no queda resuelta, se guarda como pendiente
	public final int resolveTabFromAction(int action, boolean openInbox) {
		// The default position is 3 (inbox), and an action is resolved from the start only if
		// menuHandled is set. Some examples with menuHandled false: action 0 returns 0; action 3
		// returns 3 only when openInbox is true, otherwise 0; action 8 returns 3. Action 6 or 10
		// returns 0 and stores the action as pending (navigationPending true, pendingTabIndex 6).
		// With menuHandled true, action 6 returns 5 and an unknown action such as 11 returns 11.
		int selectedPosition = 3;
		boolean isResolved = menuHandled;
		switch (action) {
			case 0:
				isResolved = true;
				selectedPosition = 0; break;

			case 2: // Filtros de búsqueda
				Intent intent = new Intent(this, FilterActivity.class);
				intent.putExtra("withOnlyOffers", false);
				startActivity(intent);
				selectedPosition = 0;
				isResolved = true;
				break;

			case 3:
				if (!openInbox) {
					selectedPosition = 0;
				}
				isResolved = true;
				break;

			case 4: // Puntúanos
				selectedPosition = selectedTab;
				rateApp();
				isResolved = true;
				break;

			case 5: // Compartir app
				selectedPosition = selectedTab;
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.old_share_subject));
				StringBuilder invitationText = new StringBuilder(getString(R.string.old_share_text));
				invitationText.append("\n");
				try {
					FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
					// Remote Config supplies the store link. If reading it throws, the invitation
					// is sent without the link.
					invitationText.append(config.getString("appStoreAndroid"));
				} catch (Exception e) {
					// La invitación no va a llevar enlace a la tienda
				}
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, invitationText.toString());
				startActivity(Intent.createChooser(emailIntent, getString(R.string.old_share_chooser)));
				isResolved = true;
				break;

			case 6:
				selectedPosition = 5;
				break;

			case 7:
				selectedPosition = 4;
				isResolved = true;
				break;

			case 8:
				isResolved = true;
				break;

			case 9:
				selectedPosition = 6;
				isResolved = true;
				break;

			case 10:
				selectedPosition = 7;
				break;

			default:
				selectedPosition = action;
				break;
		}

		if (isResolved) {
			navigationPending = false;
			pendingTabIndex = -1;
			return selectedPosition;
		} else {
			navigationPending = true;
			pendingTabIndex = action;
			return 0;
		}
	}

	/**
	 * The helper must exist before HomeDataTask runs. Called on each resume and after each inbox
	 * count change.
	 */
	public final void loadHomeData() {
		ensureInboxHelper();
		new HomeDataTask(this).execute();
	}

	public final void processIntent(Intent intent) {
		// Runs IntentTask; onInboxCountChanged passes null here.
		new IntentTask(this, intent).execute();
	}

	public final void hideLoadingOverlay() {
		// Fades out only when both overlay views are visible and the background has no animation
		// attached yet. This way, when the 3-second timer and onLoadFinished both call it, only
		// one fade starts. The listeners handle what follows the fade.
		if (mSolidBackground != null &&
				mGifLoading != null &&
				mSolidBackground.getVisibility() == View.VISIBLE &&
				mGifLoading.getVisibility() == View.VISIBLE &&
				mSolidBackground.getAnimation() == null) {

			Animation gifFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			gifFadeOut.setAnimationListener(new HideAnimationListener(this));
			mSolidBackground.startAnimation(gifFadeOut);

			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			fadeOut.setAnimationListener(new GifAnimationListener(this));
			mGifLoading.startAnimation(fadeOut);
		}
	}

	/**
	 * menuId must be an item of the drawer menu, because its title becomes the toolbar title.
	 */
	public final void selectTab(int position, int menuId) {
		selectedTab = position;
		mNavigationView.setCheckedItem(menuId);
		mToolBar.setTitle(mNavigationView.getMenu().findItem(menuId).getTitle());
		showSelectedFragment();
	}

	public final void showSelectedFragment() {
		// Does nothing if the tab is already shown. When leaving the map for anything other than
		// rate, the old map view is hidden.
		if (selectedTab != previousTab) {
			final boolean isRateTabSelected = selectedTab == 9;
			if (previousTab == 2 && !isRateTabSelected && mapParentFragment != null && mapParentFragment.getView() != null) {
				mapParentFragment.getView().setVisibility(View.GONE);
			}
			FragmentManager manager = getSupportFragmentManager();
			switch (selectedTab) {
				case 0: // 'Categorias'
					setHomeSource();
					BrochureGridFragment fragment = null;
					try {
						fragment = new BrochureGridFragment();
						fragment.stateListener = this;
						fragment.location = UserLocationUtil.getUserLocation(this).getCity();
						FragmentTransaction transaction = manager.beginTransaction();
						transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
						transaction.replace(R.id.frame_container, fragment, "brochureGridFragment").commit();
					} catch (IllegalStateException e) {
						break;
					}
					break;
				case 1: // Tarjeta de fidelización
					Fragment cardFragment = new LoyaltyCardFragment();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					transaction.replace(R.id.frame_container, cardFragment, "mapFragment").commit();
					break;
				case 2: // Mapa de tiendas
					// Before a fresh MapParentFragment replaces the old one, the store map and
					// store list fragments are found by tag and removed.
					if (mapParentFragment != null) {
						if (mapParentFragment.getView() != null) {
							mapParentFragment.getView().setVisibility(View.VISIBLE);
						}
						MapParentFragment previousMap = mapParentFragment;
						FragmentManager mapManager = getSupportFragmentManager();
						previousMap.mapFragment = (StoreMapFragment) mapManager.findFragmentByTag("storeMapFragment");
						if (previousMap.mapFragment != null) {
							mapManager.beginTransaction().remove(previousMap.mapFragment).commit();
						}
						previousMap.storeListFragment = (StoreListFragment) mapManager.findFragmentByTag("storeListFragment");
						if (previousMap.storeListFragment != null) {
							mapManager.beginTransaction().remove(previousMap.storeListFragment).commit();
						}
					}
					mapParentFragment = new MapParentFragment();
					FragmentTransaction mapTransaction = manager.beginTransaction();
					mapTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					mapTransaction.replace(R.id.frame_container, mapParentFragment, "mapFragment").commit();
					break;
				case 4: // Mis alertas
					AlertFragment alerts = new AlertFragment();
					FragmentTransaction trasaction = manager.beginTransaction();
					trasaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					trasaction.replace(R.id.frame_container, alerts, "alertFragment").commit();
					break;
				case 3: // Mis mensajes
					InboxFragment inbox = new InboxFragment();
					FragmentTransaction inboxTransaction = manager.beginTransaction();
					inboxTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					inboxTransaction.replace(R.id.frame_container, inbox, "inboxFragment").commit();
					break;
				case 5: // Centros comerciales
					MallGridFragment malls = new MallGridFragment();
					FragmentTransaction mallTrasaction = manager.beginTransaction();
					mallTrasaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					mallTrasaction.replace(R.id.frame_container, malls, "mallFragment").commit();
					break;
				case 6: // Mi Lista
					MyListFragment my_list = new MyListFragment();
					FragmentTransaction myListTransaction = manager.beginTransaction();
					myListTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					myListTransaction.replace(R.id.frame_container, my_list, "memoFragment").commit();
					break;
				case 8: // Más opciones
					MoreFragment mas_opciones = new MoreFragment();
					FragmentTransaction masTrasaction = manager.beginTransaction();
					masTrasaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					masTrasaction.replace(R.id.frame_container, mas_opciones, "moreFragment").commit();
					break;
				case 7: // Ajustes
					SettingsFragment settings = new SettingsFragment(R.xml.preferences);
					FragmentTransaction settingsTrasaction = manager.beginTransaction();
					settingsTrasaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					settingsTrasaction.replace(R.id.frame_container, settings, "settingsFragment").commit();
					break;
				case 9:
					rateApp();
					break;
				default: break;
			}
			// Rate shows no fragment, so selection returns to the previous tab (or 0 if there was
			// none). previousTab is left unchanged, which keeps the current fragment in place.
			if (isRateTabSelected) {
				selectedTab = previousTab != -1 ? previousTab : 0;
			}
			else {
				previousTab = selectedTab;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, then returns to the offers tab, and only finishes the
		// activity from tab 0.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawers();
		} else if (selectedTab != 0) {
			selectTab(0, R.id.nav_ofertas);
		} else {
			finish();
		}
	}

	@Override
	public final void onInboxCountChanged(int count, boolean reload) {
		// Negative counts are clamped to 0 before being stored for the badges. The inbox reloads
		// only when reload is requested and the inbox fragment is currently shown; home data is
		// then reloaded either way.
		if (count < 0) {
			count = 0;
		}
		BadgeCounts.messagesCount = count;
		ensureInboxHelper();
		InboxHelper.setUnreadCount(count);
		processIntent(null);
		if (reload) {
			FragmentManager manager = getSupportFragmentManager();
			if (hasInboxFragment(manager)) {
				((InboxFragment) manager.findFragmentById(R.id.frame_container)).reloadInbox();
			}
		}
		loadHomeData();
	}

	public static boolean setMenuHandled(HomeActivity home) {
		// Returns the assigned value, so the result is true.
		return home.menuHandled = true;
	}

	public static boolean setGeofenceActive(HomeActivity home, boolean isActive) {
		return home.geofenceActive = isActive;
	}

	private static boolean hasInboxFragment(FragmentManager fm) {
		// Returns false for a null manager or when another fragment occupies frame_container.
		return fm != null && fm.findFragmentById(R.id.frame_container)
				instanceof InboxFragment;
	}

	private void ensureInboxHelper() {
		// Creates the helper only on the first call, so repeated calls from onCreate, loadHomeData
		// and onInboxCountChanged share one instance.
		final InboxHelper inbox = inboxHelper;
		if (inbox == null) {
			inboxHelper = new InboxHelper(this, this);
		}
	}

	private void refreshBrochureGrid() {
		// Acts only when the brochure grid is the current fragment: it flags a refresh on the
		// class, then restarts that fragment's loader.
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(R.id.frame_container);
		if (fragment != null && fragment instanceof BrochureGridFragment) {
			BrochureGridFragment brochure = (BrochureGridFragment) fragment;
			BrochureGridFragment.requestRefresh();
			BrochureGridFragment.restartLoader(brochure);
		}
	}

	private static String getCampaignId(Intent intent) {
		// Null-safe: returns null for a null intent or a missing "xcampaignId" extra.
		return intent != null ? intent.getStringExtra("xcampaignId") : null;
	}

	private static void storeCampaignId(Intent intent) {
		// Any non-null ID, including an empty string, replaces the tracked campaign.
		String campaignId = getCampaignId(intent);
		if (campaignId != null) {
			CampaignTracker.campaignId = campaignId;
		}
	}

	@Override
	public final void onLoadFinished() {
		setLoadingVisible(false);
	}

	// Muestra la animación de carga (y programa su ocultación) u oculta la capa de carga
	private void setLoadingVisible(boolean visible) {
		// Does nothing unless both overlay views are bound. Removing pending callbacks before
		// posting ensures only one hide is scheduled, running 3000 ms after the latest show.
		if (mGifLoading != null && mSolidBackground != null) {
			if (visible) {
				mSolidBackground.setVisibility(View.VISIBLE);
				mGifLoading.setVisibility(View.VISIBLE);
				mGifLoading.resetMovie();
				mGifLoading.setRestart(false);
				mGifLoading.stopped = false;
				if (handler == null) {
					handler = new Handler();
				}
				if (hideRunnable == null) {
					hideRunnable = new HideRunnable(this);
				}
				handler.removeCallbacks(hideRunnable);
				handler.postDelayed(hideRunnable, 3000L);
			} else {
				hideLoadingOverlay();
			}
		}
	}

	public static void updateMessagesBadge(HomeActivity activity) {
		// The badge is a TextView inside the menu item's FrameLayout action view; it is hidden
		// when the count is 0.
		NavigationView view = activity.mNavigationView;
		MenuItem item = view.getMenu().findItem(R.id.nav_avisos);
		FrameLayout itemView = (FrameLayout) item.getActionView();
		TextView textView = (TextView) itemView.findViewById(R.id.gcmNav_badge);
		boolean show = BadgeCounts.messagesCount > 0;
		if (show) {
			textView.setText(String.valueOf(BadgeCounts.messagesCount));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public static void updateFavoritesBadge(HomeActivity activity) {
		// Same as the messages badge, but for the favorites item and favoritesCount.
		NavigationView view = activity.mNavigationView;
		MenuItem item = view.getMenu().findItem(R.id.nav_favoritos);
		FrameLayout itemView = (FrameLayout) item.getActionView();
		TextView textView = (TextView) itemView.findViewById(R.id.gcmNav_badge);
		boolean show = BadgeCounts.favoritesCount > 0;
		if (show) {
			textView.setText(String.valueOf(BadgeCounts.favoritesCount));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public static void updateTotalBadge(HomeActivity activity) {
		// Shows the sum of both counts; for example, 2 favorites and 3 messages display "5". It is
		// hidden when the sum is 0.
		if (activity.mBadge != null) {
			boolean show = BadgeCounts.favoritesCount + BadgeCounts.messagesCount > 0;
			if (show) {
				activity.mBadge.setText(String.valueOf(BadgeCounts.favoritesCount + BadgeCounts.messagesCount));
				activity.mBadge.setVisibility(View.VISIBLE);
			} else {
				activity.mBadge.setVisibility(View.GONE);
			}
		}
	}

	public static void tintToolbarIcons(HomeActivity activity) {
		if (activity.mToolBar != null) {
			// Only the toolbar's image buttons get the icon and white tint.
			for (int i = 0; i < activity.mToolBar.getChildCount(); i++) {
				View item = activity.mToolBar.getChildAt(i);
				if (item != null && item instanceof AppCompatImageButton) {
					AppCompatImageButton image = (AppCompatImageButton) item;
					if (activity.getResources() != null) {
						image.setImageResource(R.drawable.ic_drawer);
						image.setColorFilter(android.graphics.Color.WHITE);
					}
				}
			}
		}
	}

	public static boolean isNavigationPending(HomeActivity activity) {
		// Reports whether resolveTabFromAction left an action unresolved.
		return activity.navigationPending;
	}

	public static boolean clearNavigationPending(HomeActivity activity) {
		// Returns the assigned value, so the result is false.
		return activity.navigationPending = false;
	}
}
