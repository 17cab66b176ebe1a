/*
 * Deletes old memos through the memo content provider and then clears the memo image cache of
 * every file not owned by a remaining memo. The steps run in that order in one background pass, so
 * a memo deleted in the first step is already missing from the keep-map built in the second. The
 * keep-map is a set of cache file names, and ImageCacheManager does the actual file deletion.
 */
package es.galrobex.android.data.tasks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import es.galrobex.android.data.helper.MemoHelper;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.presentation.utils.ImageCacheManager;

import java.io.File;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Background task that removes old memos and the cached images of memos no longer in the database.
 */
public class BackgroundInitMemoTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final Uri mUri;

    public BackgroundInitMemoTask(Context context) {
        mContext = context;
        // The authority comes from the package name with every ".debug" removed, so a package
        // named with that suffix reaches the same provider URI as one without it.
        mUri = Uri.parse(new StringBuilder("content://")
                .append(context.getPackageName().replace(".debug",""))
                .append(".data.persistence.db.provider.MemoProvider/memos").toString());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return cleanUpOldMemos();
    }

    /**
     * Remove the old memos
     */
    public Void cleanUpOldMemos() {

        //Delete old memos
        mContext.getContentResolver().delete(mUri.buildUpon().appendPath("deleteOlderDate").appendPath("1").build(), null, null);

        //Delete old caches
        HashMap<String, Boolean> activeMemoCache = getAllMemosInDb();
        String memoCacheDir = ImageCacheManager.getCacheDir(mContext, "memo");
        // The directory is the same one that getAllMemosInDb uses to name the files, so the names
        // in the map match entries in this directory.
        ImageCacheManager.cleanUpMemoCache(memoCacheDir, activeMemoCache);

        return null;
    }

    /**
     * Returns a map used as a set: each key is a cache file name and each value is true. The query
     * is limited to the stored country when its path is non-empty, otherwise it covers every memo
     * row.
     */
    public HashMap<String,Boolean> getAllMemosInDb() {
        HashMap<String,Boolean> map = new HashMap<>();

        String country = CountryUtil.getCountryPath(mContext);

        String where = null;
        if (!TextUtils.isEmpty(country)) {
            where = "country = '" + country + "'";
        }
        Cursor cursor = mContext.getContentResolver().query(mUri, null, where, null, null);
        String memoId;
        String imageUrl;
        while (cursor.moveToNext()) {
            memoId = cursor.getString(cursor.getColumnIndex("_id"));
            imageUrl = cursor.getString(cursor.getColumnIndex("previewImageUrl"));
            // A row whose URL or digest step throws is skipped, so that row's file is left out of
            // the map.
            try {
                File memoFile = ImageCacheManager.getCacheFile(ImageCacheManager.getCacheDir(mContext, "memo"), MemoHelper.getMemoUrl(memoId, imageUrl));

                // Only the bare file name is stored, so the cleanup compares names rather than
                // full paths.
                String name = memoFile.getName();
                map.put(name, true);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return map;
    }

}
