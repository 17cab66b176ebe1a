package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.fragment.search.SearchFragment;

/** "Remove" on the remove-favourite-search dialog: the query stops being a favourite search. */
public class FavouriteConfirmListener implements DialogInterface.OnClickListener {
    private final SearchFragment fragment;

    public FavouriteConfirmListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SearchFragment.requestFavouriteUpdate(fragment, SearchFragment.isFavourite(fragment));
    }
}
