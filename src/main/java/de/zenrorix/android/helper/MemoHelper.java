package de.zenrorix.android.helper;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import de.zenrorix.android.fragment.MemoEditorFragment;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.ViewerBrochure;
import de.zenrorix.android.utils.CountryManager;

import java.util.Calendar;

public class MemoHelper {

    /**
     * gibt die Memo-Daten zu den übergebenen Cursor zurück.
     *
     * @param cursor Cursor auf das Memo, dessen Daten man zurückhaben möchte.
     * @return einen ContentValues mit den Daten zum Memo, zu dem der Cursor zeigt.
     */
    public static ContentValues getContentValuesToCursor(Cursor cursor) {
        ContentValues values = new ContentValues();

        // Position -1 is before the first row. Then nothing is read and an empty ContentValues is
        // returned.
        if (cursor.getPosition() != -1) {
            // Only these columns are copied. "image" and "country", which addNewMemo sets, are not
            // read back here.
            values.put("_id",
                    cursor.getInt(
                            cursor.getColumnIndex("_id")));

            values.put("brochureID",
                    cursor.getInt(
                            cursor.getColumnIndex("brochureID")));

            values.put("pageNr",
                    cursor.getInt(
                            cursor.getColumnIndex("pageNr")));
            values.put("retailerID",
                    cursor.getInt(
                            cursor.getColumnIndex("retailerID")));
            values.put("retailerName",
                    cursor.getString(
                            cursor.getColumnIndex("retailerName")));
            values.put("location",
                    cursor.getString(
                            cursor.getColumnIndex("location")));
            values.put("latitude",
                    cursor.getString(
                            cursor.getColumnIndex("latitude")));
            values.put("longitude",
                    cursor.getString(
                            cursor.getColumnIndex("longitude")));
            values.put("note",
                    cursor.getString(
                            cursor.getColumnIndex("note")));
            values.put("previewImageUrl",
                    cursor.getString(
                            cursor.getColumnIndex("previewImageUrl")));
            values.put("validFrom",
                    cursor.getString(
                            cursor.getColumnIndex("validFrom")));
            values.put("validUntil",
                    cursor.getString(
                            cursor.getColumnIndex("validUntil")));
            values.put("createdAt",
                    cursor.getString(
                            cursor.getColumnIndex("createdAt")));
            values.put("fireDate",
                    cursor.getString(
                            cursor.getColumnIndex("fireDate")));
        }

        return values;
    }

    public static String getMemoUrl(int memo_id, String cityScheme) {
        // getMemoUrl(42, s) returns s + "?id=42".
        return cityScheme + "?id=" + memo_id;
    }

