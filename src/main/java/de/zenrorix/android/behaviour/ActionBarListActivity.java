/*
 * Gives an ActionBarActivity the list helpers of ListActivity. The list view is looked up on first
 * use, and item clicks are forwarded to the overridable onListItemClick.
 */
package de.zenrorix.android.behaviour;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListActivity with the support action bar: the list is the layout's @android:id/list, its
 * clicks go to onListItemClick.
 */
public class ActionBarListActivity extends ActionBarActivity {

    private ListView mListView;

    public ListView getListView() {
        // Looked up lazily: call this only after setContentView with a layout holding
        // android.R.id.list, since the cast and the listener need that view to exist.
        if (mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
            // The listener is attached once, on the first lookup.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick((ListView) parent, view, position, id);
                }
            });
        }
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }

    /**
     * Does nothing by default; subclasses override it to handle clicks.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
