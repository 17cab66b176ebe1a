package unnamed;

import android.database.Cursor;

/** Told the suggestions an older-layer SearchProvider search found. */
public interface SearchListener {
    void setSuggestions(Cursor cursor);
}
