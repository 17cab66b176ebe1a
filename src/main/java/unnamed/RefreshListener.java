/*
 * Hands a swipe-to-refresh gesture to InboxFragment.reloadInbox after resetting
 * InboxEntriesLoader's offset. The reset must come first so the reload starts at the beginning.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import es.galrobex.android.data.loader.InboxEntriesLoader;
import es.galrobex.android.fragment.InboxFragment;

/** Pull-to-refresh of the inbox tab: loads the first page again. */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final InboxFragment fragment;

    public RefreshListener(InboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        InboxEntriesLoader.resetOffset(true);
        fragment.reloadInbox();
    }
}
