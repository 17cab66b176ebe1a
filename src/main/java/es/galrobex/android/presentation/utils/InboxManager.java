package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.galrobex.android.data.helper.WebHelper;

import java.util.HashMap;

/**
 * Server side of the message inbox that is not a list or a delete: marking one entry as read, and
 * telling the screens that show the unread count that it changed.
 */
public class InboxManager {

    /**
     * Local broadcast that HomeActivity listens to; it then reloads the unread count.
     */
    public static final String BROADCAST_TYPE_INBOX = "inbox-intent";
    public static final String EXTRA_FROM_INBOX_MANAGER = "InboxManager";

    /**
     * Implemented by screens that show the number of unread inbox messages.
     */
    public interface InboxUnreadListener {
        void updateInboxUnread(int inboxUnread, boolean restartInboxLoader);
    }

    private InboxManager() {
    }

    /**
     * Marks the inbox entry as read on the server (BasicConfig key mobileUserInboxReadByInbox, with
     * the ${udid} and ${inboxid} placeholders). This makes a blocking request, so it must run off
     * the main thread. When the read did not come from the inbox screen itself (a push was opened,
     * for example), the unread listeners are told through the local "inbox-intent" broadcast; the
     * inbox screen reloads its own list.
     *
     * @return true when the server accepted the read mark
     */
    public static boolean trackReadEntry(Context context, String inboxId, boolean fromInbox) {
        if (context == null || inboxId == null || inboxId.isEmpty()) {
            return false;
        }
        boolean tracked = false;
        try {
            HashMap<String, String> patterns = new HashMap<>();
            patterns.put("udid", ConfigurationUtil.getUdid(context.getApplicationContext()));
            patterns.put("inboxid", inboxId);
            BasicConfig config = BasicConfig.getInstance(context.getApplicationContext());
            String url = config != null
                    ? config.getTemplateUrlForKey(UrlBuilder.KEY_INBOX_READ_INBOX, patterns) : null;
            if (url != null) {
                LogUtil.apiCall("InboxManager trackReadEntry: " + url);
                tracked = WebHelper.sendRequest(url);
            }
        } catch (Exception e) {
            LogUtil.exception("InboxManager trackReadEntry: " + e.getMessage());
        }
        if (tracked && !fromInbox) {
            notifyInboxChanged(context);
        }
        return tracked;
    }

    /**
     * Sends the local broadcast that makes the unread count be loaded again.
     */
    public static void notifyInboxChanged(Context context) {
        Intent intent = new Intent(BROADCAST_TYPE_INBOX);
        intent.putExtra(EXTRA_FROM_INBOX_MANAGER, true);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
