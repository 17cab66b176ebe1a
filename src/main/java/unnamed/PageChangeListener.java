package unnamed;

import android.support.v4.view.ViewPager;

import es.galrobex.android.fragment.search.SearchFragment;

/** A page of the old search's category pager shown: its results are loaded. */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final SearchFragment fragment;

    public PageChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        SearchFragment.setPageIndex(fragment, position);
        fragment.loadCategories();
    }
}
