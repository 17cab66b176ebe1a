/*
 * Deletes an inbox row when it is swiped left or right. The entry leaves the adapter's list and
 * the row animates out at once. A background thread then builds the delete URL from the configured
 * template, with the device udid and the inbox id, and sends it. Rows cannot be dragged.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.HashMap;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.fragment.InboxFragment;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UrlBuilder;

/** A swipe to either side on an inbox row deletes that message, here and on the server. */
public class ItemSwipeCallback extends ItemTouchHelper.SimpleCallback {
    private final InboxFragment fragment;

    public ItemSwipeCallback(InboxFragment fragment) {
        // Zero drag directions, and swipes in both horizontal directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.fragment = fragment;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refuses every move, since no drag direction is enabled.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        InboxAdapter adapter = InboxFragment.getAdapter(fragment);
        // The adapter position can be -1 while the row is being removed or rebound, so it is
        // bounds-checked before use.
        int position = viewHolder.getAdapterPosition();
        if (adapter == null || adapter.items == null || position < 0 || position >= adapter.items.getCount()) {
            return;
        }
        // The id is read before removal, because removing the entry shifts the later entries into
        // this position.
        final String inboxId = adapter.items.getEntryId(position);
        adapter.items.removeEntryAt(position);
        adapter.notifyItemRemoved(position);
        // The thread gets the application context, so it does not use the fragment's activity once
        // it runs.
        final Context context = fragment.getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> patterns = new HashMap<>();
                patterns.put("udid", ConfigurationUtil.getUdid(context));
                patterns.put("inboxid", inboxId);
                try {
                    BasicConfig config = BasicConfig.getInstance(context);
                    // With no config or no template the URL stays null and no request is sent.
                    String url = config != null ? config.getTemplateUrlForKey(UrlBuilder.KEY_INBOX_DELETE, patterns) : null;
                    if (url != null) {
                        WebHelper.sendRequest(url);
                    }
                } catch (Exception e) {
                    // The message stays on the server and comes back with the next load.
                }
            }
        }).start();
    }
}
