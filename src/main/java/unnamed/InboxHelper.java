package unnamed;

import android.content.Context;

import es.galrobex.android.R;
import es.galrobex.android.presentation.utils.InboxManager;
import es.galrobex.android.ui.activities.HomeActivity;

/**
 * The old home screen's inbox: the unread count, and opening a message from a push (it is marked
 * read on the server and the inbox tab is shown).
 */
public class InboxHelper {
    private static int unreadCount = 0;

    public InboxHelper(HomeActivity activity, InboxCountListener listener) {
    }

    public static void setUnreadCount(int count) {
        unreadCount = count;
    }

    public static void openInbox(HomeActivity activity, final String inboxId, final boolean fromInbox) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                InboxManager.trackReadEntry(context, inboxId, fromInbox);
            }
        }).start();
        activity.selectTab(3, R.id.nav_avisos);
    }
}
