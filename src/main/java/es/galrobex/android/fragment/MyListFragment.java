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

import es.galrobex.android.R;
import es.galrobex.android.views.ParallaxView;

import unnamed.aaa;
import unnamed.BaseFragment;
import unnamed.MemoViewBinder;
import unnamed.BrochureLauncher;
import unnamed.BrochureRequest;
import unnamed.MemoUtils;
import unnamed.EventTracker;
import unnamed.MemoBackgroundTask;
import unnamed.CountryCodes;
import unnamed.FileCache;
import unnamed.hv;
import unnamed.jk;
import unnamed.mh;
import unnamed.mn;

/**
 * Grid of the stored memos. Rows come from the memo provider, filtered by country when a code is
 * known. Items support open and remove.
 */
public class MyListFragment extends BaseFragment implements
        jk,
        AdapterView.OnItemClickListener {
    private GridView gridView;
    private aaa adapter;
    @Bind(R.id.parallax_view) ParallaxView mParallaxView;

    @Override
    public final mn<Cursor> a_(final Bundle args) {
        Uri memosUri = Uri.parse(ContentResolver.SCHEME_CONTENT +
                "://" + g().getPackageName() +
                ".provider.MemoProvider/memos");
        // Add country restriction in query.
        String code = CountryCodes.getCountryCode(g());
        String country = null;
        if (!TextUtils.isEmpty(code)) {
            // The code is escaped with sqlEscapeString before going into the selection. An empty
            // code gives a null selection, which matches all memos.
            country = "country = " + DatabaseUtils.sqlEscapeString(code);
        }
        return new mh(g(), memosUri, country);
    }

    @Override
    public final void a(final mn loader, final Object data) {
        Cursor cursor = (Cursor) data;
        // Each finished load puts the new cursor into the adapter and sets the adapter on the grid
        // again.
        adapter.a(cursor);
        gridView.setAdapter(adapter);
    }

    @Override
    public final void a(mn loader) { }

    @Override
    public final void d(final Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Parallel arrays: the column at index i fills the view at index i. Both note and
        // retailerName go to R.id.note.
        final String[] fromColumns = {"note", "retailerName",
            "previewImageUrl", "validUntil" };
        final int[] toViews = {R.id.note, R.id.note, R.id.previmage_memo,
                R.id.urgency_status_icon_memo};

        adapter = new aaa(g(), R.layout.list_item_memo, null, fromColumns, toViews);
        adapter.l = new MemoViewBinder(this);
        n().a(1, null, this);
    }

    @Override
    public final void a(final Bundle savedInstanceState) {
        super.a(savedInstanceState);
        m();
        new MemoBackgroundTask(g().getApplicationContext()).execute(new Void[0]);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = g().getMenuInflater();
        inflater.inflate(R.menu.memo_context, menu);
    }

    @Override
    public final boolean b(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        boolean result = false;
        switch (item.getItemId()) {
            case R.id.remove_memo:
                // Reads the id and preview URL at the context-menu position, deletes the cached
                // image file, then deletes the row at memos/id/<id>.
                int selectedPosition = info.position;
                if (selectedPosition >= 0) {
                    Uri memosUri = Uri.parse(ContentResolver.SCHEME_CONTENT +
                            "://" + g().getPackageName() +
                            ".provider.MemoProvider/memos");

                    Cursor c = adapter.a();
                    c.moveToPosition(selectedPosition);
                    String id = c.getString(c.getColumnIndex("_id"));
                    String prevImgUrl = c.getString(c.getColumnIndex("previewImageUrl"));
                    FileCache.deleteFile(FileCache.getDirectory(g(), "memo"),
                            MemoUtils.getImageFileName(id, prevImgUrl));
                    g().getContentResolver().delete(memosUri.buildUpon()
                        .appendPath("id")
                        .appendPath(String.valueOf(id))
                        .build(), null, null);
                }
                // The item counts as handled even when the position is negative.
                result = true;
                break;
        }

        return result;
    }
    @Override
    public final View a(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mylist, container, false);
        ButterKnife.bind(this, view);
        gridView = (GridView)view.findViewById(R.id.noteGridView);
        mParallaxView.initSensor();
        gridView.setOnCreateContextMenuListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setEmptyView(view.findViewById(R.id.empty_memolist_message));

        EventTracker et = new EventTracker();
        et.screenName = "my_list";

        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Moves the adapter's shared cursor to the clicked row. All following reads depend on that
        // position.
        adapter.a().moveToPosition(position);
        String brochureId = adapter.a()
                .getString(adapter.a().getColumnIndex("brochureID"));
        String prevImgUrl = adapter.a()
                .getString(adapter.a().getColumnIndex("previewImageUrl"));
        int pageNr = adapter.a().getInt(adapter.a().getColumnIndex("pageNr"));
        float lat = adapter.a().getFloat(adapter.a().getColumnIndex("latitude"));
        float lon = adapter.a().getFloat(adapter.a().getColumnIndex("longitude"));
        // Memo launches always use the fixed page id "Memo".
        String pageId = "Memo";
        BrochureRequest request = BrochureLauncher.forBrochure(brochureId, pageId).withPreviewImageUrl(prevImgUrl)
                .withPage(pageNr).withLocation(lat, lon);
        hv activity = g();
        view.findViewById(R.id.previmage_memo);
        request.start(activity);
    }
    @Override
    public final void r() {
        super.r();
        // Paired with s(), so the parallax sensor listens only between these two calls.
        this.mParallaxView.startListening();
    }

    @Override
    public final void s() {
        super.s();
        this.mParallaxView.stopListening();
    }
}
