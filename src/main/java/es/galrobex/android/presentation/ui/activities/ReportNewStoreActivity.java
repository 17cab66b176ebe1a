/*
 * Collects a new store's details from six text fields and hands them to an email app as a
 * prefilled message. A click on the send button goes through the bound click handler into
 * sendMail. sendMail checks that name, street and city are filled, builds a plain subject and an
 * HTML-formatted body, and offers a chooser when some app can handle the mailto intent. A started
 * send closes the screen through onBackPressed, and so does the toolbar's home arrow.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.base.BaseActivity;

import unnamed.ToStringHelper;

public class ReportNewStoreActivity extends BaseActivity {

    @BindView(R.id.toolbar_layout)
    public Toolbar mToolBar;

    @OnClick(R.id.sendNewStore)
    public void buttonsClickHandler(View AccuChekButtonView) {
        sendMail();
    }

    private void sendMail() {
        EditText newStoreNameEditText = findViewById(R.id.newStoreNameEditText);
        EditText newStoreStreetEditText = findViewById(R.id.newStoreStreetEditText);
        EditText newStoreCityEditText = findViewById(R.id.newStoreCityEditText);
        EditText newStoreOpeningHourse = findViewById(R.id.newStoreOpeninghoursEditText);
        EditText newStoreTelEditText = findViewById(R.id.newStoreTelephoneNumberEditText);
        EditText newStoreAdditionalInfEditText = findViewById(R.id.newStoreAdditionalInformationEditText);

        // Only name, street and city are required, so opening hours, phone and additional info may
        // be empty. A field holding only spaces passes, because the text is compared to the empty
        // string without trimming.
        if (!newStoreNameEditText.getText().toString().equals("") &&
                !newStoreStreetEditText.getText().toString().equals("") &&
                !newStoreCityEditText.getText().toString().equals("")) {

            //send Email
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI narrows the choice to email apps, and the
            // recipient is given through EXTRA_EMAIL instead of inside the URI.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.storefeedback_to)});
            emailIntent.setData(Uri.parse("mailto:"));
            // The header is formatted with name and street, passed with a single space to
            // ToStringHelper.join, and the city text is appended to what that returns. Every
            // double quote is then stripped from the finished subject.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    ToStringHelper.join(getString(
                            R.string.new_Store_email_header,
                            newStoreNameEditText.getText().toString(),
                            newStoreStreetEditText.getText().toString()),
                            " ")
                            .append(newStoreCityEditText.getText())
                            .toString().replace("\"", ""));

            // The body is built as HTML markup so that section titles can be bold. User text is
            // escaped, so characters such as < or & show as typed instead of turning into markup.
            // Each section ends with an extra newLineSymbol to leave a gap before the next title.
            StringBuilder emailText = new StringBuilder();
            emailText.append("<b>").append(getString(R.string.new_Store_email_title)).append(getString(R.string.newLineSymbol)).append("</b>");
            emailText.append(Html.escapeHtml(newStoreNameEditText.getText())).append(getString(R.string.newLineSymbol));
            emailText.append(Html.escapeHtml(newStoreStreetEditText.getText())).append(getString(R.string.newLineSymbol));
            emailText.append(Html.escapeHtml(newStoreCityEditText.getText())).append(getString(R.string.newLineSymbol));
            emailText.append(getString(R.string.newLineSymbol));
            emailText.append("<b>").append(getString(R.string.new_Store_email_openingHours_title)).append(getString(R.string.newLineSymbol)).append("</b>");
            emailText.append(Html.escapeHtml(newStoreOpeningHourse.getText())).append(getString(R.string.newLineSymbol));
            emailText.append(getString(R.string.newLineSymbol));
            emailText.append("<b>").append(getString(R.string.new_Store_email_TelNr_title)).append(getString(R.string.newLineSymbol)).append("</b>");
            emailText.append(Html.escapeHtml(newStoreTelEditText.getText())).append(getString(R.string.newLineSymbol));
            emailText.append(getString(R.string.newLineSymbol));
            emailText.append("<b>").append(getString(R.string.new_Store_email_additional_info_title)).append(getString(R.string.newLineSymbol)).append("</b>");
            emailText.append(Html.escapeHtml(newStoreAdditionalInfEditText.getText())).append(getString(R.string.newLineSymbol));
            emailText.append(getString(R.string.newLineSymbol));
            emailText.append(getString(R.string.feedback_store_send_by_android)).append(getString(R.string.newLineSymbol));

            // Html.fromHtml turns the markup into styled text, so the mail app receives formatting
            // rather than raw tags.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText.toString()));

            // Without this check startActivity would throw when no app handles mailto. In that
            // case nothing is offered, yet the screen still closes below.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.suggest_title)));
            }
            onBackPressed();
        } else {
            // Shown when any of the three required fields is empty; the screen stays open with its
            // input.
            Toast.makeText(this, R.string.new_Store_fillAllField_msg, Toast.LENGTH_LONG).show();
        }

    }

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_new_store);
        // Binding must follow setContentView, because the bound views are looked up in the content
        // just set.
        ButterKnife.bind(this);
        if (mToolBar != null) {
            mToolBar.setNavigationIcon(R.drawable.ico_toolbar_back);
            setSupportActionBar(mToolBar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            setTitle(actionBar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any menu selection counts as handled, though only home
        // navigates back.
        return true;
    }

    private void setTitle(ActionBar actionBar) {
        actionBar.setTitle(R.string.settings_add_store);
    }

}
