package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import es.galrobex.android.R;
import es.galrobex.android.fragment.search.SearchFragment;

/**
 * The old search's category pager: one page, all results (the grid above it shows the page's
 * results; a page holds no view of its own).
 */
public class ResultsPagerAdapter extends PagerAdapter {
    private final SearchFragment fragment;

    public ResultsPagerAdapter(SearchFragment fragment, FragmentManager fragmentManager, CategoryLoadListener listener) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragment.getString(R.string.old_search_tab_all);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(container.getContext());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
