/*
 * Reads the ticker provider's "value" column once the activity exists and lists each row's string
 * in a plain list. An empty-state text shows when there are no rows.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import es.galrobex.android.R;
import es.galrobex.android.data.persistence.db.provider.TickerProvider;

/** The old home screen's alerts tab: the user's favourites (retailers and searches followed), by name. */
public class AlertFragment extends ListFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        // Queries all columns with no filter, synchronously on the main thread.
        Cursor cursor = getActivity().getContentResolver().query(TickerProvider.getTickerUri(getActivity()), null, null, null, null);
        if (cursor != null) {
            int value = cursor.getColumnIndex("value");
            // If the column is missing, getColumnIndex returns -1, so nothing is added and the
            // list shows the empty text.
            while (value >= 0 && cursor.moveToNext()) {
                names.add(cursor.getString(value));
            }
            cursor.close();
        }
        // Shown only while the adapter has no rows.
        setEmptyText(getString(R.string.old_alerts_empty));
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
