/*
 * On every scroll callback, this shows SearchFragment's title bar only while the grid's first item
 * is the top visible one. The activity and overlay passed in are not kept.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import es.galrobex.android.fragment.search.SearchFragment;

/** The old search grid's scrolling: the title bar shows while the grid's header is in view. */
public class ScrollListener implements AbsListView.OnScrollListener {
    private final SearchFragment fragment;

    public ScrollListener(Activity activity, SearchFragment fragment, View overlay) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View titleBar = SearchFragment.getTitleBar(fragment);
        // For example, firstVisibleItem 0 shows the bar, while 3 hides it. A null title bar is
        // skipped.
        if (titleBar != null) titleBar.setVisibility(firstVisibleItem == 0 ? View.VISIBLE : View.GONE);
    }
}
