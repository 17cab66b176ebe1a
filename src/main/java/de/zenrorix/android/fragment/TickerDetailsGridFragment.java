/*
 * Loads the offers of one ticker from a content URI with a CursorLoader and shows them in a
 * staggered grid with a header and a footer. displayTickerDetails stores the URI and, once the
 * view and activity exist, installs a fresh adapter and starts or restarts the loader;
 * onCreateView calls it again so a URI passed before the view existed still loads. Each finished
 * load sets whether the ticker is empty and whether every row is read, which the parent fragment
 * and the options menu read. Tapping an item opens its brochure in a viewer, and a dialog can mark
 * all of the ticker's offers as read.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.adapter.TickerDetailsCursorAdapter;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.TickerItemResult;
import de.zenrorix.android.models.TickerManager;

public class TickerDetailsGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private Uri mUri;
    private StaggeredGridView mGridView;
    protected TickerItemResult mCurrentItem;
    private View mEmptyView;
    private TextView mEmptyText;
    private View mNoOffersView;
    private View mLoadingView;
    private TextView mReloadButton;
    private TickerDetailsCursorAdapter mAdapter;
    /**
     * Both flags start true, so before the first load the ticker counts as empty and fully read.
     */
    private boolean mIsEmpty = true;
    private boolean mIsAllRead = true;
    private TickerDetailsFragment mParent;
    /**
     * One loader id is used for every load, so a new URI restarts that loader instead of adding
     * another.
     */
    private static final int GRID_ALERT_LOADER = 50;
    
    public TickerDetailsGridFragment() {
    }
    
    public TickerDetailsGridFragment(TickerDetailsFragment parentFragment) {
        mParent = parentFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, but only after a URI was set and an adapter was built, so the
        // list reflects changes made while paused.
        if (mUri != null && mAdapter != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("ticker_uri_key", mUri);
            getLoaderManager().restartLoader(GRID_ALERT_LOADER, bundle, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gridview_tickers, container, false);
        mGridView = (StaggeredGridView) view.findViewById(R.id.gridview);
        initGridFooter(inflater);
        mGridView.setOnItemClickListener(this);
        mEmptyText = (TextView)view.findViewById(R.id.loading_text);
        mEmptyView = view.findViewById(android.R.id.empty);
        mNoOffersView = view.findViewById(R.id.no_offers_view);
        mLoadingView = view.findViewById(R.id.loadingView);
        mNoOffersView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        // Loads a URI stored before this view existed; with a null URI nothing is loaded.
        displayTickerDetails(mUri);
        return view;
    }
    
    public boolean isAllRead(){
        return mIsAllRead;
    }
    
    private void initGridFooter(LayoutInflater inflater) {
        // Header and footer both use the small footer layout; a loading indicator found inside the
        // grid is hidden.
        View gridFooterView = inflater.inflate(R.layout.grid_footer_small, null, false);
        View gridHeaderView = inflater.inflate(R.layout.grid_footer_small, null, false);
        View footer = mGridView.findViewById(R.id.grid_loading);
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
        mGridView.addHeaderView(gridHeaderView);
        mGridView.addFooterView(gridFooterView);
    }

    protected void onReloadButtonClick() {
        mReloadButton.setVisibility(View.GONE);
        mEmptyText.setText(getText(R.string.progress_loading));
        getLoaderManager().restartLoader(GRID_ALERT_LOADER, getArguments(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = null;
        if (args != null && args.containsKey("ticker_uri_key")) {
            uri = (Uri) args.getParcelable("ticker_uri_key");
        }
        // Each new load scrolls to the top and shows the loading view instead of the no-offers
        // view.
        scrollGridTop();
        mNoOffersView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            homeActivity.changeToolBarProgressVisibility(View.GONE);
        }
        if (cursor != null && cursor.getCount() != 0) {
            // Ties the cursor to mUri so later changes at that URI let the loader reload.
            cursor.setNotificationUri(getActivity().getContentResolver(), mUri);
            cursor.moveToFirst();
            mIsAllRead = true;
            // Walks every row; one row with status "UNREAD" makes the ticker not fully read.
            while (!cursor.isAfterLast()) {
                String status = cursor.getString(cursor.getColumnIndex("status"));
                if (status.equals("UNREAD")) {
                    mIsAllRead = false;
                }
                cursor.moveToNext();
            }
            mAdapter.swapCursor(cursor);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mNoOffersView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            mIsEmpty = false;
            scrollGridTop();
        } else {
            mIsEmpty = true;
            mIsAllRead = true;
            onLoadingFailed();
            if (mParent != null) {
                mParent.notifyNoTicker();
            }
            mEmptyView.setVisibility(View.VISIBLE);
            mNoOffersView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        }
        // Rebuilds the options menu so the mark-as-read item follows the new mIsAllRead.
        getActivity().invalidateOptionsMenu();
    }

    private void onLoadingFailed() {
        if (mEmptyText != null && mReloadButton != null) {
            mEmptyText.setText(getText(R.string.error_during_loading));
            mReloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data goes away.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }
    
    public void displayTickerDetails(Uri uri) {
        if (uri != null) {
            mUri = uri;
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
                mNoOffersView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
            }
            if (mGridView != null && getActivity() != null) {
                // A new adapter is made for each URI, so rows of the previous ticker are not kept.
                mAdapter = new TickerDetailsCursorAdapter(mParent, getActivity(), null, true);
                mGridView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ticker_uri_key", uri);
                Loader<Cursor> loader = getLoaderManager().getLoader(GRID_ALERT_LOADER);
                // initLoader would keep an existing loader with its old arguments, so an existing
                // one is restarted to pick up the new URI.
                if (loader == null) {
                    getLoaderManager().initLoader(GRID_ALERT_LOADER, bundle, this);
                } else {
                    getLoaderManager().restartLoader(GRID_ALERT_LOADER, bundle, this);
                }
            }
        }
    }

    public void scrollGridTop() {
        if (mGridView != null) {
            // computeScroll is called right after so the scroll to the top is applied at once.
            mGridView.scrollTo(0, 0);
            mGridView.computeScroll();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> viewAdapter, View view, int position, long id) {
        // Rows outside the adapter's data give no cursor and are ignored.
        Cursor c = (Cursor)mGridView.getAdapter().getItem(position);
        if (c == null) {
            return;
        }
        int brochureId = c.getInt(c.getColumnIndex("brochure_id"));
        double lat = c.getDouble(c.getColumnIndex("lat"));
        double lng = c.getDouble(c.getColumnIndex("lng"));
        String prevUrl = c.getString(c.getColumnIndex("largePreview"));
        // The viewer gets the brochure id, the row's location, its large preview URL and page,
        // plus the tapped item's image view.
        BrochureHelper.Builder builder = BrochureHelper.initViewer(getActivity(), brochureId, "Alert")
                .setLocation(lat, lng);
        builder.setPreviewUrl(prevUrl);
        int page = c.getInt(c.getColumnIndex("page"));
        builder.setPage(page);
        builder.view(getActivity(), view.findViewById(R.id.image));
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so only this fragment's items are shown.
        menu.clear();
        inflater.inflate(R.menu.ticker_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void showMarkAsReadDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
            .setTitle(getText(R.string.ticker_mark_as_read))
            .setMessage(R.string.ticker_mark_all_as_read)
            .setPositiveButton(getText(android.R.string.ok), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which   ) {
                        // Takes the ticker id and type from the adapter's cursor at its current
                        // position; the id is parsed as an int, which throws NumberFormatException
                        // if it is not numeric.
                        Cursor c = mAdapter.getCursor();
                        String tickerId = c.getString(c.getColumnIndex("_id"));
                        String tickerType = c.getString(c.getColumnIndex("type"));
                        TickerManager.getInstance().markAllTickerAsRead(getActivity(), Integer.parseInt(tickerId), tickerType);
                        activity.setProgressBarIndeterminateVisibility(true);
                    }
                }
            )
            .setNegativeButton(android.R.string.cancel,
                    null)
            .show();
    }
    
    public void toggleMarkAsReadMenuItem(MenuItem markAsReadMenuItem) {
        // The item is enabled only while at least one row is unread.
        if(mIsAllRead) {
            markAsReadMenuItem.setEnabled(false);
        } else {
            markAsReadMenuItem.setEnabled(true);
        }
    }

    public void notifyNoTicker() {
        if (mEmptyView != null && mNoOffersView != null && mLoadingView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mNoOffersView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }
}
