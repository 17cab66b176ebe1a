package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;

import unnamed.aba;
import unnamed.AlertDialogBuilder;
import unnamed.BaseActivity;
import unnamed.FavouriteMapFragment;
import unnamed.MapCancelListener;
import unnamed.MapConfirmListener;
import unnamed.RouteLoader;
import unnamed.RouteLoaderTask;
import unnamed.LoadingListener;
import unnamed.TabSelectedListener;
import unnamed.DeleteCancelListener;
import unnamed.DeleteConfirmListener;
import unnamed.FavouritePagerAdapter;
import unnamed.mg;

public class FavouriteActivity extends BaseActivity implements LoadingListener {

  private FavouritePagerAdapter pagerAdapter;
  @Bind(R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.progress) ProgressBar mMapLoading;
  @Bind(R.id.viewpager) ViewPager mViewPager;

  private String objectId;
  public String subject;
  private String type;
  private Uri tickerUri;
  private FavouriteMapFragment mapFragment;
  private RouteLoader routeLoader;
  private int mode = 0;
  private boolean loading = false;

  //------------------------------------------------------------------------------------------------
  //CONSTRUCTOR METHOD
  //------------------------------------------------------------------------------------------------
  public static Intent createIntent(Context context, Bundle bundle) {
    Intent intent = new Intent(context, FavouriteActivity.class);
    intent.putExtras(bundle);
    return intent;
  }
  //------------------------------------------------------------------------------------------------
  // FAVOURITE METHODS
  //------------------------------------------------------------------------------------------------
  public static int setMode(FavouriteActivity activity, int mode) {
    activity.mode = mode;
    return mode;
  }

  public static FavouriteMapFragment setMapFragment(FavouriteActivity activity,
      FavouriteMapFragment mapFragment) {
    activity.mapFragment = mapFragment;
    return mapFragment;
  }

  public static RouteLoader setRouteLoader(FavouriteActivity activity, RouteLoader routeLoader) {
    activity.routeLoader = routeLoader;
    return routeLoader;
  }

  public static void showLoading(FavouriteActivity activity, boolean visible) {
    activity.setLoadingVisible(visible);
  }

  public static boolean isLoading(FavouriteActivity activity) {
    return activity.loading;
  }

  public static Uri getTickerUri(FavouriteActivity activity) {
    return activity.tickerUri;
  }

  public static void setLoading(FavouriteActivity activity, boolean isLoading) {
    activity.updateLoadingState(isLoading);
  }

  /**
   * Creates and initializes the map fragment only once. Later calls keep the existing instance.
   */
  public static void createMapFragment(FavouriteActivity activity) {
    if (activity.mapFragment == null) {
      activity.mapFragment = new FavouriteMapFragment();
      activity.mapFragment.initialize();
    }
  }

  public static FavouriteMapFragment getMapFragment(FavouriteActivity activity) {
    return activity.mapFragment;
  }

  /**
   * Starts the route loader only once, while routeLoader is null. The fields must be filled before
   * execute so the task sees objectId and type. Setting the listener to the activity routes
   * progress to onLoadingChanged.
   */
  public static void startRouteLoader(FavouriteActivity activity) {
    if (activity.routeLoader == null) {
      activity.routeLoader = new RouteLoader();
      activity.routeLoader.listener = activity;
      RouteLoader loader = activity.routeLoader;
      loader.objectId = activity.objectId;
      loader.type = activity.type;
      loader.task = new RouteLoaderTask(loader, (byte) 0);
      // The task gets no arguments; its inputs come from the loader's fields.
      loader.task.execute(new String[0]);
    }
  }

  public static RouteLoader getRouteLoader(FavouriteActivity activity) {
    return activity.routeLoader;
  }

  /**
   * Without extras, objectId, subject, tickerUri and type all stay null, and the toolbar title is
   * null.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favourite);
    ButterKnife.bind(this);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      objectId = extras.getString("objectId");
      subject = extras.getString("subject");
      tickerUri = extras.getParcelable("ticker_uri_key");
      type = extras.getString("type");
    }
    if (mMapLoading != null) {
      mMapLoading.getIndeterminateDrawable()
          .setColorFilter(mg.c(this, R.color.green_primary),
              PorterDuff.Mode.SRC_ATOP);
    }
    // The ticker is applied only when one was passed in the extras.
    if (tickerUri != null) {
      applyTicker(tickerUri);
    }
    if (mToolbar != null) {
      mToolbar.d(R.drawable.ic_arrow_back_black_24dp);
      mToolbar.a(subject);
      a(mToolbar);
      aba actionBar = f().a();
      if (actionBar != null) {
        actionBar.a(true);
        actionBar.a();
      }
    }
    pagerAdapter = new FavouritePagerAdapter(this, b_());
    mViewPager.a(pagerAdapter);
    mViewPager.b(0);

    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.a(mViewPager, false);
    tabLayout.a(new TabSelectedListener(this));
  }

  /**
   * Handled items still fall through to super, so its result is what gets returned.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.finish();
        break;
      case R.id.menu_google_maps:
        // The map dialog is shown only once the map fragment exists. Otherwise this item does
        // nothing.
        if (mapFragment != null) {
          FavouriteMapFragment fragment = mapFragment;
          new AlertDialogBuilder(this).a(fragment.a(2131165465))
              .b(fragment.a(2131165464))
              .a(2131165325, new MapConfirmListener(fragment))
              .b(R.string.alert_remove_favourite_cancel, new MapCancelListener(fragment))
              .b();
        }
        break;
      case R.id.menu_remove_favourite:

        // The favourite's subject is inserted into the confirmation message.
        new AlertDialogBuilder(this).a(getString(R.string.alert_remove_favourite_title))
            .b(getString(R.string.alert_remove_favourite_message, subject))
            .a(R.string.alert_remove_favourite_confirm, new DeleteConfirmListener(this))
            .b(R.string.alert_remove_favourite_cancel, new DeleteCancelListener(this))
            .b();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Which branch runs depends on the tickerUri field, not on the uri argument, and uri is passed
   * on unchanged. The route loader is refreshed only when a ticker is set.
   */
  public final void applyTicker(Uri uri) {
    if (tickerUri != null) {
      if (mapFragment != null) {
        mapFragment.setTickerUri(uri);
      }
      if (routeLoader != null) {
        routeLoader.refresh(true);
      }
    } else if (mapFragment != null) {
      mapFragment.setTickerUri(null);
    }
  }

  @Override public final void onLoadingChanged(boolean isLoading) {
    updateLoadingState(isLoading);
  }

  /**
   * The loading flag is always recorded. The progress bar is shown only in mode 1, so isLoading
   * reports the real state even when the spinner is hidden.
   */
  private void updateLoadingState(boolean isLoading) {
    loading = isLoading;
    if (isLoading && mode == 1) {
      setLoadingVisible(true);
    } else {
      setLoadingVisible(false);
    }
  }

  /**
   * Needs bound views. Unlike onCreate, this does not null-check mMapLoading, so a call after
   * unbind throws.
   */
  private void setLoadingVisible(boolean visible) {
    if (visible) {
      mMapLoading.setVisibility(View.VISIBLE);
    } else {
      mMapLoading.setVisibility(View.GONE);
    }
  }
}
