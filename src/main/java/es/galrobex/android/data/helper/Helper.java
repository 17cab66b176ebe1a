package es.galrobex.android.data.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.Toast;

import es.galrobex.android.R;
import es.galrobex.android.presentation.utils.ConfigurationUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date formats, day counts, validity texts and toasts shared by the data layer and the screens.
 */
public class Helper {

    /** Dates of the REST API, e.g. brochure validity: 2025-06-01T00:00:00+0000. */
    public static final int DATE_FORMAT_API = 2;
    /** Dates stored in the local databases, readable by SQLite's DATE(): 2025-06-01 09:00:00. */
    public static final int DATE_FORMAT_DATABASE = 3;
    /** Dates of the GraphQL API, ISO 8601 with a zone: 2025-06-01T00:00:00Z, ...+0200 or ...+02:00. */
    public static final int DATE_FORMAT_GRAPHQL = 4;

    /** A survey is offered at most once in this many days. */
    private static final int SURVEY_DAYS_SPAN = 21;

    /**
     * Returns a new formatter each call, so callers may change it and use it on any thread.
     */
    public static DateFormat getNewDateFormat(int format) {
        SimpleDateFormat dateFormat;
        switch (format) {
            case DATE_FORMAT_API:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                break;
            case DATE_FORMAT_DATABASE:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                break;
            case DATE_FORMAT_GRAPHQL:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                break;
            default:
                throw new IllegalArgumentException("Unknown date format " + format);
        }
        return dateFormat;
    }

    /**
     * Calendar days from the day of start to the day of end, negative when end lies before start.
     * Counted on local dates, so a daylight saving change does not lose or add a day.
     */
    public static int daysBetween(Date start, Date end) {
        long startDay = localDay(start);
        long endDay = localDay(end);
        return (int) (endDay - startDay);
    }

    private static long localDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long local = date.getTime() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return Math.floorDiv(local, TimeUnit.DAYS.toMillis(1));
    }

    /**
     * The validity of an offer as the user reads it: the start date while it has not started,
     * then the days left, "ends today" on its last day and "ended" after it.
     */
    public static String getDaysValid(long validFrom, long validUntil, Resources res) {
        Date now = new Date();
        if (now.getTime() < validFrom) {
            String from = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(validFrom));
            return res.getString(R.string.brochure_valid_from, from);
        }
        int daysLeft = daysBetween(now, new Date(validUntil));
        if (daysLeft > 0) {
            return res.getQuantityString(R.plurals.brochure_valid_days_left, daysLeft, daysLeft);
        } else if (daysLeft == 0) {
            return res.getString(R.string.brochure_valid_until_today);
        }
        return res.getString(R.string.brochure_expired);
    }

    /**
     * The text of {@link #getDaysValid} in bold.
     */
    public static CharSequence getDaysValidSpan(long validFrom, long validUntil, Resources res) {
        SpannableString text = new SpannableString(getDaysValid(validFrom, validUntil, res));
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Shows a short toast. It is posted to the main thread, so any thread may call this.
     */
    public static void toast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True when no survey was offered in the last 21 days. A true answer records today as the
     * last survey date, so the next one waits another 21 days.
     */
    public static boolean canShowSurvey(Context context) {
        Date lastSurvey = ConfigurationUtil.getLastSurveyDateFromPrefs(context);
        Date today = new Date();
        if (daysBetween(lastSurvey, today) < SURVEY_DAYS_SPAN) {
            return false;
        }
        ConfigurationUtil.saveLastSurveyDate(today, context);
        return true;
    }
}
