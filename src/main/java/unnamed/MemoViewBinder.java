/*
 * Claims two cursor columns by name and returns false for every other one, so SimpleCursorAdapter
 * binds those itself. The picture loads through Picasso. The date is parsed with the database
 * format and compared with now plus three days.
 */
package unnamed;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.fragment.MyListFragment;

/**
 * Fills the memo grid's picture (the saved page preview) and its urgency icon (shown when the
 * brochure ends within three days); the texts are left to the adapter.
 */
public class MemoViewBinder implements SimpleCursorAdapter.ViewBinder {
    public MemoViewBinder(MyListFragment fragment) {
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String column = cursor.getColumnName(columnIndex);
        if ("previewImageUrl".equals(column)) {
            String url = cursor.getString(columnIndex);
            if (!TextUtils.isEmpty(url)) {
                Picasso.get().load(url).into((ImageView) view);
            } else {
                // On a reused view, cancelling first stops a load started for an earlier row from
                // landing after the image is cleared.
                Picasso.get().cancelRequest((ImageView) view);
                ((ImageView) view).setImageDrawable(null);
            }
            return true;
        }
        if ("validUntil".equals(column)) {
            boolean urgent = false;
            try {
                Date validUntil = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(cursor.getString(columnIndex));
                Calendar soon = Calendar.getInstance();
                soon.add(Calendar.DAY_OF_YEAR, 3);
                // With now on the 10th, soon is the 13th at the same time of day; the 12th counts
                // as urgent, the 14th does not, and past dates count too.
                urgent = validUntil != null && validUntil.before(soon.getTime());
            } catch (Exception e) {
                // An unreadable date shows no urgency.
            }
            view.setVisibility(urgent ? View.VISIBLE : View.GONE);
            return true;
        }
        return false;
    }
}
