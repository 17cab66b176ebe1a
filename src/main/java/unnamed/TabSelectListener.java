package unnamed;

import es.galrobex.android.fragment.search.SearchFragment;

/** The old search's tabs following its pager: the selected tab's page becomes the fragment's page. */
public class TabSelectListener implements TabListener {
    private final SearchFragment fragment;

    public TabSelectListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        SearchFragment.setPageIndex(fragment, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
