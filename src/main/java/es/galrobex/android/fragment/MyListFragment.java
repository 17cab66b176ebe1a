/*
 * Shows the saved memos in a grid, loaded from the memo content provider by a CursorLoader and
 * filtered by the stored country code. onCreateView inflates the layout and binds mParallaxView
 * and the grid. onActivityCreated then builds a SimpleCursorAdapter with MemoViewBinder and starts
 * loader 1, whose cursors are swapped into that adapter. A context-menu item deletes a memo's row
 * and its cached image, and a tap opens the brochure viewer at the memo's page and location.
 * onCreate also starts BackgroundInitMemoTask.
 */
package es.galrobex.android.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.data.helper.MemoHelper;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.data.tasks.BackgroundInitMemoTask;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.utils.ImageCacheManager;
import es.galrobex.android.views.ParallaxView;

import unnamed.BaseFragment;
import unnamed.MemoViewBinder;


public class MyListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
    private GridView gridView;
    private SimpleCursorAdapter adapter;
    @Bind(R.id.parallax_view) ParallaxView mParallaxView;

    @Override
    public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // sqlEscapeString quotes and escapes the code, so a code ES gives the selection country =
        // 'ES'. An empty or null code leaves the selection null, and every memo is loaded.
        Uri memosUri = Uri.parse(ContentResolver.SCHEME_CONTENT +
                "://" + getActivity().getPackageName() +
                ".provider.MemoProvider/memos");
        // Add country restriction in query.
        String code = CountryUtil.getCountryCode(getActivity());
        String country = null;
        if (!TextUtils.isEmpty(code)) {
            country = "country = " + DatabaseUtils.sqlEscapeString(code);
        }
        return new CursorLoader(getActivity(), memosUri, null, country, null, null);
    }

    @Override
    public final void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        Cursor cursor = data;
        // Setting the adapter after the swap attaches it to the grid on the first load; the
        // adapter comes from onActivityCreated, which runs before any load finishes.
        adapter.swapCursor(cursor);
        gridView.setAdapter(adapter);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Columns pair with toViews by index; note and retailerName both target R.id.note, and
        // MemoViewBinder decides how each is shown.
        final String[] fromColumns = {"note", "retailerName",
            "previewImageUrl", "validUntil" };
        final int[] toViews = {R.id.note, R.id.note, R.id.previmage_memo,
                R.id.urgency_status_icon_memo};

        adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item_memo, null, fromColumns, toViews, 0);
        adapter.setViewBinder(new MemoViewBinder(this));
        // Loader id 1, with this fragment receiving the callbacks.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Started on every onCreate with the application context.
        new BackgroundInitMemoTask(getActivity().getApplicationContext()).execute(new Void[0]);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        // Used for the grid, which registers this fragment as its context-menu listener in
        // onCreateView.
        inflater.inflate(R.menu.memo_context, menu);
    }

    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        // Returns true for the remove item, even when no row position is available, and false for
        // any other item.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.remove_memo:
                int selectedPosition = info.position;
                if (selectedPosition >= 0) {
                    Uri memosUri = Uri.parse(ContentResolver.SCHEME_CONTENT +
                            "://" + getActivity().getPackageName() +
                            ".provider.MemoProvider/memos");

                    // The cursor is moved to the long-pressed row to read its _id and preview URL.
                    // The cached image is deleted first, then the row at memos/id/<_id>.
                    Cursor c = adapter.getCursor();
                    c.moveToPosition(selectedPosition);
                    String id = c.getString(c.getColumnIndex("_id"));
                    String prevImgUrl = c.getString(c.getColumnIndex("previewImageUrl"));
                    ImageCacheManager.deleteFile(ImageCacheManager.getCacheDir(getActivity(), "memo"),
                            MemoHelper.getMemoUrl(id, prevImgUrl));
                    getActivity().getContentResolver().delete(memosUri.buildUpon()
                        .appendPath("id")
                        .appendPath(String.valueOf(id))
                        .build(), null, null);
                }
                result = true;
                break;
        }

        return result;
    }
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mylist, container, false);
        ButterKnife.bind(this, view);
        gridView = (GridView)view.findViewById(R.id.noteGridView);
        // initSensor runs once per view creation, before onResume starts listening.
        mParallaxView.initSensor();
        gridView.setOnCreateContextMenuListener(this);
        gridView.setOnItemClickListener(this);
        // The grid shows this message view while the adapter has no rows.
        gridView.setEmptyView(view.findViewById(R.id.empty_memolist_message));

        Event.sendFirebase(getActivity(), "my_list");

        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Reads the brochure id, preview URL, page number and location from the tapped row and
        // opens the viewer with them through the BrochureHelper builder.
        adapter.getCursor().moveToPosition(position);
        String brochureId = adapter.getCursor()
                .getString(adapter.getCursor().getColumnIndex("brochureID"));
        String prevImgUrl = adapter.getCursor()
                .getString(adapter.getCursor().getColumnIndex("previewImageUrl"));
        int pageNr = adapter.getCursor().getInt(adapter.getCursor().getColumnIndex("pageNr"));
        float lat = adapter.getCursor().getFloat(adapter.getCursor().getColumnIndex("latitude"));
        float lon = adapter.getCursor().getFloat(adapter.getCursor().getColumnIndex("longitude"));
        String pageId = "Memo";
        BrochureHelper.Builder request = BrochureHelper.initViewer(brochureId, Brochure.Source.MEMO).setPreviewUrl(prevImgUrl)
                .setPage(pageNr).setLocation(lat, lon);
        view.findViewById(R.id.previmage_memo);
        request.view(getActivity());
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Paired with onPause(), so the parallax sensor listens only between these two calls.
        this.mParallaxView.startListening();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.mParallaxView.stopListening();
    }
}
