/*
 * Shows a store's brochures in a two-column grid. When the store has none, it shows an empty panel
 * for adding the retailer to alerts, and loads related brochures into a second grid. setStore and
 * onActivityCreated both call initAdapter, which picks a view state and, in the empty case, starts
 * loader 7. onCreateLoader builds a BrochuresLoader that excludes mBrochures, and onLoadFinished
 * replaces mBrochures with the result and creates or updates the related adapter. A local
 * "custom-intent" broadcast refreshes the alert panel and the related grid's alert marks.
 * initAdapter needs onCreateView to have run first, and it returns early until the views exist.
 */
package es.galrobex.android.presentation.fragment.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.data.loader.BrochureGridParalaxScroller;
import es.galrobex.android.data.loader.BrochuresLoader;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Brochures;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.adapter.RecyclerBrochuresGridAdapter;
import es.galrobex.android.presentation.ui.brochure_grid.CatalogHolder;

import java.util.ArrayList;

public class StoreDetailsBrochureGridFragment extends Fragment implements
    RecyclerBrochuresGridAdapter.GridFragmentItemSelectorListener, LoaderManager.LoaderCallbacks<Brochures>,
    BrochureGridParalaxScroller.ScrollableParalaxGridFragment {
  /**
   * Second grid, filled only by the loader's results; its adapter is created lazily in
   * onLoadFinished.
   */
  private RecyclerView mGridViewRelatedOffers;
  /**
   * Grid of the store's own brochures, fed by initAdapter.
   */
  private RecyclerView mGridView;
  private StoreDetailsBrochureListener mListener;
  private Store mStore;
  /**
   * Set in onActivityCreated so that setStore rebuilds the grid at once only when views and
   * activity are ready; before that, onActivityCreated does the first build.
   */
  private boolean mIsAttached = false;
  private BrochureGridParalaxScroller mScrollerRelatedOffers;
  private RecyclerBrochuresGridAdapter mGridViewRelatedOffersAdapter;
  /**
   * Holds the store's brochures after initAdapter, then the loaded related brochures after
   * onLoadFinished. onCreateLoader uses it as the exclusion set, and the related grid's click
   * handler indexes into it.
   */
  private ArrayList<Object> mBrochures;
  private View mRelatedOffersLoading;
  private View mEmptyLoadingView;
  private View mEmptyView;
  private TextView mAddAlertTitle;
  private TextView mAddAlertText;
  private TextView mAddAlertIconText;
  private ImageView mAddAlertIcon;
  private ProgressBar mAddAlertProgress;
  private View mAddAlertContainer;
  private View mHeaderView;

  /**
   * Registered for "custom-intent" in onActivityCreated and unregistered in onDestroy; intents
   * without the TickerService flag or a retailer name are ignored.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {

      boolean isFromTicker = intent.getBooleanExtra("TickerService", false);
      String retailerName = intent.getStringExtra("ticker-retailer-name");
      if (isFromTicker && retailerName != null) {
        boolean wasInTicker = intent.getBooleanExtra("was-in-ticker", false);
        // The alert panel is re-queried for this fragment's store whatever retailer the broadcast
        // names.
        initEmptyAlertIcon(context);
        // The host hears only about this store's retailer and gets the new state, the inverse of
        // was-in-ticker: was-in-ticker false gives onToggleTicker(true).
        if (mListener != null
            && mStore != null
            && retailerName.equals(mStore.getRetailerName())) {
          mListener.onToggleTicker(!wasInTicker);
        }
        // Null until a load has finished with a non-empty result.
        if (mGridViewRelatedOffersAdapter != null) {
          mGridViewRelatedOffersAdapter.updateAlertDataSet(getGridPositionsForRetailer());
        }
      }
    }
  };

  /**
   * Only views currently attached to mGridViewRelatedOffers are children; indexes with no child return null and
   * are skipped, so off-screen items contribute no position.
   */
  private ArrayList<Integer> getGridPositionsForRetailer() {

    ArrayList<Integer> catalogPositions = new ArrayList<>();
    for (int i = 0; i < mGridViewRelatedOffersAdapter.getItemCount(); i++) {
      View childAt = mGridViewRelatedOffers.getChildAt(i);
      if (childAt != null) {

        if (mGridViewRelatedOffers.getChildViewHolder(childAt) instanceof CatalogHolder) {
          CatalogHolder viewHolder =
              (CatalogHolder) mGridViewRelatedOffers.getChildViewHolder(childAt);
          // Maps the holder's adapter position to the adapter's catalog position; children whose
          // holder is not a CatalogHolder are skipped.
          int catalogPosition =
              mGridViewRelatedOffersAdapter.getCatalogPosition(viewHolder.getAdapterPosition());
          catalogPositions.add(catalogPosition);
        }
      }
    }
    return catalogPositions;
  }

  /**
   * Chooses one of three states: no store shows the loading view, a store without brochures shows
   * the empty panel and loads related offers, and otherwise the brochure grid is shown.
   */
  private void initAdapter() {
    // nothing to do until the activity and the views are there
    if (getActivity() == null || mEmptyView == null) return;

    // Create an adapter for the grid view and attach it
    if (mStore != null) {
      // Overwrites mBrochures with the store's list, which becomes the exclusion set if the loader
      // is then started.
      mBrochures = mStore.getBrochures().toArrayList();
      RecyclerBrochuresGridAdapter adapter =
          new RecyclerBrochuresGridAdapter(getActivity(), this, R.layout.grid_brochure_item, mBrochures,
              true, false);
      // The adapter is attached before the count check, so a store with zero brochures briefly
      // gets one that is removed again below.
      mGridView.setAdapter(adapter);
    }

    if (mStore == null) {
      mGridView.setAdapter(null);
      mGridView.setVisibility(View.GONE);
      mEmptyLoadingView.setVisibility(View.VISIBLE);
      mEmptyView.setVisibility(View.GONE);
      return;
    } else if (mStore.getBrochureCount() == 0) {

      mGridView.setAdapter(null);
      mGridView.setVisibility(View.GONE);
      mEmptyLoadingView.setVisibility(View.GONE);
      mEmptyView.setVisibility(View.VISIBLE);

      initEmptyAlertIcon(getActivity());

      // Loader id 7 is shared with restartLoader. initLoader reuses an existing loader with that
      // id, so repeated initAdapter calls do not restart the load.
      getLoaderManager().initLoader(7, getArguments(), this);
    } else {

      mGridView.setVisibility(View.VISIBLE);
      mEmptyLoadingView.setVisibility(View.GONE);
      mEmptyView.setVisibility(View.GONE);
    }
  }

  private void initEmptyAlertIcon(Context context) {
    if (mStore != null) {
      initEmptyAlertIconInBackground(context);
    }
  }

  /**
   * Reads the favourite state on the thread pool, then updates the panel on the main thread in
   * onPostExecute.
   */
  private void initEmptyAlertIconInBackground(Context context) {

    AsyncTask<Void, Void, Boolean> getFavourites = new AsyncTask<Void, Void, Boolean>() {

      @Override protected Boolean doInBackground(Void... params) {

        boolean isAdded = false;
        // mStore is read again here because setStore may have changed it since the task was
        // started.
        if (mStore != null) {
          String retailerName = mStore.getRetailerName();
          isAdded = UtilFavourites.getInstance().isTickerWithName(context, retailerName);
        }
        return isAdded;
      }

      @Override protected void onPostExecute(Boolean isAdded) {

        // Skips the UI update if the fragment lost its activity or its store while the task ran.
        if (mStore != null && getActivity() != null) {

          initNoBrochuresTitle();

          // Show whether the store is already in the alerts

          if (isAdded) {
            mAddAlertText.setText(getString(R.string.storeAlertAdded));
            mAddAlertIconText.setText(R.string.storeAlertAddedClick);
          } else {
            mAddAlertText.setText(getString(R.string.storeAddAlert));
            mAddAlertIconText.setText(R.string.storeAddAlertClick);
            mAddAlertIcon.setBackgroundResource(R.drawable.floating_favorite_heart);
          }
          mAddAlertIcon.setVisibility(View.VISIBLE);
          mAddAlertProgress.setVisibility(View.GONE);

          // toggle alert
          mAddAlertContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              toggleTickerInBackground();
            }
          });
        }
        super.onPostExecute(isAdded);
      }
    };
    getFavourites.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Fills the empty-panel title with the retailer name and colours that name. For a formatted
   * title "Add Shop to alerts" and name "Shop", indexOf gives 4, so the span covers 4 to 8. The
   * formatted string must contain the name, since an index of -1 would make setSpan throw.
   */
  private void initNoBrochuresTitle() {

    // set the title
    String retailerName = mStore.getRetailerName();
    String storeFavoritTitle = getString(R.string.storeAddAlertTitle, retailerName);
    // The SPANNABLE buffer type makes getText return a Spannable, which the cast below relies on.
    mAddAlertTitle.setText(storeFavoritTitle, TextView.BufferType.SPANNABLE);

    int color = getResources().getColor(R.color.primary);
    Spannable spannable = (Spannable) mAddAlertTitle.getText();
    int index = storeFavoritTitle.indexOf(retailerName);
    spannable.setSpan(new ForegroundColorSpan(color), index, (index + retailerName.length()),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /**
   * By this point onCreateView has run, so initAdapter finds its views; from now on setStore
   * rebuilds immediately.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mIsAttached = true;
    initAdapter();

    // Registering broadcast receiver
    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(mMessageReceiver, new IntentFilter("custom-intent"));
  }

  /**
   * The host context must implement StoreDetailsBrochureListener; otherwise the ClassCastException
   * is only printed and mListener stays unset. On success, the host is handed this fragment
   * through updateBrochures.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      mListener = (StoreDetailsBrochureListener) context;
      if (mListener != null) {
        mListener.updateBrochures(this);
      }
    } catch (ClassCastException e) {
      e.printStackTrace();

    }
  }

  /**
   * Reads and clears the scroller's keep-previous flag, shows the related-offers spinner and
   * excludes the brochures in mBrochures. With a store the loader is limited to its sector;
   * without one it is built without a sector.
   */
  @Override public Loader<Brochures> onCreateLoader(int id, Bundle args) {

    boolean keepPrevious = mScrollerRelatedOffers.getAndResetKeepPrevious();
    if (mRelatedOffersLoading != null) {
      mRelatedOffersLoading.setVisibility(View.VISIBLE);
    }
    if (mStore != null) {
      String sectorId = mStore.getSectorId();
      Brochures newBrochureToExclude = new Brochures(getActivity().getApplicationContext());
      newBrochureToExclude.addAll(mBrochures);
      return new BrochuresLoader(getActivity().getApplicationContext(), 2,
          sectorId, keepPrevious, newBrochureToExclude);
    } else {
      // Create loader without a sector
      Brochures newBrochureToExclude = new Brochures(getActivity().getApplicationContext());
      newBrochureToExclude.addAll(mBrochures);
      return new BrochuresLoader(getActivity(), 2, keepPrevious, newBrochureToExclude);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View viewParent = inflater.inflate(R.layout.gridview_store_details, container, false);
    mGridView = (RecyclerView) viewParent.findViewById(R.id.gridview);
    mGridViewRelatedOffers = (RecyclerView) viewParent.findViewById(R.id.gridview_related_offers);
    // Looks up the header among the related grid's current children, before any layout manager or
    // adapter is set.
    setHeaderVisibility();

    mGridViewRelatedOffers.setLayoutManager(new GridLayoutManager(getContext(), 2));
    mGridView.setLayoutManager(new GridLayoutManager(getContext(), 2));

    // Do paralax calculations
    View headerContainer = viewParent.findViewById(R.id.no_offers_head);
    mRelatedOffersLoading = viewParent.findViewById(R.id.offers_recommended_progress);
    // The scroller gets this fragment as its ScrollableParalaxGridFragment, through which
    // restartLoader can be reached, and the no-offers header container to work on.
    mScrollerRelatedOffers = new BrochureGridParalaxScroller(getActivity(), this, headerContainer);
    mGridViewRelatedOffers.addOnScrollListener(mScrollerRelatedOffers);

    // Set up the empty view:
    mEmptyView = viewParent.findViewById(R.id.no_offers_view);

    mAddAlertTitle = (TextView) viewParent.findViewById(R.id.ticker_store_title);
    mAddAlertText = (TextView) viewParent.findViewById(R.id.ticker_store_text);
    mAddAlertIconText = (TextView) viewParent.findViewById(R.id.ticker_add_icon_text);
    mAddAlertIcon = (ImageView) viewParent.findViewById(R.id.ticker_add_icon);
    mAddAlertProgress = (ProgressBar) viewParent.findViewById(R.id.ticker_add_progress);
    mAddAlertContainer = viewParent.findViewById(R.id.ticker_store_add_container);

    mEmptyLoadingView = viewParent.findViewById(R.id.loadingView);

    return viewParent;
  }

  /**
   * The receiver is unregistered only while an activity is still available to reach the
   * LocalBroadcastManager.
   */
  @Override public void onDestroy() {
    if (getActivity() != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }
    super.onDestroy();
  }

  /**
   * Handles clicks in the store's own grid. It forwards the position and the item's image view
   * only when the holder at that position is bound and is a CatalogHolder; mListener is used
   * without a null check.
   */
  @Override public void onItemClick(int position) {
    RecyclerView.ViewHolder clickedHolder = mGridView.findViewHolderForAdapterPosition(position);
    View childAt = clickedHolder != null ? clickedHolder.itemView : null;
    if (childAt != null) {

      if (mGridView.getChildViewHolder(childAt) instanceof CatalogHolder) {
        CatalogHolder viewHolder =
            (CatalogHolder) mGridView.getChildViewHolder(childAt);
        mListener.storeDetailsBrochureSelected(position, viewHolder.itemView.findViewById(R.id.image));
      }
    }
  }

  /**
   * Removes the adapter from the grid but keeps the mGridViewRelatedOffersAdapter field, which is
   * why onLoadFinished also checks getAdapter().
   */
  @Override public void onLoaderReset(Loader<Brochures> loader) {
    if (mRelatedOffersLoading != null) {
      mRelatedOffersLoading.setVisibility(View.INVISIBLE);
    }
    mGridViewRelatedOffers.setAdapter(null);
  }

  /**
   * Discards any loader with id 7 and starts a new one with null arguments, so onCreateLoader
   * rereads the keep-previous flag and mBrochures.
   */
  @Override public void restartLoader() {
    getLoaderManager().restartLoader(7, null,
        this);
  }

  /**
   * The store may be set before or after attachment; before, initAdapter waits for
   * onActivityCreated.
   */
  public void setStore(Store store) {
    mStore = store;
    if (mIsAttached) {
      initAdapter();
    }
  }

  @Override public void onLoadFinished(Loader<Brochures> loader, Brochures data) {

    // Keep the loaded brochures
    mBrochures = data.toArrayList();
    if (mRelatedOffersLoading != null) {
      mRelatedOffersLoading.setVisibility(View.INVISIBLE);
    }
    if (mBrochures != null) {
      if (!mBrochures.isEmpty()) {

        // The existing adapter is reused only while it is still attached; after onLoaderReset a
        // new one is built and attached.
        if (mGridViewRelatedOffersAdapter != null && mGridViewRelatedOffers.getAdapter() != null) {
          mGridViewRelatedOffersAdapter.updateWithNewData(mBrochures);
        } else {
          mGridViewRelatedOffersAdapter =
              new RecyclerBrochuresGridAdapter(getActivity(), new RecyclerBrochuresGridAdapter.GridFragmentItemSelectorListener() {
                @Override public void onItemClick(int position) {
                  // Reads mBrochures at click time, so the handler indexes into whatever list the
                  // last load stored.
                  Brochure brochure = (Brochure) mBrochures.get(position);
                  if (brochure != null) {
                    BrochureHelper.initViewer(brochure.getBrochureId(), Brochure.Source.STORES)
                        .setPreviewUrl(brochure.getBrochurePreviewImage()).view(getActivity());
                  }
                }
              }, R.layout.grid_brochure_item, mBrochures, true, true);

          mGridViewRelatedOffers.setAdapter(mGridViewRelatedOffersAdapter);
        }
      } else {
        mGridViewRelatedOffers.setAdapter(null);
      }
    }

    // Reset the previous count if at the beginning:
    if (BrochuresLoader.getOffset() == 0) {
      mScrollerRelatedOffers.resetPreviousTotal();
    }
  }

  /**
   * Shows the header if it is found and caches the first one found; later calls make the cached
   * view visible again.
   */
  private void setHeaderVisibility() {

    View headerView = mGridViewRelatedOffers.findViewById(R.id.header_view);
    if (headerView != null) {
      headerView.setVisibility(View.VISIBLE);
    }

    if (mHeaderView == null) {
      mHeaderView = headerView;
    } else {
      mHeaderView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reads the current favourite state off the main thread, then toggles it. A current favourite is
   * removed with event "FAVOURITE_REMOVE"; otherwise it is added with "FAVOURITE".
   */
  private void toggleTickerInBackground() {

    String retailerName = mStore.getRetailerName();
    // The activity is captured when the call is made, so both background steps use the same
    // context.
    final Context activity = getActivity();

    if (activity != null) {

      AsyncTask<Void, Void, Boolean> checkAdd = new AsyncTask<Void, Void, Boolean>() {

        @Override protected Boolean doInBackground(Void... params) {
          return checkFavourite();
        }

        @Override protected void onPostExecute(Boolean isFavourite) {
          double latitude = mStore.getLatitude();
          double longitude = mStore.getLongitude();
          String city = mStore.getCity();

          if (activity != null) {
            String favoriteEvent =
                isFavourite ? "FAVOURITE_REMOVE" : "FAVOURITE";

            UtilFavourites.getInstance()
                .toggleFavourite(activity, retailerName, isFavourite, Brochure.Source.MALL.toString(), latitude,
                    longitude, city, new GoogleAnalyticsEvent("activity_store_details", favoriteEvent));
          }

          super.onPostExecute(isFavourite);
        }

        private Boolean checkFavourite() {
          return UtilFavourites.getInstance().isTickerWithName(activity, retailerName);
        }
      };
      checkAdd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * No arguments are set, so getArguments passes null to initLoader.
   */
  public static StoreDetailsBrochureGridFragment newInstance() {
    return new StoreDetailsBrochureGridFragment();
  }

  /**
   * The host activity implements this; onAttach casts the context to it.
   */
  public interface StoreDetailsBrochureListener {
    void updateBrochures(StoreDetailsBrochureGridFragment fragment);

    void onToggleTicker(boolean thisStoreIsInTicker);

    void storeDetailsBrochureSelected(int position, View view);
  }
}
