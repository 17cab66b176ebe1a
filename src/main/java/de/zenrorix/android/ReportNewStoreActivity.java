/*
 * A form for reporting a new store, sent as an HTML email. Pressing the form button calls
 * sendMail. It requires name, street and zip/city, escapes every field for HTML, assembles a
 * bold-headed message, and opens a mail chooser before finishing. Opening hours, phone and
 * additional info are optional. Tapping the custom toolbar title or any options menu item closes
 * the screen without sending.
 */
package de.zenrorix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.lib.R;

public class ReportNewStoreActivity extends BaseFragmentActivity {

    private static final String TAG = ReportNewStoreActivity.class.getSimpleName();

    private Toolbar mToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_new_store);

        // mToolBar is set only when the layout has this toolbar, and initCustomTitle reads it
        // unconditionally.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            mToolBar = toolbar;
        }

        // This returns the toolbar installed above, and the flags hide the default title and home
        // icon in favour of the custom title view.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        initCustomTitle();
    }

    private void initCustomTitle() {
        TextView customTitle = (TextView)mToolBar.findViewById(R.id.custom_action_bar_title);
        customTitle.setText(R.string.new_store_header);

        View customTitleContainer = mToolBar.findViewById(R.id.custom_title_container);
        // The whole title container acts as a back button that discards the form.
        customTitleContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReportNewStoreActivity.this.finish();
            }
        });
    }

    /**
     * Returns true only for the IME Done action and false for any other action.
     */
    public boolean onEditorAction(EditText v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE) return true;
        return false;
    }

    /**
     * The clicked view is not inspected, so any view routed here sends the mail.
     */
    public void buttonsClickHandler(View view) {
        sendMail();
    }

    private void sendMail() {
        EditText storeNameText = (EditText) findViewById(R.id.newStoreNameEditText);
        EditText storeStreetText = (EditText) findViewById(R.id.newStoreStreetEditText);
        EditText storeZipAndCityText = (EditText) findViewById(R.id.newStoreCityEditText);
        EditText storeOpeningHoursText = (EditText) findViewById(R.id.newStoreOpeninghoursEditText);
        EditText storeTelNrText = (EditText) findViewById(R.id.newStoreTelephoneNumberEditText);
        EditText storeAdditionalInfoText = (EditText) findViewById(R.id.newStoreAdditionalInformationEditText);

        // Only an exact empty string fails, so fields holding just spaces pass. On failure a toast
        // appears and the form stays open.
        if(storeNameText.getText().toString().equals("") || storeStreetText.getText().toString().equals("") || storeZipAndCityText.getText().toString().equals("")) {
            Toast.makeText(this, R.string.new_Store_fillAllField_msg, Toast.LENGTH_LONG).show();
        }
        else{
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.storefeedback_to)});

            // The subject is the formatted name/street string plus a space and the zip/city, with
            // all double quotes removed, so `Bio "Eck"` becomes Bio Eck.
            String subject = getString(R.string.new_Store_email_header, storeNameText.getText().toString(), storeStreetText.getText().toString());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, (subject + " " + storeZipAndCityText.getText()).replace("\"", ""));

            String newStoreTitle = getString(R.string.new_Store_email_title) + getString(R.string.newLineSymbol);
            // htmlEncode escapes characters such as <, > and & in user input, so Html.fromHtml
            // later treats them as text and not as markup.
            String storeName = TextUtils.htmlEncode(storeNameText.getText().toString()) + getString(R.string.newLineSymbol);
            String storeStreet = TextUtils.htmlEncode(storeStreetText.getText().toString()) + getString(R.string.newLineSymbol);
            String storeZipAndCity = TextUtils.htmlEncode(storeZipAndCityText.getText().toString()) + getString(R.string.newLineSymbol);
            String newLine = getString(R.string.newLineSymbol);

            String storeOpeningHoursTitle = getString(R.string.new_Store_email_openingHours_title) + getString(R.string.newLineSymbol);
            String storeOpeningHours = TextUtils.htmlEncode(storeOpeningHoursText.getText().toString()) + getString(R.string.newLineSymbol);
            String newLine1 = getString(R.string.newLineSymbol);

            String storeTelNrTitle = getString(R.string.new_Store_email_TelNr_title) + getString(R.string.newLineSymbol);
            String storeTelNr = TextUtils.htmlEncode(storeTelNrText.getText().toString()) + getString(R.string.newLineSymbol);
            String newLine2 = getString(R.string.newLineSymbol);

            String storeAdditionalInfoTitle = getString(R.string.new_Store_email_additional_info_title) + getString(R.string.newLineSymbol);
            String storeAdditional = TextUtils.htmlEncode(storeAdditionalInfoText.getText().toString()) + getString(R.string.newLineSymbol);

            // Each section is a bold heading, then the value, then a blank line. Every piece ends
            // in newLineSymbol, and a fixed "sent by Android" footer closes the message.
            String emailMessage = "<b>" + newStoreTitle + "</b>" + storeName + storeStreet + storeZipAndCity + newLine + "<b>" + storeOpeningHoursTitle + "</b>" + storeOpeningHours +
                                        newLine1 + "<b>" + storeTelNrTitle + "</b>" + storeTelNr + newLine2 + "<b>" + storeAdditionalInfoTitle + "</b>" + storeAdditional + getString(R.string.newLineSymbol) + getString(R.string.feedback_store_send_by_android) + getString(R.string.newLineSymbol);

            // Html.fromHtml turns the markup into styled text, which is what EXTRA_TEXT carries
            // for the text/html type set above.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailMessage));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.suggest_title)));
            // Finishes right after the chooser is started, so the form closes whether or not the
            // mail is actually sent.
            this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the form without sending.
        this.finish();
        return true;
    }
}
