/*
 * Single no-argument callback invoked when the count of unread elements changes.
 */
package es.galrobex.android.presentation.listener;

public interface UnreadElementsListener {
    void onUnreadElementsChanged();
}
