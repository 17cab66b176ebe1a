package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import es.galrobex.android.data.loader.InboxEntriesLoader;
import es.galrobex.android.fragment.InboxFragment;

/**
 * Endless scrolling of the inbox tab: near the end of the list the next page is asked for
 * (fromNotification tells the next loader to add to the messages already shown).
 */
public class InboxLoadState extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 3;
    private final InboxFragment fragment;
    public int previousTotal = 0;
    public boolean loading = true;
    public boolean fromNotification = false;

    public InboxLoadState(InboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = manager.getItemCount();
        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && dy > 0 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            InboxEntriesLoader.updateOffset();
            fromNotification = true;
            loading = true;
            fragment.reloadInbox();
        }
    }
}
