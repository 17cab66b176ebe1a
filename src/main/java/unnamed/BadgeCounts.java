package unnamed;

/** The counts the old home screen's drawer badges show: unread messages and favourites with news. */
public final class BadgeCounts {
    public static int messagesCount = 0;
    public static int favoritesCount = 0;

    private BadgeCounts() {
    }
}
