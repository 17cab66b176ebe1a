package unnamed;

import android.view.View;
import android.widget.AdapterView;

import es.galrobex.android.fragment.search.SearchFragment;

/** A tap on a cell of the old search grid: the fragment opens that hit. */
public class GridItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchFragment fragment;

    public GridItemClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onItemClick(parent, view, position, id);
    }
}
