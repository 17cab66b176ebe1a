/*
 * Loads one page of inbox entries in the background from a URL built from configuration, the
 * device udid, and limit and offset query parameters. The paging state (limit, offset,
 * previousOffset) is static, so every instance shares it: callers move it forward with
 * updateOffset or clear it with resetOffset. loadInBackground fetches only when offset is zero or
 * differs from the last fetched offset. In keep-previous mode, fetched entries whose ids are new
 * are appended to the collection passed in; otherwise the fetched page replaces the cached result.
 */
package es.galrobex.android.data.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.domain.entities.InboxEntries;
import es.galrobex.android.domain.entities.InboxEntry;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class InboxEntriesLoader extends AsyncTaskLoader<InboxEntries> {

    private static final String TAG = "InboxEntriesLoader";
    private static final int INBOX_PHONE_LIMIT = 10;
    private static final int INBOX_TABLET_LIMIT = 15;

    public Context context;

    private InboxEntries mInboxEntries;
    private boolean mKeepPrevious;
    /**
     * Shared page size. setLimitFromScreenSize only ever writes the tablet value, so a limit set
     * earlier, for example by the second constructor, stays in force for later loaders on phones.
     */
    private static int limit = INBOX_PHONE_LIMIT;
    private static int offset = 0;
    /**
     * Offset of the last page fetched; when it equals offset, that page has already been fetched.
     */
    private static int previousOffset = 0;


    public InboxEntriesLoader(Context context, boolean keepPrevious, InboxEntries inboxEntries) {
        super(context);
        this.context = context;
        mKeepPrevious = keepPrevious;

        // In keep mode the caller's entries become the merge target; otherwise paging restarts at
        // the first page.
        if (keepPrevious) mInboxEntries = inboxEntries;
        else resetOffset(true);

        setLimitFromScreenSize(context);
    }

    public InboxEntriesLoader(Context context, int limit) {
        super(context);
        this.context = context;
        mKeepPrevious = false;
        resetOffset(true);
        InboxEntriesLoader.limit = limit;
    }

    @Override
    public void onStartLoading() {
        // A cached result is reused only in replace mode; keep mode always reloads so the next
        // page can be merged in.
        if (!mKeepPrevious && mInboxEntries != null){
            deliverResult(mInboxEntries);
        }else{
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    private InboxEntries getInboxEntries() throws HttpException, JSONException {
        // Getting udid
        String udid = ConfigurationUtil.getUdid(context);

        try {
            BasicConfig config = BasicConfig.getInstance(context.getApplicationContext());

            // Generating map
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("udid", udid);

            String templateUrl = config.getTemplateUrlForKey("mobileUserInboxList", params);

            // The template must already carry a query string, because these parameters are
            // appended with "&", e.g. "&limit=10&offset=20".
            templateUrl = templateUrl + "&limit=" + limit;

            templateUrl = templateUrl + "&offset=" + offset;

            return new InboxEntries(context, templateUrl);

        } catch (Exception e) {
            // Any failure here, including configuration lookup, yields null instead of an
            // exception.
            return null;
        }
    }

    public static int getOffset(){
        return offset;
    }

    /**
     * Example: offset 0 and limit 10 give previousOffset 0 and offset 10, so the next
     * loadInBackground sees 0 != 10 and fetches.
     */
    public static void updateOffset(){
        previousOffset = offset;
        offset = previousOffset + limit;
    }

    public static void resetOffset(boolean forceReset){
        if (forceReset)  {
            previousOffset = 0;
            offset = 0;
        } else if (previousOffset == 0) offset = 0;
    }

    private static void setLimit(int limit) {
        InboxEntriesLoader.limit = limit;
    }

    private void setLimitFromScreenSize(Context context) {
        if (DeviceScreenManager.isGreaterThanLargeScreen(context)) {
            setLimit(INBOX_TABLET_LIMIT);
        }
    }

    @Override
    public InboxEntries loadInBackground() {
        // After a page at offset 10 is fetched both values are 10, so loading again without
        // updateOffset skips the request and returns the cache.
        if (offset == 0 || previousOffset != offset) {
            // Recorded before the fetch, so a failed page is not requested again at the same
            // offset.
            previousOffset = offset;
            InboxEntries inboxEntries;
            try {
                inboxEntries = getInboxEntries();


                if (mKeepPrevious && inboxEntries != null){
                    ArrayList<String> entriesIds = new ArrayList<String>();
                    for (int i = 0; i < mInboxEntries.size(); i++) {
                        entriesIds.add(mInboxEntries.getEntryId(i));
                    }
                    for (int i = 0, size = inboxEntries.size(); i < size; i++) {
                        InboxEntry newEntry = inboxEntries.valueAt(i);
                        // Ids already present are skipped, so overlapping pages add no duplicates.
                        if ((newEntry != null) && !entriesIds.contains(newEntry.getId())) mInboxEntries.addInboxEntry(newEntry);
                    }
                } else if (!mKeepPrevious) mInboxEntries = inboxEntries;
            } catch (Exception e) {
                // Ignore
            }
        }

        return mInboxEntries;
    }


}
