/*
 * Builds a Picasso instance backed by a memory LruCache that is kept in a static field so
 * clearCache can empty it. getInstance is synchronized and builds only while the cache is null, so
 * setup runs once. An IllegalStateException from setSingletonInstance is ignored, and the result
 * always comes from Picasso.get().
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public abstract class PicassoManager {
    private static final String TAG = "PicassoManager";
    private static boolean hasPicassoSingleton;
    private static LruCache picassoCache;

    public static void clearCache() {
        if (picassoCache != null) {
            picassoCache.clear();
        }
    }

    public static synchronized Picasso getInstance(Context context) {
        if (picassoCache == null) {
            final Picasso.Builder builder = new Picasso.Builder(context);
            picassoCache = new LruCache(context);
            builder.memoryCache(picassoCache);
            if (!hasPicassoSingleton) {
                try {
                    Picasso.setSingletonInstance(builder.build());
                } catch (IllegalStateException ex) {
                }
                hasPicassoSingleton = true;
            }
        }
        return Picasso.get();
    }
}
