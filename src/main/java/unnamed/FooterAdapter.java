package unnamed;

import es.galrobex.android.fragment.search.SearchFragment;

/** The old search grid's footer, kept by its fragment once created. */
public class FooterAdapter {
    public final SearchFragment fragment;

    public FooterAdapter(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
