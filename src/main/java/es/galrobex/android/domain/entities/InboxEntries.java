/*
 * Keeps the inbox as InboxEntry objects in a SparseArray keyed by position (0, 1, 2 and so on) and
 * answers the inbox adapter's per-position questions from it. Building one fetches JSON from the
 * url through WebHelper.getHttpJson, stores the "unread" count, and parses each element of
 * "notifications" into an InboxEntry appended at the end. SparseArray.get returns null for an
 * absent key, so every per-position getter checks for null and falls back to a default. Appending
 * with size() as the key, and re-keying after a removal, keep keys dense so that key and position
 * match.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;
import android.util.SparseArray;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.presentation.ui.inbox.InboxAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the current inbox
 *
 */
public class InboxEntries extends SparseArray<InboxEntry> implements InboxAdapter.InboxData {

    /**
     * JSON names
     */
    public static final String INBOX_ENTRIES = "notifications";
    public static final String INBOX_UNREAD = "unread";

    /**
     * Constants
     */
    private static final long MILLISECS_TILL_INVALID = 1000 * 60 * 15;  // 15 mins

    /**
     * The "unread" value from the JSON; it stays 0 when the key is missing or when the context was
     * null.
     */
    private int mUnreadInbox;

    /**
     * Constructor
     *
     * @param context
     * @param url
     */
    public InboxEntries(Context context, final String url) throws HttpException {
        super();
        getRemoteInboxEntries(context, url);
    }

    /**
     * Put inboxentries inside the current list
     *
     * @param inboxEntries
     */
    public void addAll(InboxEntries inboxEntries) {
        // Appends in the other inbox's order after the current entries. With 2 entries here and 3
        // there, the new ones get keys 2, 3 and 4.
        for (int i = 0; i < inboxEntries.getCount(); i++) {
            addInboxEntry(inboxEntries.getInboxEntry(i));
        }
    }

    /**
     * Add an inbox entry to inboxlist
     *
     * @param inboxEntry
     */
    public void addInboxEntry(InboxEntry inboxEntry) {
        // Using size() as the key appends at the end only while the keys are exactly 0 to
        // size()-1; with a gap, put would overwrite an existing entry.
        put(size(), inboxEntry);
    }

    @Override
    public String getAction(int index) {
        return get(index) != null ? get(index).getAction() : null;
    }

    @Override
    public String getBrochureId(int index) {
        return get(index) != null ? get(index).getBrochureId() : null;
    }

    @Override
    public int getBrochurePage(int index) {
        return get(index) != null ? get(index).getBrochurePage() : 0;
    }

    @Override
    public String getCampaignId(int index) {
        return get(index) != null ? get(index).getCampaignId() : null;
    }

    @Override
    public int getCount() {
        return size();
    }

    @Override
    public String getEntryId(int index) {
        // Unlike the other string getters, a missing entry gives "" here rather than null.
        return get(index) != null ? get(index).getId() : "";
    }

    @Override
    public String getIconUrl(int index) {
        return get(index) != null ? get(index).getIconUrl() : null;
    }

    @Override
    public String getImageUrl(int index) {
        return get(index) != null ? get(index).getImageUrl() : null;
    }

    @Override
    public InboxEntry getInboxEntry(int index) {
        return get(index);
    }

    @Override
    public boolean getIsRead(int index) {
        return get(index) != null ? get(index).isReadEntry() : false;
    }

    public void getRemoteInboxEntries(Context context, final String url) throws HttpException {
        try {
            // With no context, nothing is fetched and nothing is thrown, leaving an empty inbox
            // with an unread count of 0.
            if (context == null) {
                return;
            }

            JSONObject inboxJsonObject = WebHelper.getHttpJson(url);
            // optInt yields 0 when "unread" is absent, whereas a missing "notifications" array
            // throws and ends up as the HttpException below.
            mUnreadInbox = inboxJsonObject.optInt(INBOX_UNREAD);
            JSONArray jsonArray = inboxJsonObject.getJSONArray(INBOX_ENTRIES);

            int jsonInboxEntriesCount = jsonArray.length();

            // If any step fails, HttpException tells the caller that the inbox was not read.
            for (int i = 0; i < jsonInboxEntriesCount; i++) {
                // Entries are added one at a time, so those parsed before a failing element stay
                // in this list when the exception is raised.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                InboxEntry inboxEntry = new InboxEntry(jsonObject);
                this.addInboxEntry(inboxEntry);
            }
        } catch (Exception e) {
            throw new HttpException(e, 0, "There was an error reading the inbox");
        }
    }

    @Override
    public String getSearchString(int index) {
        return get(index) != null ? get(index).getSearchString() : null;
    }

    @Override
    public String getSentDateString(int index) {
        return get(index) != null ? get(index).getSentDateString() : null;
    }

    @Override
    public String getTitle(int index) {
        return get(index) != null ? get(index).getTitle() : null;
    }

    @Override
    public int getUnreadInbox() {
        return mUnreadInbox;
    }

    /**
     * Removes the entry at the given position and renumbers the remaining entries
     * so that their keys stay contiguous
     *
     * @param position
     */
    @Override
    public void removeEntryAt(int position) {
        // removeAt takes a storage index, which equals the key only because the keys are dense.
        // For example, removing position 1 from keys 0, 1, 2 leaves keys 0 and 2, which the copy
        // and re-add below turn into 0 and 1.
        removeAt(position);

        SparseArray<InboxEntry> original = new SparseArray<>();

        for (int i = 0; i < getCount(); i++) {
            original.put(original.size(), valueAt(i));
        }

        clear();

        for (int i = 0; i < original.size(); i++) {
            addInboxEntry(original.valueAt(i));
        }
    }
}
