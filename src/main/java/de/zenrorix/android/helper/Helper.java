package de.zenrorix.android.helper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.widget.Toast;

import de.zenrorix.android.utils.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats, validity texts, toasts and the survey interval of the older program.
 */
public class Helper {

    /** A survey is offered at most once in this many days. */
    private static final int SURVEY_DAYS_SPAN = 21;

    /**
     * 1: dates shown to the user, 2: dates of the server's JSON (2025-06-01T00:00:00+0000),
     * 3: dates stored in the databases, readable by SQLite's DATE() (2025-06-01 09:00:00).
     * Returns a new formatter each call.
     */
    public static SimpleDateFormat getNewDateFormat(int type) {
        switch (type) {
            case 1:
                return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            case 2:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            case 3:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            default:
                throw new IllegalArgumentException("Unknown date format " + type);
        }
    }

    /** Shows a short toast, posted to the main thread so any thread may call it. */
    public static void toast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The days an offer is still valid as the user reads it (see MemoHelper.getFormatedValidString). */
    public static String getDaysValid(long validFrom, long validUntil, Resources res) {
        return getDaysValidSpan(validFrom, validUntil, res).toString();
    }

    /** The text of getDaysValid, coloured green while valid and red once it has ended. */
    public static CharSequence getDaysValidSpan(long validFrom, long validUntil, Resources res) {
        Calendar until = Calendar.getInstance();
        until.setTimeInMillis(validUntil);
        Spannable text = MemoHelper.getFormatedValidString(res,
                (int) MemoHelper.daysBetween(Calendar.getInstance(), until));
        return text;
    }

    /**
     * True when no survey was offered in the last 21 days; a true answer records today as the
     * last survey date.
     */
    public static boolean showSurvey(Context context) {
        Date last = Settings.getLastSurveyDateFromPrefs(context);
        Date today = new Date();
        if (today.getTime() - last.getTime() < SURVEY_DAYS_SPAN * 24L * 60 * 60 * 1000) {
            return false;
        }
        Settings.saveLastSurveyDate(today, context);
        return true;
    }
}
