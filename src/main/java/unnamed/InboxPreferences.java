package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Push messages not yet read in the inbox, by inbox id (the push's text as value). */
public final class InboxPreferences {
    public static SharedPreferences prefs;

    private InboxPreferences() {
    }

    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("inbox_pending", Context.MODE_PRIVATE);
        }
    }
}
