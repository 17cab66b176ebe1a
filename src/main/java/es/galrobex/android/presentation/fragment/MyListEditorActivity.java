/*
 * Edits an existing memo or creates a new one: a note, an optional image carried as bytes, and a
 * reminder chosen as a number of days before the memo's validUntil date. onCreate binds the views,
 * builds the provider URI and then calls initMemoEditor. That method reads the memo ContentValues
 * from the intent extras, works out which reminder to preselect and fills the spinner through
 * initSpinner. The add button tracks an analytics event and passes the same ContentValues to
 * saveMemo. saveMemo turns the spinner choice into a fireDate via getFireDate, updates or inserts
 * through the ContentResolver and closes the activity. The initial spinner position and the
 * changed flag are shared between the spinner listener and saveMemo, which stores the chosen days
 * as the new default when the selection was moved away from its initial position.
 */
package es.galrobex.android.presentation.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.helper.MemoHelper;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.ImageCacheManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyListEditorActivity extends BaseActivity {
    public static final String CUSTOMER = "customer";
    public static final String MEMO_KEY = "memo";
    private static final int REMINDER_TIMER_HOUR = 8;
    private static final int MAX_DAYS = 7;
    /**
     * Spinner position selected when the editor opened. It is static, so every instance of this
     * activity shares it and the latest initSpinner call overwrites it.
     */
    private static int mInitValueDaySpiner;
    /**
     * Spinner labels: index 0 is the no-reminder entry, index 1 the same-day reminder and index
     * n+1 a reminder n days ahead. Nothing here clears the list, so initSpinner appends to it.
     */
    private final List<String> mDaysValues = new ArrayList<>();
    @BindView(R.id.toolbar_layout)
    public Toolbar mToolbar;
    private Uri mMemoUri;
    private EditText mMemoNote;
    private Spinner mDaysSpinner;
    private Boolean mIsCustomer;
    private ImageView mImageView;
    private ContentValues mValues;
    private byte[] mAsByteArray;
    /**
     * Set by the spinner listener once the user picks a position other than the initial one; it
     * tells saveMemo to persist the chosen days as the new default.
     */
    private boolean mFlagDefaultReminderDaysChanged = false;


    /**
     * initMemoEditor reads these extras back: without MEMO_KEY the editor starts a new, empty
     * memo, and a missing CUSTOMER extra reads as false.
     */
    public static Intent buildIntent(Context context, Parcelable memo, Boolean isCustomer) {
        Intent intent = new Intent(context, MyListEditorActivity.class);
        intent.putExtra(MEMO_KEY, memo);
        intent.putExtra(CUSTOMER, isCustomer);
        return intent;
    }

    public static int getInitValueDaySpiner() {
        return mInitValueDaySpiner;
    }

    public static boolean setFlagDefaultReminderDaysChanged(MyListEditorActivity activity, boolean value) {
        return activity.mFlagDefaultReminderDaysChanged = value;
    }

    /**
     * Moves date back by days, sets the hour to timer and the minute to 0, and formats the result
     * in the database format. A days value of -1 means no reminder and yields an empty string. For
     * example, days 2 and timer 8 give two days before date at 08:00, with the seconds kept from
     * date.
     */
    private String getFireDate(Date date, int days, int timer) {
        String fireDate = "";
        if (days != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, days * -1);
            calendar.set(Calendar.HOUR_OF_DAY, timer);
            calendar.set(Calendar.MINUTE, 0);

            long time = calendar.getTimeInMillis();
            DateFormat fmt = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE);
            fireDate = fmt.format(time);
        }

        return fireDate;
    }

    /**
     * Must run after onCreate has found the image, note and spinner views, because it fills them.
     * When intent is null, nothing is set, including mValues.
     */
    private void initMemoEditor(Intent intent) {
        mFlagDefaultReminderDaysChanged = false;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // A missing extras bundle or a missing CUSTOMER key reads as false.
            mIsCustomer = extras != null && extras.getBoolean(CUSTOMER);
            ContentValues memo;
            if (extras != null && extras.containsKey(MEMO_KEY)) { // Edit a memo
                memo = extras.getParcelable(MEMO_KEY);

            } else { // add a new memo
                memo = new ContentValues();
            }
            String fireDate = memo.getAsString("fireDate");
            Date validUntil;
            String validUntilStr = memo.getAsString("validUntil");
            try {
                DateFormat fmt = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE);
                // An absent or unparsable validUntil falls back to the current time, so the
                // calculations below always have a date.
                validUntil = validUntilStr != null
                        ? fmt.parse(validUntilStr)
                        : Calendar.getInstance().getTime();
            } catch (ParseException e) {
                validUntil = Calendar.getInstance().getTime();
                e.printStackTrace();
            }
            Calendar fireDateCalendar;
            Calendar validUntilCalendar = Calendar.getInstance();
            validUntilCalendar.setTime(validUntil);
            // A memo with an _id was stored before, so its saved fireDate is reused; if that
            // cannot be parsed, the current time is used instead.
            if (memo.containsKey("_id")) {
                Date fireDateDate;
                try {
                    DateFormat fmt = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE);
                    fireDateDate = fmt.parse(fireDate);
                } catch (ParseException e) {
                    fireDateDate = Calendar.getInstance().getTime();
                }
                fireDateCalendar = Calendar.getInstance();
                fireDateCalendar.setTime(fireDateDate);
            } else {
                // For a new memo the calendar starts at validUntil 08:00 minus the configured
                // default reminder days, so the spinner preselects that default. The stored
                // fireDate is validUntil itself at 08:00, because the offset passed is 0.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(validUntilCalendar.getTime());
                calendar.set(Calendar.HOUR_OF_DAY, REMINDER_TIMER_HOUR);
                int days = ConfigurationUtil.getDefaultReminderDays(this) * -1;
                calendar.add(Calendar.DAY_OF_YEAR, days);
                fireDate = getFireDate(validUntil, 0, REMINDER_TIMER_HOUR);
                memo.put("fireDate", fireDate);
                fireDateCalendar = calendar;
            }
            fireDateCalendar.set(Calendar.HOUR_OF_DAY, fireDateCalendar.get(Calendar.HOUR_OF_DAY));
            validUntilCalendar.set(Calendar.HOUR_OF_DAY, REMINDER_TIMER_HOUR);

            // reminderDays is what daysBetween returns from the fire date to validUntil, capped at
            // its result from now to validUntil. That second count also sets how many day entries
            // initSpinner offers.
            int reminderDays = (int) MemoHelper.daysBetween(fireDateCalendar, validUntilCalendar);
            int initValueDaySpiner = (int) MemoHelper.daysBetween(Calendar.getInstance(), validUntilCalendar);
            if (initValueDaySpiner <= reminderDays) {
                reminderDays = initValueDaySpiner;
            }

            // With no fireDate the -1 becomes index 0, the no-reminder entry, once initSpinner
            // adds one to it.
            if (fireDate == null || fireDate.length() == 0) {
                reminderDays = -1;
            }
            initSpinner(reminderDays, initValueDaySpiner);

            // The bytes are kept in mAsByteArray so that saveMemo can write them to the image
            // cache after an insert.
            if (memo.containsKey("image")) {
                mAsByteArray = memo.getAsByteArray("image");
                Bitmap bmp = BitmapFactory.decodeByteArray(mAsByteArray, 0, mAsByteArray.length);
                mImageView.setImageBitmap(bmp);
            }
            mMemoNote.setText(memo.getAsString("note"));
            mValues = memo;
        }
    }

    /**
     * By how it is called, the first parameter is the reminder in days to preselect and the second
     * is the highest day count to offer.
     */
    private void initSpinner(int initValueDaySpiner, int initReminderDay) {
        // Turns days into a list position because index 0 is the no-reminder entry: -1 becomes 0,
        // 0 becomes 1 (same day), and 3 becomes 4 (3 days).
        initValueDaySpiner ++;
        // Capping at MAX_DAYS limits the list to nine entries: no reminder, same day and 1 to 7
        // days. A negative limit, as when validUntil has passed, leaves only the no-reminder
        // entry.
        if (MAX_DAYS < initReminderDay) {
            initReminderDay = MAX_DAYS;
        }
        mDaysValues.add(getResources().getString(R.string.memo_reminder_no_reminder));
        for (int i = 0; i <= initReminderDay; i++) {
            if (i == 0) {
                mDaysValues.add(getResources().getString(R.string.memo_reminder_same_day_reminder));
            } else {
                mDaysValues.add(getResources().getQuantityString(R.plurals.memo_reminder_days, i, i));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.selected_spinner_item, mDaysValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDaysSpinner.setAdapter(adapter);
        // A position beyond the list, such as a reminder longer than the capped range, selects the
        // last and farthest entry instead.
        if (0 <= initValueDaySpiner && initValueDaySpiner < mDaysValues.size()) {
            mDaysSpinner.setSelection(initValueDaySpiner);
        } else {
            if (mDaysSpinner.getCount() > 0) {
                mDaysSpinner.setSelection(mDaysSpinner.getCount() - 1);
            }
        }
        // Recorded before the listener is attached. The listener compares against it, so the
        // callback for the initial selection does not count as a change.
        mInitValueDaySpiner = mDaysSpinner.getSelectedItemPosition();
        mDaysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getInitValueDaySpiner() != i) {
                    setFlagDefaultReminderDaysChanged(MyListEditorActivity.this, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void saveMemo(ContentValues data) {


        Map<String, String> eventParams = new HashMap<>();
        int characterCount = mMemoNote.getText().toString().length();
        eventParams.put("CharacterCount", String.valueOf(characterCount));

        // data is the ContentValues that initMemoEditor stored in mValues, so the note and
        // fireDate are written into it before it is saved.
        data.put("note", mMemoNote.getText().toString());

        Date validUntil;
        String validUntilStr = data.getAsString("validUntil");
        try {
            DateFormat fmt = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE);
            validUntil = validUntilStr != null
                    ? fmt.parse(validUntilStr)
                    : Calendar.getInstance().getTime();
        } catch (ParseException e) {
            validUntil = Calendar.getInstance().getTime();
            e.printStackTrace();
        }

        // Position 1, the same-day entry, keeps days 0 and hour 0, so its fire date is the day of
        // validUntil at 00:00.
        int reminderDays = 0;
        int reminderHour = 0;
        if (mDaysSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.memo_reminder_no_reminder))) {
            reminderDays = -1;
        } else if (mDaysSpinner.getSelectedItemPosition() != 1) {
            reminderHour = REMINDER_TIMER_HOUR;
            // Other entries take the day count from the leading digits of their plural label. If
            // the label starts with no digits, days stay 0 while the hour becomes 8.
            Pattern pattern = Pattern.compile("^(\\d+)");
            Matcher matcher = pattern.matcher(mDaysSpinner.getSelectedItem().toString());
            if (matcher.find()) {
                reminderDays = Integer.parseInt(matcher.group());
            }
        }

        // The stored default is what initMemoEditor uses to preselect the spinner for the next new
        // memo; -1 is stored when no reminder was chosen.
        if (mFlagDefaultReminderDaysChanged) {
            ConfigurationUtil.setDefaultReminderDays(this, reminderDays);
        }

        // A stored memo is updated at the memos URI extended with /id/ and its _id.
        if (data.containsKey("_id")) {
            data.put("fireDate", getFireDate(validUntil, reminderDays, reminderHour));
            getContentResolver().update(mMemoUri.buildUpon().appendPath("id")
                    .appendPath(data.getAsString("_id")).build(), data, null, null);
        } else {
            data.put("fireDate", getFireDate(validUntil, reminderDays, reminderHour));
            // The image is left out of the inserted values. Its bytes go to the image cache
            // instead, keyed by previewImageUrl plus the new row's id.
            if (data.containsKey("image")) data.remove("image");
            Uri newUri = getContentResolver().insert(mMemoUri, data);
            // Takes the third path segment of the URI returned by the insert as the new id, so
            // that URI must have at least three segments.
            String commercialId = newUri.getPathSegments().get(2);
            if (mAsByteArray != null) {
                String imageUrl = data.getAsString("previewImageUrl") + "?id=" + commercialId;
                String dir = ImageCacheManager.getCacheDir(this, "memo");
                ImageCacheManager.saveImage(mAsByteArray, dir, imageUrl);
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens smaller than the large size class are locked to portrait.
        if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_mylist_editor);
        // Binding fills mToolbar, which is checked below before use.
        ButterKnife.bind(this);

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ico_toolbar_back);
            setSupportActionBar(mToolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.title_mylist_editor);
        }

        mImageView = (ImageView) findViewById(R.id.boring_page_view);
        mMemoNote = (EditText) findViewById(R.id.memo_note);
        mMemoNote.clearFocus();
        findViewById(R.id.memo_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsEvent event = new GoogleAnalyticsEvent("viewer", "ADD_LIST");
                // mIsCustomer stays null only when initMemoEditor got no intent; in that case no
                // label is set.
                if (mIsCustomer != null) {
                    if (mIsCustomer) {
                        event.setLabel("CST");
                    } else {
                        event.setLabel("NCST");
                    }
                }
                event.track();
                saveMemo(mValues);
            }
        });
        mDaysSpinner = (Spinner) findViewById(R.id.days);
        // ".debug" is stripped from the package name, so a debug package builds the same provider
        // authority, the one MemoProvider declares.
        mMemoUri = Uri.parse("content://" + getPackageName().replace(".debug", "") + ".data.persistence.db.provider.MemoProvider/memos");
        // Called last because it fills the views found above.
        initMemoEditor(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back, and the item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
