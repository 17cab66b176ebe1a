/*
 * Loads a cursor from the content URI given at construction, querying all columns with no
 * selection on each start. The ticker is classified by the URI's first path segment.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

public class TickerLoader extends CursorLoader {

    private Uri mUri;

    public TickerLoader(Context context, Uri uri) {
        super(context);
        mUri = uri;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        return getContext().getContentResolver().query(mUri, null, null, null, null);
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public int getTickerType() {

        List<String> pathSegments = mUri.getPathSegments();
        // Expects the URI to have at least one path segment, since get(0) throws on an empty list.
        String type = pathSegments.get(0);

        // 2 for a "SEARCH" path, 1 for everything else
        return  type.equals("SEARCH") ? 2 : 1;
    }
}