    /**
     * erzeugt einen sprachspezifischen, eingefärbten String, der angibt, wie viele Tage etwas noch gültig ist.
     *
     * @param res       Ressourcen für die lokalisierten Texte
     * @param daysValid Anzahl der Tage, die noch verbleiben (negativ: nicht mehr gültig)
     * @return der formatierte String
     */
    public static Spannable getFormatedValidString(Resources res, int daysValid) {
        String mDaysValidString;
        // Valid entries are shown in green and expired ones in red.
        int mTextColor = Color.parseColor("#0c720c");
        if (daysValid < 0) {
            mTextColor = Color.RED;
            mDaysValidString = res.getString(R.string.notValid);
        } else if (daysValid == 0) {
            mDaysValidString = res.getString(R.string.validUntilToday);
        } else if (daysValid <= 3) {
            // One to three days use the plural resource. The count is both the quantity and the
            // format argument.
            mDaysValidString = res.getQuantityString(R.plurals.daysValidUntil, daysValid, daysValid);
        } else {
            // Beyond three days the resource gets daysValid, so 5 is shown as 5.
            mDaysValidString = res.getString(R.string.validUntilLonger, daysValid);
        }
        Spannable sb = new SpannableString(mDaysValidString);
        Object foregroundSpan = new ForegroundColorSpan(mTextColor);
        // The colour span covers the whole text.
        sb.setSpan(foregroundSpan, 0, mDaysValidString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * THIS CALCULATES WRONG DURING DST
     * <p/>
     * gibt die Anzahl an Tagen zurück, zwischen zwei übergebenen Zeitpunkten
     *
     * @param startDate Startzeitpunkt
     * @param endDate   Endzeitpunkt
     * @return die Anzahl an vollen Tagen zwischen Start und Ende.
     */

    public static long daysBetween(Calendar startDate, Calendar endDate) {
        // Works on a copy, so the caller's calendar is left as it was.
        Calendar sDate = (Calendar) startDate.clone();
        // Negative when endDate lies before startDate.
        long daysBetween = endDate.getTimeInMillis() - sDate.getTimeInMillis();
        return milisecondsToDays(daysBetween);
    }

    /**
     * konvertiert einen übergebenen Wert in Millisekunden in den Sekundenanteil (0-59) innerhalb der vollen Minute
     *
     * @param miliseconds zu convertierende Millisekunden
     * @return Sekunden abgerundet auf ganze Sekunden, ohne volle Minuten (Integer)
     */
    public static int milisecondsToSeconds(long miliseconds) {
        // Only the seconds within the minute: 125000 ms gives 125 s, then 125 % 60 = 5.
        return (int) (miliseconds / 1000 % 60);
    }

    /**
     * konvertiert einen übergebenen Wert in Millisekunden in eine Integer-Wert von vollen Minuten
     *
     * @param miliseconds zu convertierende Millisekunden
     * @return Minuten abgerundet auf ganze Minuten (Integer)
     */
    public static int milisecondsToMinutes(long miliseconds) {
        // Total minutes, not modulo: 125000 ms gives 2.
        return (int) (miliseconds / 1000 / 60);
    }

    /**
     * konvertiert einen übergebenen Wert in Millisekunden in eine Integer-Wert von vollen Stunden
     *
     * @param miliseconds zu convertierende Millisekunden
     * @return Stunden abgerundet auf ganze Stunden (Integer)
     */

    public static int milisecondsToHours(long miliseconds) {
        // Total hours: 7200000 ms gives 2.
        return (int) (miliseconds / 1000 / 3600);
    }

    /**
     * konvertiert einen übergebenen Wert in Millisekunden in eine Integer-Wert von vollen Tagen
     *
     * @param miliseconds zu convertierende Millisekunden
     * @return Tage abgerundet auf ganze Tage (Integer)
     */

    public static int milisecondsToDays(long miliseconds) {
        // Long division truncates toward zero. 86399999 ms gives 0, and so does -1 ms, so an end
        // less than a day in the past counts as 0 days.
        return (int) (miliseconds / 1000 / 86400);
    }

    /**
     * Stellt die Daten für ein neues Memo zusammen und öffnet den MemoEditor dafür,
     * sofern dieser nicht bereits angezeigt wird.
     *
     * @param fm         der FragmentManager für den MemoEditor
     * @param brochure   die Brochure für welche das Memo angelegt werden soll
     * @param screenShot das Bild, das als Vorschau für das Memo angezeigt wird
     * @param context    der Kontext indem das ganze stattfinden soll
     */
    public static void addNewMemo(FragmentManager fm, ViewerBrochure brochure, byte[] screenShot,
                                  Context context) {

        ContentValues cv = new ContentValues();
        // put Memo-Image:
        if (screenShot != null) {
            // With no screenshot the "image" key is left out entirely, not stored as null.
            cv.put("image", screenShot);
        }

        // put Memo-RetailerData:
        cv.put("brochureID", brochure.getId());
        cv.put("pageNr", brochure.getCurrentPage());
        cv.put("retailerID", brochure.getRetailerId());
        cv.put("retailerName", brochure.getRetailerName());

        // getUserLocation() is called three times here and must not return null.
        cv.put("location", LocationHelper.getUserLocation().getCity());
        cv.put("latitude", LocationHelper.getUserLocation().getLatitude());
        cv.put("longitude", LocationHelper.getUserLocation().getLongitude());

        // A new memo starts with an empty note for the editor to fill in.
        cv.put("note", "");
        cv.put("previewImageUrl", brochure.getPagePreviewImageUrl(brochure.getCurrentPage()));
        cv.put("country", CountryManager.getCountryPath(context));

        // put Memo-ValidDates:
        cv.put("validFrom", Helper.getNewDateFormat(3).format(brochure.getValidFromDate()));
        cv.put("validUntil", Helper.getNewDateFormat(3).format(brochure.getValidUntilDate()));
        cv.put("createdAt", Helper.getNewDateFormat(3).format(Calendar.getInstance().getTime()));

        // If an editor with this tag is already attached, no second one is opened, and the values
        // built above are dropped.
        Fragment editorFragment = fm.findFragmentByTag("memoEditor");
        if (editorFragment == null) {
            MemoEditorFragment memoEditorFragment = MemoEditorFragment.newInstance(cv);

            // Shown under the same tag that the lookup above checks for.
            memoEditorFragment.show(fm, "memoEditor");

        }
    }
}
