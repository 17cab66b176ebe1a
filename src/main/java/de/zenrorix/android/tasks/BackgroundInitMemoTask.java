/*
 * Runs off the main thread to prune memo data. It first asks the app's memo content provider to
 * delete entries through a "deleteOlderDate" path, and only then reads the remaining memos. For
 * each remaining memo it works out the cache file name. It passes those names, with the "memo"
 * cache directory, to ImageCacheManager.cleanUpMemoCache. Doing the delete first means the map
 * reflects only memos left afterwards.
 */
package de.zenrorix.android.tasks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import de.zenrorix.android.helper.MemoHelper;
import de.zenrorix.android.utils.ImageCacheManager;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class BackgroundInitMemoTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final Uri mUri;

    public BackgroundInitMemoTask (Context context) {
        super();
        this.mContext = context;
        String providerMemo = ".provider.MemoProvider/memos";
        this.mUri = Uri.parse("content://" + context.getPackageName() + providerMemo);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Selection and arguments are null, so the two appended path segments
        // (.../memos/deleteOlderDate/1) are all the provider receives to choose what to delete.
        mContext.getContentResolver().delete(mUri.buildUpon().appendPath("deleteOlderDate").appendPath("1").build(), null, null);

        HashMap<String, Boolean> filesInDb = getAllMemosInDb();
        ImageCacheManager.cleanUpMemoCache(ImageCacheManager.getCacheDir(mContext, "memo"), filesInDb);

        return null;
    }

    /**
     * Keys are cache file names and every value is true, so the map works as a set. If building
     * the URL or cache file throws for a row, only that row is skipped after printing the trace,
     * and its file is left out of the map.
     */
    public HashMap<String, Boolean> getAllMemosInDb() {
        HashMap<String, Boolean> files = new HashMap<String, Boolean>();
        Cursor cursor = mContext.getContentResolver().query(mUri, null, null, null, null);

        // Each row supplies its _id and previewImageUrl, which MemoHelper combines into the URL
        // the cache file is derived from.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String url = cursor.getString(cursor.getColumnIndex("previewImageUrl"));

            try {
                files.put(
                        ImageCacheManager.getCacheFile(ImageCacheManager.getCacheDir(mContext, "memo"), MemoHelper.getMemoUrl(id, url)).getName(), true
                );
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return files;
    }
}
