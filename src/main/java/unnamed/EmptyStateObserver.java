/*
 * Keeps the list's empty view in step with the adapter: each full change, insertion or removal
 * makes the view check its emptiness again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import es.galrobex.android.views.CustomRecyclerView;

/** Shows or hides a CustomRecyclerView's empty view whenever its adapter's items change. */
public class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    private final CustomRecyclerView recyclerView;

    public EmptyStateObserver(CustomRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Range changes and moves are not handled, since they leave the item count unchanged.
     */
    @Override
    public void onChanged() {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }
}
