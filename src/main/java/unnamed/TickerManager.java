package unnamed;

import android.content.Context;
import android.database.Cursor;

import es.galrobex.android.models.TickerItem;
import es.galrobex.android.provider.TickerProvider;

import java.util.HashMap;
import java.util.Map;

/** The older layer's alerts ("tickers"): which subjects are registered, and the items last changed. */
public final class TickerManager {
    public static TickerManager instance;

    private final Map<String, TickerItem> items = new HashMap<>();

    public static synchronized TickerManager getInstance() {
        if (instance == null) {
            instance = new TickerManager();
        }
        return instance;
    }

    /** Whether an alert with this subject is stored (TickerProvider checkTickerName/SEARCH/subject). */
    public static boolean isRegistered(Context context, String subject) {
        Cursor cursor = context.getContentResolver().query(TickerProvider.getCheckTickerNameUri(context)
                .buildUpon().appendPath("SEARCH").appendPath(subject).build(), null, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void updateItem(TickerItem item) {
        items.put(item.id, item);
    }
}
