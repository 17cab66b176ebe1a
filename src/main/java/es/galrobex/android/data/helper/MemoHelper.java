package es.galrobex.android.data.helper;

import java.util.Calendar;

/**
 * Helpers for memos (saved brochure pages).
 */
public class MemoHelper {

    /**
     * The key under which a memo's preview image is cached: the image URL with the memo id as
     * query, e.g. getMemoUrl("42", s) gives s + "?id=42".
     */
    public static String getMemoUrl(String memoId, String imageUrl) {
        return imageUrl + "?id=" + memoId;
    }

    /**
     * Calendar days from the day of startDate to the day of endDate, negative when endDate lies
     * before startDate.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        return Helper.daysBetween(startDate.getTime(), endDate.getTime());
    }
}
