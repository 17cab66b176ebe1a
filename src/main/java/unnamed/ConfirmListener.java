package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.fragment.search.SearchFragment;

/** "Save" on the offer to save a repeated search: the query becomes a favourite search. */
public class ConfirmListener implements DialogInterface.OnClickListener {
    private final SearchFragment fragment;

    public ConfirmListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SearchFragment.requestFavouriteUpdate(fragment, SearchFragment.isFavourite(fragment));
    }
}
