package unnamed;

import android.text.TextUtils;

import es.galrobex.android.fragment.search.SearchFragment;

/** The old search's results of one category (the retailers' sector given as filter; all when none) (loader 6). */
public class CategoryLoader extends SearchLoader {
    private final String filter;

    public CategoryLoader(SearchFragment fragment, String filter) {
        super(fragment, (byte) 0);
        this.filter = filter;
    }

    @Override
    protected ResultList select(ResultList results) {
        if (TextUtils.isEmpty(filter)) return results;
        ResultList selected = new ResultList();
        for (ResultEntry entry : results) {
            if (filter.equals(entry.sectorId)) selected.add(entry);
        }
        return selected;
    }
}
