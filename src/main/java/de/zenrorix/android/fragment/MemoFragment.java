/*
 * Shows saved memos in a grid fed by a CursorLoader on the memo provider and lets the user open or
 * delete them. onActivityCreated builds a SimpleCursorAdapter with a custom binder and starts
 * loader 0; onLoadFinished hands each new cursor to the adapter and attaches it to the grid
 * created in onCreateView. The same cursor is read by position in onItemClick, to open the
 * brochure viewer with the memo's brochure, page and location, and in deleteMemo, which removes
 * the cached preview image and the provider row. onCreate also starts BackgroundInitMemoTask on
 * each creation of the fragment.
 */
package de.zenrorix.android.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.helper.MemoHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.tasks.BackgroundInitMemoTask;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

import java.text.ParseException;
import java.util.Date;

public class MemoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    protected static final String TAG = "MemoFragment";
    private GridView mGridView;

    private SimpleCursorAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // note and retailerName both target R.id.title; the adapter binds columns in array order,
        // so retailerName is the text left in the title.
        String[] from = new String[]{"note", "retailerName", "previewImageUrl", "validUntil"};
        int[] to = new int[]{R.id.title, R.id.title, R.id.image, R.id.valid_until};

        // Created without a cursor; the grid receives the adapter only once the first load
        // finishes.
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.grid_memo_item, null, from, to, 0);
        mAdapter.setViewBinder(new ImageViewBinder());
        // Loader id 0 with no arguments; onCreateLoader uses neither.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The task gets the application context, which outlives this activity.
        new BackgroundInitMemoTask(getActivity().getApplicationContext()).execute();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.memo_context_menu, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info position is the grid position, which deleteMemo uses directly as a cursor
        // position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        if (id == R.id.menu_memo_delete) {
            deleteMemo(info.position);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view_memo, container, false);
        mGridView = (GridView) view.findViewById(R.id.gridviewmemo);
        registerForContextMenu(mGridView);
        mGridView.setOnItemClickListener(this);
        mGridView.setEmptyView(view.findViewById(R.id.empty_view));
        return view;
    }

    /**
     * Keeps the action mode subtitle in step with the number of checked grid items.
     */
    public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Select Items");
            mode.setSubtitle("One item selected");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            int selectCount = mGridView.getCheckedItemCount();
            // A count of 1 gets the singular text; any other count, including 0, gets 'N items
            // selected'.
            switch (selectCount) {
                case 1:
                    mode.setSubtitle("One item selected");
                    break;
                default:
                    mode.setSubtitle("" + selectCount + " items selected");
                    break;
            }
        }


    }

    /**
     * Removes the cached preview image first, while the cursor row can still be read, using the
     * same MemoHelper.getMemoUrl key the binder downloads into, then deletes the row through the
     * memos/id/<_id> URI. A negative position does nothing.
     */
    private void deleteMemo(int position) {
        if (position > -1) {
            Uri mMemoUri = Uri.parse("content://" + getActivity().getPackageName() + ".provider.MemoProvider/memos");
            Cursor mCursor = mAdapter.getCursor();
            mCursor.moveToPosition(position);
            int insertID = mCursor.getInt(mCursor.getColumnIndex("_id"));
            String url = mCursor.getString(mCursor.getColumnIndex("previewImageUrl"));
            ImageCacheManager.deleteFile(ImageCacheManager.getCacheDir(getActivity(), "memo"), MemoHelper.getMemoUrl(insertID, url));
            getActivity().getContentResolver().delete(
                    mMemoUri.buildUpon()
                            .appendPath("id")
                            .appendPath(String.valueOf(insertID))
                            .build(),
                    null,
                    null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column and every row of the memos URI in the provider's default order.
        Uri mMemoUri = Uri.parse("content://" + getActivity().getPackageName() + ".provider.MemoProvider/memos");
        return new CursorLoader(getActivity(), mMemoUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the previous cursor; the adapter is set on the grid again on every
        // load.
        mAdapter.changeCursor(data);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor drops the cursor without closing it, leaving that to the loader.
        mAdapter.swapCursor(null);
    }

    /**
     * Handles the preview image and the validity text itself and returns false for other views so
     * the adapter's default text binding fills them. One downloader serves every row of the grid.
     */
    class ImageViewBinder implements SimpleCursorAdapter.ViewBinder {
        ImageListDownloader downloader = new ImageListDownloader();

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            if (view instanceof ImageView) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String url = cursor.getString(cursor.getColumnIndex("previewImageUrl"));
                // The download and cache key combine the row's _id and preview URL through
                // MemoHelper.getMemoUrl.
                downloader.download(MemoHelper.getMemoUrl(id, url), (ImageView) view, ImageCacheManager.getCacheDir(getActivity(), "memo"));
                return true;
            } else if (view.getId() == R.id.valid_until) {
                TextView validText = (TextView) view;
                // Both dates start as the current time, so a missing or unparseable value counts
                // as now.
                Date dateEnd = new Date();
                try {
                    String date = cursor.getString(cursor.getColumnIndex("validUntil"));
                    if (date != null) {
                        dateEnd = Helper.getNewDateFormat(3).parse(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date dateStart = new Date();
                try {
                    String date = cursor.getString(cursor.getColumnIndex("validFrom"));
                    dateStart = Helper.getNewDateFormat(3).parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                validText.setText(Helper.getDaysValid(dateStart.getTime(), dateEnd.getTime(), view.getResources()));
                return true;
            }
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter cursor is moved to the tapped position and read for the brochure id, preview
        // URL, page and coordinates passed to the viewer builder, together with the tapped item's
        // image view.
        mAdapter.getCursor().moveToPosition(position);
        int brochureId = mAdapter.getCursor().getInt(mAdapter.getCursor().getColumnIndex("brochureID"));
        String prevUrl = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndex("previewImageUrl"));
        int page = mAdapter.getCursor().getInt(mAdapter.getCursor().getColumnIndex("pageNr"));
        float latitude = mAdapter.getCursor().getFloat(mAdapter.getCursor().getColumnIndex("latitude"));
        float longitude = mAdapter.getCursor().getFloat(mAdapter.getCursor().getColumnIndex("longitude"));

        BrochureHelper.initViewer(brochureId, "Memo")
                .setPreviewUrl(prevUrl)
                .setPage(page)
                .setLocation(latitude, longitude)
                .view(getActivity(), view.findViewById(R.id.image));
    }
}
