/*
 * Shows the brochures of one favourite ticker in a staggered grid, loaded from a content URI
 * through a `CursorLoader`. The host sets the URI with `setUri`, and every `onResume` passes it to
 * `displayTickerDetails`, which starts or restarts loader 2. `onCreateLoader` shows the loading
 * view. `onLoadFinished` turns the rows into `FavouriteBrochure` objects, records the ticker id,
 * type and read state from them, fills the adapter and tracks impressions. The two dialog
 * listeners share state with the fragment only through the ticker id and type kept from the last
 * non-empty load.
 */
package es.galrobex.android.presentation.ui.favourite_detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.Impression;
import es.galrobex.android.domain.entities.FavouriteBrochure;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.ui.adapter.FavouriteDetailsAdapter;
import es.galrobex.android.presentation.utils.TrackingImpressions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FavouriteDetailsGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column counts picked by getColumns: landscape always uses 4, portrait uses 3 on tablets and
     * 2 on phones.
     */
    private static final int PHONE_COLUMNS = 2;
    private static final int TABLET_COLUMNS = 3;
    private static final int LANDSCAPE_COLUMNS = 4;

    @BindView(R.id.loadingView)
    public View mLoadingView;
    @BindView(android.R.id.empty)
    public View mEmptyView;
    @BindView(R.id.no_offers_view)
    public View mNoOffersView;

    @BindView(R.id.recycler_view)
    public RecyclerView mGridView;

    private FavouriteDetailsAdapter mAdapter;

    private Unbinder mUnbinder;

    /**
     * Content URI of the ticker; while it is null, no load is started and only the empty views are
     * shown.
     */
    private Uri mUri;

    /**
     * Set to false when a load returns rows, and back to true when a load returns no rows.
     */
    private boolean mIsEmpty = true;
    /**
     * Starts true and is recomputed on each non-empty load; null and empty cursors leave it
     * unchanged.
     */
    private boolean mIsAllRead = true;
    /**
     * Taken from the first row of the last non-empty load and read by MarkAllReadListener through
     * the static getters; both are null until such a load finishes.
     */
    private String mTickerId;
    private String mTickerType;

    public FavouriteDetailsGridFragment() {
        // Required empty public constructor
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    /**
     * Shows the empty views first, so the screen is not blank before the first result arrives,
     * then asks the loader for fresh rows from mUri.
     */
    private void displayTickerDetails() {
        if (mUri != null) {
            // Only mEmptyView is checked because the view binding sets and clears all four views
            // together.
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
                mNoOffersView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
            }
            if (mGridView != null) {
                // The loader is only started while the fragment is attached to an activity.
                if (getActivity() != null) {
                    final Bundle args = new Bundle();
                    args.putParcelable("ticker_uri_key", mUri);

                    // restart the loader to fetch results from the uri again
                    if (LoaderManager.getInstance(this).getLoader(2) == null) {
                        LoaderManager.getInstance(this).initLoader(2, args, this);
                    } else {
                        LoaderManager.getInstance(this).restartLoader(2, args, this);
                    }
                }
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
                mNoOffersView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the adapter on the first fill. On later fills it reattaches the adapter if the
     * RecyclerView was recreated after onDestroyView, then swaps in the new list.
     */
    private void fillRecyclerView(List<FavouriteBrochure> list) {
        if (mAdapter == null) {
            mAdapter = new FavouriteDetailsAdapter(getActivity(), list);
            mGridView.setAdapter(mAdapter);
        } else {
            if (mGridView.getAdapter() != mAdapter) {
                mGridView.setAdapter(mAdapter);
            }
            mAdapter.updateList(list);
            mAdapter.notifyDataSetChanged();
        }
        // Impressions are tracked on every fill, including reloads on each resume.
        trackBrochureImpressions(list);
    }

    /**
     * Example: a tablet in portrait gets 3 columns, and the same tablet in landscape gets 4,
     * because orientation is checked before is_tablet.
     */
    private int getColumns() {
        final int columns;
        final int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = LANDSCAPE_COLUMNS;
        } else {
            columns = getResources().getBoolean(R.bool.is_tablet) ? TABLET_COLUMNS : PHONE_COLUMNS;
        }

        return columns;
    }

    /**
     * Static accessors let the nested listener classes read the ticker fields of a given fragment
     * instance.
     */
    public static String getTickerId(FavouriteDetailsGridFragment that) {
        return that.mTickerId;
    }

    public static String getTickerType(FavouriteDetailsGridFragment that) {
        return that.mTickerType;
    }

    private void initRecyclerView() {
        final int columns = getColumns();
        // The layout manager is fixed with the column count of the current configuration; a
        // rotation only changes it when the view is rebuilt.
        mGridView.setHasFixedSize(true);
        mGridView.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
    }

    private void scrollGridTop() {
        if (mGridView != null) {
            mGridView.scrollToPosition(0);
            // Jumps straight to position 0; called before loading and after filling, so every new
            // result is shown from the top.
            mGridView.computeScroll();
        }
    }

    /**
     * Builds one Impression per brochure from its id and page, and reports the whole batch under
     * the FAVOURITES source.
     */
    private void trackBrochureImpressions(@NotNull List<FavouriteBrochure> list) {
        final ArrayList<Impression> impressions = new ArrayList<>();
        for (FavouriteBrochure favouriteBrochure : list) {
            final Impression impression = new Impression();
            impression.setBrochureId(favouriteBrochure.getId());
            impression.setPageNum(favouriteBrochure.getPage());
            impressions.add(impression);
        }
        TrackingImpressions.track(getActivity(), impressions, TrackingImpressions.Source.FAVOURITES);
    }

    /*
     * Loader Methods
     */
    @Override
    public @NotNull Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Without the ticker_uri_key argument, the CursorLoader is built with a null URI.
        Uri uri = null;

        if (args != null && args.containsKey("ticker_uri_key")) {
            uri = args.getParcelable("ticker_uri_key");
        }

        // init recyclerView on top
        scrollGridTop();
        mNoOffersView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        return new CursorLoader(getActivity(),
                uri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(@NotNull Loader<Cursor> loader, Cursor returnCursor) {
        if (returnCursor != null) {
            // A null cursor leaves the views, mIsEmpty and the ticker fields as the previous load
            // left them. An empty cursor shows the empty views and clears the list.
            if (returnCursor.getCount() != 0) {
                // receive the notifications of the new data
                returnCursor.setNotificationUri(getActivity().getContentResolver(), mUri);
                // Move to first row
                returnCursor.moveToFirst();

                // Id and type come from the first row only; the rest of the rows are taken to
                // belong to the same ticker.
                mTickerId = returnCursor.getString(returnCursor.getColumnIndex("_id"));
                mTickerType = returnCursor.getString(returnCursor.getColumnIndex("type"));
                final List<FavouriteBrochure> list = new ArrayList<>();

                // get the status of the ticker
                mIsAllRead = true;
                while (!returnCursor.isAfterLast()) {
                    if (returnCursor.getString(returnCursor.getColumnIndex("status")).equals("UNREAD")) {
                        mIsAllRead = false;
                    }
                    final FavouriteBrochure favouriteBrochure = new FavouriteBrochure();
                    favouriteBrochure.setId(returnCursor.getString(returnCursor.getColumnIndex("brochure_id")));
                    favouriteBrochure.setPage(returnCursor.getInt(returnCursor.getColumnIndex("page")));
                    favouriteBrochure.setLatitude(returnCursor.getDouble(returnCursor.getColumnIndex("lat")));
                    favouriteBrochure.setLongitude(returnCursor.getDouble(returnCursor.getColumnIndex("lng")));
                    favouriteBrochure.setStatus(returnCursor.getString(returnCursor.getColumnIndex("status")));
                    favouriteBrochure.setCoverUrl(returnCursor.getString(returnCursor.getColumnIndex("largePreview")));
                    favouriteBrochure.setDistance(returnCursor.getString(returnCursor.getColumnIndex("distance")));
                    favouriteBrochure.setRetailerName(returnCursor.getString(returnCursor.getColumnIndex("retailerName")));
                    favouriteBrochure.setDateUntil(returnCursor.getString(returnCursor.getColumnIndex("validUntil")));
                    favouriteBrochure.setDateFrom(returnCursor.getString(returnCursor.getColumnIndex("validFrom")));
                    list.add(favouriteBrochure);
                    returnCursor.moveToNext();
                }

                // Rows exist, so all three placeholder views are hidden before the grid is filled.
                mEmptyView.setVisibility(View.GONE);
                mNoOffersView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mIsEmpty = false;
                fillRecyclerView(list);
                scrollGridTop();
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mNoOffersView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mIsEmpty = true;
                // The adapter is still null if no earlier load returned rows, and then there is
                // nothing to clear.
                if (mAdapter != null) {
                    mAdapter.updateList(new ArrayList<>());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        // Rebuilds the options menu through onCreateOptionsMenu after every load, including a null
        // cursor.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(@NotNull Loader<Cursor> loader) {
        // This is needed to override
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        // Clears the items already in the menu so only the ticker details menu is shown.
        menu.clear();

        inflater.inflate(R.menu.ticker_details_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the views, shows the loading state and sets up the grid; the data itself is only
     * loaded later, in onResume.
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_favourite_details_grid, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mNoOffersView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        initRecyclerView();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding sets the view fields to null, so code that runs after this point sees null
        // views. The null check stops a second unbind, which would throw.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Reloads every time the fragment resumes, so the grid is refreshed after returning from
        // another screen.
        super.onResume();
        // reload the data
        displayTickerDetails();
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    /**
     * Only dismisses the dialog; the fragment passed to the constructor is not kept.
     */
    public static class DismissDialogListener implements DialogInterface.OnClickListener {
        public DismissDialogListener(FavouriteDetailsGridFragment fragment) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Marks every brochure of the ticker as read using the id and type from the last non-empty
     * load, then dismisses the dialog.
     */
    public static class MarkAllReadListener implements DialogInterface.OnClickListener {
        public final FavouriteDetailsGridFragment fragment;
        public final Activity activity;
        public MarkAllReadListener(FavouriteDetailsGridFragment fragment, Activity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            UtilFavourites.getInstance().markAllTickerAsRead(activity, FavouriteDetailsGridFragment.getTickerId(fragment), FavouriteDetailsGridFragment.getTickerType(fragment));
            dialog.dismiss();
        }
    }

}
