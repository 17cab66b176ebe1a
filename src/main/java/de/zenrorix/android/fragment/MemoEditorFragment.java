/*
 * Presents a dialog for editing one memo passed in as ContentValues, letting the user change its
 * note and choose how many days before the memo's validUntil date a reminder should fire.
 * newInstance stores the values in the arguments; onCreateView builds the views, then
 * onActivityCreated sets the provider URI and calls initMemoEditor, which reads the arguments,
 * fills the reminder spinner and keeps the values in mValues. The add button passes mValues to
 * saveMemo, which turns the spinner choice into a fireDate string through getFireDate, updates or
 * inserts the row, and may store the choice as the new default reminder days.
 */
package de.zenrorix.android.fragment;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.helper.MemoHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.Settings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoEditorFragment extends DialogFragment {

    /**
     * Hour of day used for reminders set some days ahead and for the proposed fire time of a new
     * memo; a same-day choice saved through saveMemo uses hour 0 instead.
     */
    private static final int REMINDER_TIMER_HOUR = 7;
    public static final String MEMO_KEY = "memo";
    public static final int MEMO_NOTE_MAX_LENGTH = 120;
    private EditText mMemoNote;
    /**
     * Row being edited; only assigned at the end of initMemoEditor and handed by the add button to
     * saveMemo, which fills and writes it.
     */
    private ContentValues mValues;
    private Uri mMemoUri;
    private ImageView mImageView;
    /**
     * Image bytes from the incoming values, kept so saveMemo can write them to the image cache
     * after an insert, since the image column is removed before inserting.
     */
    private byte[] mAsByteArray;
    private Spinner mDaysSpinner;

    private static final String TAG = "MemoEditorActivity";
    /**
     * Set once the user picks a spinner position other than the initial one; only then does
     * saveMemo overwrite the default reminder days setting.
     */
    private boolean mFlagDefaultReminderDaysChanged = false;
    /**
     * Upper bound for the day entries offered in the spinner, besides the 'no reminder' and 'same
     * day' entries.
     */
    private static final int MAX_DAYS = 7;
    private final List<String> mDaysValues = new ArrayList<String>();
    /**
     * Spinner position right after initialisation; static, so it is shared by all instances of
     * this dialog.
     */
    private static int mInitValueDaySpiner;
    private LinearLayout mView;
    private ScrollView mScrollView;

    /**
     * The values go into the fragment arguments under MEMO_KEY, where initMemoEditor reads them
     * back with a cast to ContentValues.
     */
    public static MemoEditorFragment newInstance(Parcelable values) {
        MemoEditorFragment memoEditorFragment = new MemoEditorFragment();
        Bundle b = new Bundle();
        b.putParcelable(MEMO_KEY, values);
        memoEditorFragment.setArguments(b);
        return memoEditorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before the inflated layout becomes the dialog's content, which is when a window
        // feature can still be requested.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mView = (LinearLayout) inflater.inflate(R.layout.activity_memo_editor, container, false);

        mImageView = (ImageView) mView.findViewById(R.id.imageView1);
        mMemoNote = (EditText) mView.findViewById(R.id.memo_note);
        mMemoNote.clearFocus();

        initScrollView();

        ((TextView) mView.findViewById(R.id.memo_add_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveMemo(mValues);
            }
        });
        ((TextView) mView.findViewById(R.id.memo_cancel_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        mDaysSpinner = (Spinner) mView.findViewById(R.id.days);
        return mView;
    }

    /**
     * Lets the scroll view take focus ahead of its children and grab it on every touch, so tapping
     * outside the note field draws focus away from it; returning false leaves the touch to the
     * normal scroll handling.
     */
    private void initScrollView() {
        mScrollView = (ScrollView) mView.findViewById(R.id.memoScroll);
        if (mScrollView != null) {
            mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            mScrollView.setFocusable(true);
            mScrollView.setFocusableInTouchMode(true);
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    view.requestFocusFromTouch();
                    return false;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Memo provider URI derived from the package name; saveMemo appends /id/<_id> to it for
        // updates.
        mMemoUri = Uri.parse("content://" + getActivity().getPackageName() + ".provider.MemoProvider/memos");
        initMemoEditor();
    }

    @Override
    public void onDestroyView() {
        mView.removeAllViews();
        super.onDestroyView();
    }

    /**
     * Reads the memo values from the arguments (an empty set if missing), works out which reminder
     * entry to preselect and how many day entries to offer, shows any stored image and note, and
     * only then stores the values in mValues.
     */
    private void initMemoEditor() {
        mFlagDefaultReminderDaysChanged = false;
        ContentValues values;
        Bundle extra = getArguments();
        if (extra != null && extra.containsKey(MEMO_KEY)) {
            values = (ContentValues) extra.getParcelable(MEMO_KEY);
        } else {
            values = new ContentValues();
        }
        String fDate;
        int maxDaySum = 0;
        int hour = 0;
        fDate = values.getAsString("fireDate");
        Date dateEnd;
        Date dateFire;
        try {
            // An unparseable validUntil falls back to the current time, which then drives every
            // day count below.
            dateEnd = Helper.getNewDateFormat(3).parse(values.getAsString("validUntil"));
        } catch (ParseException e) {
            dateEnd = Calendar.getInstance().getTime();
            e.printStackTrace();
        }
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(dateEnd);
        Calendar calFire;
        // An existing row (one with _id) keeps its stored fireDate; a new memo gets a proposed
        // fire time instead.
        if (values.containsKey("_id")) {
            try {
                dateFire = Helper.getNewDateFormat(3).parse(fDate);
            } catch (ParseException e) {
                dateFire = Calendar.getInstance().getTime();
                e.printStackTrace();
            }
            calFire = Calendar.getInstance();
            calFire.setTime(dateFire);
        } else {
            // For a new memo, calFire becomes validUntil at 07:00 minus the default reminder days
            // from Settings, while the stored fireDate is validUntil itself at 07:00, because
            // getFireDate is called here with zero days.
            calFire = Calendar.getInstance();
            // set from date to validuntil date
            calFire.setTime(calEnd.getTime());
            calFire.set(Calendar.HOUR_OF_DAY, REMINDER_TIMER_HOUR);
            // substract [default number of days] from validuntil
            calFire.add(Calendar.DAY_OF_YEAR, Settings.getInstance(getActivity()).getDefaultReminderDays(getActivity()) * -1);
            fDate = getFireDate(dateEnd, maxDaySum, REMINDER_TIMER_HOUR);
            values.put("fireDate", fDate);
        }
        calFire.set(Calendar.HOUR_OF_DAY, calFire.get(Calendar.HOUR_OF_DAY));
        calEnd.set(Calendar.HOUR_OF_DAY, 7);
        // The distance from the fire time to validUntil becomes the preselected number of days,
        // capped by the distance from now to validUntil. If the two counts come out as 3 and 10, 3
        // stays selected and 10 limits the list; as 12 and 5, the selection is cut to 5.
        maxDaySum = (int) MemoHelper.daysBetween(calFire, calEnd);
        Calendar calNow = Calendar.getInstance();
        int max = (int) MemoHelper.daysBetween(calNow, calEnd);
        if (max <= maxDaySum) {
            maxDaySum = max;
            hour = calFire.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = calFire.get(Calendar.HOUR_OF_DAY);
        }
        // An empty or missing fireDate means no reminder; -1 maps to spinner position 0 in
        // initSpinner.
        if (fDate == null || fDate.length() == 0) {
            // negative value for preselect 'no reminder'
            initSpinner(-1, max);
        } else {
            initSpinner(maxDaySum, max);
        }

        // The image is decoded for display only; the raw bytes stay in mAsByteArray for saveMemo.
        if (values.containsKey("image")) {
            mAsByteArray = values.getAsByteArray("image");
            Bitmap bitmap = BitmapFactory.decodeByteArray(mAsByteArray, 0,
                    mAsByteArray.length);
            mImageView.setImageBitmap(bitmap);

        }
        mMemoNote.setText(values.getAsString("note"));
        mMemoNote.addTextChangedListener(mInputTextWatcher);
        mValues = values;
    }

    /**
     * Fills the spinner with 'no reminder' at position 0, 'same day' at position 1 and 'i days' at
     * position i + 1 for i from 1 up to the smaller of MAX_DAYS and daysDiff, so a day count d
     * maps to position d + 1. With daysDiff 10 the list holds 9 entries; daySelected 3 selects
     * position 4, while daySelected 8 gives position 9, out of range, so the last entry (7 days)
     * is chosen.
     */
    private void initSpinner(int daySelected, int daysDiff) {
        int maxD;
        int selection = daySelected + 1;

        maxD = MAX_DAYS >= daysDiff ? daysDiff : MAX_DAYS;

        mDaysValues.add(getResources().getString(R.string.memo_reminder_no_reminder));
        // A negative daysDiff, as when validUntil has passed, adds no day entries and leaves only
        // 'no reminder'.
        for (int i = 0; i <= maxD; i++) {
            if (i == 0) {
                mDaysValues.add(getResources().getString(R.string.memo_reminder_same_day_reminder));
            } else {
                // saveMemo later reads the day count back from the leading digits of this plural
                // label.
                mDaysValues.add(getResources().getQuantityString(R.plurals.memo_reminder_days, i, i));
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, mDaysValues);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDaysSpinner.setAdapter(spinnerArrayAdapter);
        if (selection >= 0 && selection < mDaysValues.size()) {
            mDaysSpinner.setSelection(selection);
        } else {
            // Correction if default days for reminder are bigger than days
            // until valid
            if (mDaysSpinner.getCount() > 0) {
                mDaysSpinner.setSelection(mDaysSpinner.getCount() - 1);
            }
        }
        // Recorded after the preselection and before the listener is attached, so a selection
        // event for the initial position does not count as a user change.
        mInitValueDaySpiner = mDaysSpinner.getSelectedItemPosition();
        mDaysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (mInitValueDaySpiner != position) {
                    mFlagDefaultReminderDaysChanged = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Copies the note into values, turns the spinner choice into days before validUntil (-1 for no
     * reminder) and an hour, optionally saves it as the new default, then updates the row by _id
     * or inserts a new one, logs a MemoAdd analytics event with the note's character count, and
     * closes the dialog.
     */
    private void saveMemo(ContentValues values) {
        values.put("note", mMemoNote.getText().toString());
        Map<String, String> column = new HashMap<String, String>();
        column.put("CharacterCount", String.valueOf(mMemoNote.getText().toString().length()));

        int days = 0;
        int hour = 0;
        // The choice is matched against the 'no reminder' label text rather than against position
        // 0.
        if (!((String) mDaysSpinner.getSelectedItem()).equalsIgnoreCase(getResources().getString(R.string.memo_reminder_no_reminder))) {
            // Position 1 is the same-day entry: zero days and hour stays 0, so the reminder fires
            // at midnight on the validUntil day.
            if (mDaysSpinner.getSelectedItemPosition() == 1) {
                days = 0;
            } else {
                hour = REMINDER_TIMER_HOUR;
                // regular expression to find first number in given string. this
                // represents days to go back.
                Pattern p = Pattern.compile("^(\\d+)");

                // A label such as '3 days' yields 3; a label without leading digits leaves days at
                // 0 while hour is already 7.
                Matcher m = p.matcher((String) mDaysSpinner.getSelectedItem());
                if (m.find()) {
                    days = Integer.parseInt(m.group());
                }
            }
        } else {
            // no reminder is set
            days = -1;
        }

        // The chosen count, including -1 for no reminder, becomes the default that initMemoEditor
        // subtracts from validUntil for new memos.
        if (mFlagDefaultReminderDaysChanged) {
            Settings.getInstance(getActivity()).setDefaultReminderDays(getActivity(), days);
        }

        Date dateEnd;
        try {
            dateEnd = Helper.getNewDateFormat(3).parse(values.getAsString("validUntil"));
        } catch (ParseException e) {
            dateEnd = Calendar.getInstance().getTime();
            e.printStackTrace();
        }

        if (values.containsKey("_id")) {
            String fireDate = getFireDate(dateEnd, days, hour);
            values.put("fireDate", fireDate);
            getActivity().getContentResolver().update(
                    mMemoUri.buildUpon().appendPath("id")
                            .appendPath(values.getAsString("_id"))
                            .build(), values, null, null);
            AnalyticsManager.logEvent("MemoAdd", column);
        } else {
            String fireDate = getFireDate(dateEnd, days, hour);
            values.put("fireDate", fireDate);
            // The image bytes are not inserted into the provider; after the insert they go to the
            // memo image cache instead.
            if (values.containsKey("image")) {
                values.remove("image");
            }
            Uri url = getActivity().getContentResolver().insert(mMemoUri, values);
            // The new row id is read as the third path segment of the URI the insert returns.
            String id = url.getPathSegments().get(2);
            if (mAsByteArray != null) {
                // Cache key is the preview image URL with the new id as query parameter.
                String memoUrl = values.getAsString("previewImageUrl") + "?id=" + id;
                String memoCacheDir = ImageCacheManager.getCacheDir(getActivity(), "memo");
                ImageCacheManager.saveImage(mAsByteArray, memoCacheDir, memoUrl);
            }
            AnalyticsManager.logEvent("MemoAdd", column);
        }
        dismiss();
    }

    /**
     * Returns an empty string for days -1, otherwise dateEnd moved back by days with the hour set
     * and minutes zeroed, formatted with the same format used to parse validUntil. For example, 2
     * days and hour 7 gives two days before validUntil at 07:00; seconds and milliseconds keep
     * whatever validUntil held.
     */
    private String getFireDate(Date dateEnd, int days, int hour) {
        String fireDate = "";
        if (days != -1) {
            Date date;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dateEnd.getTime());
            cal.add(Calendar.DATE, days * -1);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, 0);
            date = cal.getTime();
            fireDate = Helper.getNewDateFormat(3).format(date);
        }
        return fireDate;
    }

    private final TextWatcher mInputTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
}
