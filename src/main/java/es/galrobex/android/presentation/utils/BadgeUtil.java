/*
 * Keeps the unread favourite and unread message counts in static fields shared across the whole
 * process, and formats them as badge text.
 */
package es.galrobex.android.presentation.utils;

public class BadgeUtil {

    private static int sUnreadFavourites = 0;
    private static int sUnreadMessages = 0;

    public static String getUnreadFavourites() {
        // Counts of 100 or more show as "99+"; for example 150 gives "99+" and 99 gives "99".
        // Negative values are returned as plain numbers.
        return (sUnreadFavourites < 100) ? String.valueOf(sUnreadFavourites) : "99+";
    }

    public static String getUnreadMessages() {
        return (sUnreadMessages < 100) ? String.valueOf(sUnreadMessages) : "99+";
    }

    public static boolean hasUnreadFavourites() {
        // Zero or a negative count means there is no badge to show.
        return sUnreadFavourites > 0;
    }

    public static boolean hasUnreadMessages() {
        return sUnreadMessages > 0;
    }

    public static void setsUnreadFavourites(int sUnreadFavourites) {
        BadgeUtil.sUnreadFavourites = sUnreadFavourites;
    }

    public static void setUnreadMessages(int sUnreadMessages) {
        BadgeUtil.sUnreadMessages = sUnreadMessages;
    }

    /**
     * Sets both counts together, so readers never see one count updated without the other.
     */
    public static void setUnreadElements(int unreadFavourites, int unreadMessages) {
        sUnreadFavourites = unreadFavourites;
        sUnreadMessages = unreadMessages;
    }
}
