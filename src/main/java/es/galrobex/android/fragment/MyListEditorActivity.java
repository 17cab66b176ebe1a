/*
 * Edits one memo passed in the intent extras, or a new empty one, and writes it back through the
 * memo content provider. onCreate fills the note field, the image preview and a reminder spinner
 * whose positions stand for day counts, and keeps the values in memoValues. The static helpers
 * take the activity as an argument and read or change its fields. saveMemo turns the spinner
 * choice into a fireDate string through formatFireDate, updates or inserts the row, caches the
 * image for new memos and finishes the activity. It relies on onCreate having set up the views,
 * the spinner and memosUri.
 */
package es.galrobex.android.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.helper.MemoHelper;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.ImageCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.EditorClickListener;
import unnamed.RemindSpinnerListener;

public class MyListEditorActivity
        extends AppCompatActivity {

    private ImageView previewImage;
    private EditText noteInput;
    /**
     * Raw image bytes from the incoming memo's image column, or null when it has none; saveMemo
     * writes them to the file cache only when it inserts a new memo.
     */
    private byte[] imageBytes;
    private Spinner spinner;
    private final List<String> spinnerItems = new ArrayList<String>();
    /**
     * Static, so one value is shared by every instance; setupSpinner records the initial spinner
     * position here.
     */
    private static int selectedPosition;
    private Uri memosUri;
    /**
     * Values of the memo being edited, assigned at the end of onCreate and returned by
     * getMemoValues.
     */
    private ContentValues memoValues;
    /**
     * False when the intent has no extras or no customer flag.
     */
    private Boolean customer;
    @Bind(R.id.toolbar) Toolbar mToolbar;
    /**
     * Reset to false on each onCreate; only markImageChanged sets it to true.
     */
    private boolean imageChanged = false;
    public static Boolean getCustomer(MyListEditorActivity activity) {
        return activity.customer;
    }
    /**
     * Copies the note text into memo and derives the reminder from the spinner. It then updates
     * the row when memo has an _id and inserts it otherwise, and finishes the activity in both
     * cases.
     */
    public static void saveMemo(MyListEditorActivity activity, ContentValues memo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("CharacterCount", String.valueOf(activity.noteInput.getText().toString().length()));
        memo.put("note", activity.noteInput.getText().toString());
        Date validUntil = null;
        String validUntilStr = memo.getAsString("validUntil");
        try {
            // A missing or unparseable validUntil falls back to the current time.
            validUntil = validUntilStr != null
                    ? Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(validUntilStr)
                    : Calendar.getInstance().getTime();
        } catch (ParseException e) {
            validUntil = Calendar.getInstance().getTime();
            e.printStackTrace();
        }
        int repeatAt = 0;
        int remindDays = 0;
        // Spinner positions follow setupSpinner: position 0 is the Off item, position 1 is zero
        // days and position n+1 is n days. Off gives -1, which formatFireDate turns into an empty
        // fireDate.
        if (((String)activity.spinner.getSelectedItem()).equalsIgnoreCase(
                activity.getResources().getString(R.string.remindMeSpinnerStringsOff))) {
            remindDays = -1;
        } else if (activity.spinner.getSelectedItemPosition() == 1) {
            // Immidiately.
            remindDays = 0;
        } else {
            // Later items take their day count from the leading digits of the label, so a label
            // starting with 3 gives 3; with no leading digits remindDays stays 0. These reminders
            // fire at hour 8.
            Matcher m = Pattern.compile("^(\\d+)").matcher((String) activity.spinner.getSelectedItem());
            if (m.find()) {
                remindDays = Integer.parseInt(m.group(), 10);
            }
            repeatAt = 8;
        }
        // The chosen day count is stored as the default reminder days only when markImageChanged has
        // set the flag.
        if (activity.imageChanged) {
            ConfigurationUtil.setDefaultReminderDays(activity, remindDays);
        }
        // Existing memos are updated at memos/id/<_id>, and any image key stays in the values.
        if (memo.containsKey("_id")) {
            memo.put("fireDate", formatFireDate(validUntil, remindDays, repeatAt));
            activity.getContentResolver().update(activity.memosUri.buildUpon().appendPath("id")
                    .appendPath(memo.getAsString("_id")).build(), memo, null, null);
        } else {
            memo.put("fireDate", formatFireDate(validUntil, remindDays, repeatAt));
            // The image column is left out of the inserted row; its bytes go to the file cache
            // below instead.
            if (memo.containsKey("image")) {
                memo.remove("image");
            }
            Uri newMemo = activity.getContentResolver().insert(activity.memosUri, memo);
            // The third path segment of the returned URI is taken as the new memo's id.
            List<String> uriList = newMemo.getPathSegments();
            String memoID = uriList.get(2);
            if (activity.imageBytes != null) {
                // The cache key is the preview URL with ?id=<new id> appended, so each memo gets
                // its own cached image file.
                String previewUrl = memo.getAsString("previewImageUrl") + "?id=" + memoID;
                String memoPath = ImageCacheManager.getCacheDir(activity, "memo");
                byte[] bytes = activity.imageBytes;

                try {
                    // getCacheFile can throw NoSuchAlgorithmException, which is caught below;
                    // write failures are ignored and the inserted row stays.
                    File file = ImageCacheManager.getCacheFile(memoPath, previewUrl);
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream stream = new FileOutputStream(file);
                    try {
                        stream.write(bytes);
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    // Ignored.
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after both branches, so the editor closes even when the image could not be
        // cached.
        activity.finish();
    }

    public static ContentValues getMemoValues(MyListEditorActivity activity) {
        return activity.memoValues;
    }

    /**
     * Makes the next saveMemo store its day count as the default reminder days; always returns
     * true.
     */
    public static boolean markImageChanged(MyListEditorActivity activity) {
        activity.imageChanged = true;
        return true;
    }

    /**
     * Returns the initial position recorded by the latest setupSpinner call in any instance.
     */
    public static int getSelectedPosition() {
        return selectedPosition;
    }
    /**
     * Creates an intent that opens the editor for the given memo.
     *
     * @param context
     * @param memo the memo values to edit
     * @param customer
     * @return intent
     */
    public static Intent createIntent(Context context, Parcelable memo,
            Boolean customer) {
        Intent intent = new Intent(context, MyListEditorActivity.class);
        // onCreate reads these two extras back under the same keys.
        intent.putExtra("memo", memo);
        intent.putExtra("customer", customer);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memoeditor);
        ButterKnife.bind(this);
        // Phones are locked to portrait; tablets, per the isTablet resource, keep any orientation.
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        if (!tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            setSupportActionBar(mToolbar);
        }

        final ActionBar ab = getDelegate().getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.show();
            ab.setTitle(R.string.memo_item_my_list);
        }
        previewImage = (ImageView)findViewById(R.id.preview_image);
        noteInput = (EditText)findViewById(R.id.note_input);
        noteInput.clearFocus();

        findViewById(R.id.note_image).setOnClickListener(new EditorClickListener(this));

        spinner = (Spinner)findViewById(R.id.remindme_spinner);
        // Base URI of the memo provider, built from the package name; saveMemo inserts here and
        // appends id/<_id> for updates.
        memosUri = Uri.parse("content://" + getPackageName() +
                ".provider.MemoProvider" + "/memos");

        Intent intent = getIntent();

        // Edit the passed memo, or start with empty values if none was passed.
        ContentValues memo;

        imageChanged = false;
        // Everything below runs only when there is an intent; without one memoValues stays null.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            customer = extras != null && extras.getBoolean("customer");
            if (extras != null && extras.containsKey("memo")) {
                memo = extras.getParcelable("memo");
            } else {
                memo = new ContentValues();
            }
            String fireDateStr = memo.getAsString("fireDate");
            Date validUntil = null;
            String validUntilStr = memo.getAsString("validUntil");
            try {
                validUntil = validUntilStr != null
                        ? Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(validUntilStr)
                        : Calendar.getInstance().getTime();
            } catch (ParseException e) {
                validUntil = Calendar.getInstance().getTime();
                e.printStackTrace();
            }
            Calendar calValidUntil = Calendar.getInstance();
            calValidUntil.setTime(validUntil);
            Calendar calfireDate = null;
            Date fireDate;
            // A saved memo keeps its stored fireDate; an empty one (as saved for Off) or an
            // unparseable one falls back to now.
            if (memo.containsKey("_id")) {
                try {
                    fireDate = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(fireDateStr);
                } catch (ParseException e) {
                    fireDate = Calendar.getInstance().getTime();
                }
                calfireDate = Calendar.getInstance();
                calfireDate.setTime(fireDate);

            } else {
                // A new memo gets a working fire date at hour 8, the configured default number of
                // days before validUntil, which only sizes the spinner. The stored fireDate is
                // validUntil's own day at 08:00, so zero days before. For example, a default of 2
                // places the working date two days before validUntil.
                calfireDate = Calendar.getInstance();
                calfireDate.setTime(calValidUntil.getTime());
                calfireDate.set(Calendar.HOUR_OF_DAY, 8);
                calfireDate.add(Calendar.DAY_OF_YEAR,
                        ConfigurationUtil.getDefaultReminderDays(this) * -1);
                fireDateStr = formatFireDate(validUntil, 0, 8);
                memo.put("fireDate", fireDateStr);
            }
            calfireDate.set(Calendar.HOUR_OF_DAY, calfireDate.get(Calendar.HOUR_OF_DAY));
            calValidUntil.set(Calendar.HOUR_OF_DAY, 8);
            // Reminder offset is the day count MemoHelper.daysBetween returns from the fire date
            // to validUntil, with validUntil pinned to hour 8 like the stored fire dates.
            int remindMeDiff = (int)MemoHelper.daysBetween(calfireDate, calValidUntil);
            // Make sure that we limit the remind me options to the days between now
            // and valid until. Not the real fire date.
            Calendar today = Calendar.getInstance();
            // tmp is the day count from now to validUntil; it caps both the selected offset and
            // the number of day items offered.
            int tmp = (int)MemoHelper.daysBetween(today, calValidUntil);
            remindMeDiff = tmp > remindMeDiff ? remindMeDiff : tmp;

            // An empty fireDate means the reminder was off, so -1 selects the Off item at position
            // 0.
            if (fireDateStr == null || fireDateStr.length() == 0) {
                setupSpinner(-1, tmp);
            } else {
                setupSpinner(remindMeDiff, tmp);
            }

            // The whole byte array is decoded for the preview, and the bytes are kept in
            // imageBytes for saving.
            if (memo.containsKey("image")) {
                imageBytes = memo.getAsByteArray("image");
                final Bitmap bmp = BitmapFactory
                        .decodeByteArray(imageBytes, 0,
                                imageBytes.length);
                previewImage.setImageBitmap(bmp);
            }
            noteInput.setText(memo.getAsString("note"));
            memoValues = memo;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home (the close icon) finishes without saving, and the event still goes on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the spinner with Off and then day items 0 to min(allDiff, 7), so day n sits at
     * position n+1. It selects remindMeDiff+1 when that is in range and the last item otherwise.
     * Example: remindMeDiff 3 and allDiff 10 give Off plus days 0 to 7, nine items, and select
     * position 4; remindMeDiff 12 is out of range and selects day 7. A negative allDiff leaves
     * only Off.
     */
    private void setupSpinner(int remindMeDiff, int allDiff) {
        int initialPosition = 0;
        int max = allDiff;
        int maxSpinner = 7;
        max = max < maxSpinner ? max : maxSpinner;
        spinnerItems.add(getResources().getString(R.string.remindMeSpinnerStringsOff));
        for (int i = 0; i <= max; i++) {
            if (i == 0) {
                spinnerItems.add(getResources().getString(R.string.memo_repeat_day_0));
            } else {
                spinnerItems.add(getResources().getQuantityString(R.plurals.memo_repeat_day, i, i));
            }
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        initialPosition = remindMeDiff + 1;
        if (initialPosition >= 0 && initialPosition < spinnerItems.size()) {
            spinner.setSelection(initialPosition);
        } else if (spinner.getCount() > 0) {
            spinner.setSelection(spinner.getCount() - 1);
        }
        // Recorded before the listener is attached, so it holds the initial choice.
        selectedPosition = spinner.getSelectedItemPosition();
        spinner.setOnItemSelectedListener(new RemindSpinnerListener(this));
    }

    /**
     * Returns an empty string for remindMe -1. Otherwise it moves date back remindMe days, sets
     * hour at and minute 0 (seconds and milliseconds are kept) and formats the result in the
     * database format. Example: remindMe 2 and at 8 on a Friday validUntil give the Wednesday
     * before at 08:00.
     */
    private static String formatFireDate(Date date, int remindMe, int at) {
        String ret = "";
        if (remindMe != -1) {
            Calendar calFireDate = Calendar.getInstance();
            calFireDate.setTimeInMillis(date.getTime());
            calFireDate.add(Calendar.DAY_OF_MONTH, remindMe * -1);
            calFireDate.set(Calendar.HOUR_OF_DAY, at);
            calFireDate.set(Calendar.MINUTE, 0);
            long fireDate = calFireDate.getTimeInMillis();
            ret = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(fireDate);
        }
        return ret;
    }
}
