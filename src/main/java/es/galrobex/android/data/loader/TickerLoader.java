/*
 * Cursor loader that queries the content resolver with its URI, passing no projection, selection
 * or sort order. It reloads on every start and cancels on stop. getTickerType returns 2 when the
 * first path segment is "SEARCH" and 1 otherwise.
 */
package es.galrobex.android.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import java.util.List;

public class TickerLoader extends CursorLoader
{
    private Uri mUri;

    public TickerLoader(Context context, Uri uri)
    {
        super(context);
        mUri = uri;
    }

    @Override
    public void onStartLoading()
    {
        forceLoad();
    }

    @Override
    public void onStopLoading()
    {
        cancelLoad();
    }

    public int getTickerType()
    {
        List<String> strings = mUri.getPathSegments();
        // A URI with no path segments makes get(0) throw IndexOutOfBoundsException.
        if (strings.get(0).equals("SEARCH"))
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public Cursor loadInBackground()
    {
        return getContext().getContentResolver().query(mUri, null, null, null, null);
    }
}
