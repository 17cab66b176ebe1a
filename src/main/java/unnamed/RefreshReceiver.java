package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.galrobex.android.fragment.search.SearchFragment;

/** A change told by the viewer or the favourites ("custom-intent"): the old search looks its favourite state up again. */
public class RefreshReceiver extends BroadcastReceiver {
    private final SearchFragment fragment;

    public RefreshReceiver(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String query = SearchFragment.getQuery(fragment);
        if (fragment.getActivity() != null && query != null && !query.isEmpty()) {
            new SearchStateTask(fragment, fragment.getActivity()).execute();
        }
    }
}
