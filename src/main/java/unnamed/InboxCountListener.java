package unnamed;

/** Told of the number of unread inbox messages, and whether the inbox list should load again. */
public interface InboxCountListener {
    void onInboxCountChanged(int count, boolean reload);
}
