/*
 * Shows one store's details and lets the user send a report about it by email. newIntent flattens
 * a Store into a Serializable StoreData extra. onCreate reads that extra back, finishes at once
 * when it is absent, and otherwise loads the logo with Picasso and fills the text views and the
 * report-reason spinner. The toolbar's send item builds an HTML message from the store fields, the
 * chosen reason and the user's comments, then opens an email chooser. Both the home and send items
 * finish the screen.
 */
package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.jsonmodel.StoreData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.BaseActivity;
import unnamed.ImageLoadCallback;
import com.squareup.picasso.Picasso;
import es.galrobex.android.domain.entities.Store;

public class EditStoreActivity extends BaseActivity {

    @Bind(R.id.corrientes_toolbar) Toolbar mToolbar;
    @Bind(R.id.corrientes_store_logo) public ImageView mLogo;
    @Bind(R.id.corrientes_edit_store_report_spinner) Spinner mSpinner;

    /**
     * Null until onCreate reads "store"; when it stays null the activity finishes, and otherwise
     * every view and the report are filled from it.
     */
    private StoreData store;

    /**
     * Copies eleven Store fields into a StoreData so they can travel as a Serializable extra under
     * "store"; only this copy reaches the screen.
     */
    public static Intent newIntent(Context context, Store store) {
        Intent i = new Intent(context, EditStoreActivity.class);
        i.putExtra("store", new StoreData(
                                    store.getId(),
                                    store.getTitle(),
                                    store.getLargeLogoUrl(),
                                    store.getRetailerName(),
                                    store.getPrettyDistance(),
                                    store.getStreet(),
                                    store.getZip(),
                                    store.getZipAndCity(),
                                    store.getCity(), store.getOpeningHours(),
                                    store.getTelNumber()));
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corrientes_activity_edit_store);

        ButterKnife.bind(this);

        Intent intent = getIntent();

        // Each check guards the next one; without the "store" key, store stays null and the
        // activity finishes below.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("store")) {
            store = (StoreData) intent.getSerializableExtra("store");
        }

        if(mToolbar != null) {
            mToolbar.setTitle(getString(R.string.corrientes_general_store_report));
            mToolbar.setNavigationIcon(R.drawable.ic_txt_btn_cerrar);
            // Once the toolbar is the support action bar, a tap on its navigation icon arrives as
            // android.R.id.home in onOptionsItemSelected, which finishes the screen.
            setSupportActionBar(mToolbar);
        }

        if (store != null) {

            String url = store.getLargeLogoUrl();

            try {
                // The second-to-last path segment is URL-encoded before loading
                String[] urlArray = url.split("/");
                String encodedName = urlArray[urlArray.length-2];
                // For a URL ending in /Tienda Uno/logo.png, the split yields "Tienda Uno";
                // URLEncoder gives "Tienda+Uno" and the plus becomes %20, so the path ends in
                // /Tienda%20Uno/logo.png. replace swaps every occurrence of that segment text in
                // the URL.
                url = url.replace(encodedName, URLEncoder.encode(encodedName, "UTF-8").replace("+", "%20"));

                // Picasso loads asynchronously and reports the outcome to ImageLoadCallback.
                if(mLogo != null)
                    Picasso
                            .get()
                            .load(url)
                            .into(mLogo, new ImageLoadCallback(this));

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available; the logo is simply not loaded
            }

            TextView retailerNameTextView = (TextView) findViewById(R.id.corrientes_store_name);
            retailerNameTextView.setText(store.getRetailerName());

            TextView distanceTextView = (TextView) findViewById(R.id.corrientes_store_distance);
            distanceTextView.setText(store.getPrettyDistance());

            TextView streetTextView = (TextView) findViewById(R.id.corrientes_store_street);
            streetTextView.setText(store.getStreet());

            TextView zipTextView = (TextView) findViewById(R.id.corrientes_store_zip);
            zipTextView.setText(store.getZip());

            TextView openingHoursTextView = (TextView) findViewById(R.id.corrientes_store_opening_hours);
            // The literal text "null" and an empty value both count as missing hours and show the
            // not-available string; otherwise each HTML <br/> break becomes a real newline.
            if(!store.getOpeningHours().equals("null") && !store.getOpeningHours().equals(null) && store.getOpeningHours().length() != 0) {
                String openingHours = store.getOpeningHours().replace("<br/>", "\n");
                openingHoursTextView.setText(openingHours);
            } else {
                openingHoursTextView.setText(getResources().getString(R.string.corrientes_opening_hours_na));
            }

            TextView telTextView = (TextView) findViewById(R.id.corrientes_store_tel);
            // Uses the same missing-value rules as the opening hours, falling back to the
            // tel-missing string.
            if(!store.getTelNumber().equals("null") && !store.getTelNumber().equals(null) && store.getTelNumber().length() != 0) {
                String telNumber = store.getTelNumber();
                telTextView.setText(telNumber);
            } else {
                telTextView.setText(getString(R.string.corrientes_tel_missing));
            }

            // This is the same view as mSpinner, so the option chosen here is what the send action
            // reads.
            Spinner spinner = (Spinner) findViewById(R.id.corrientes_edit_store_report_spinner);
            // The options come from corrientes_report_btn_array, with separate layouts for the
            // closed spinner and its dropdown rows.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.corrientes_report_btn_array, R.layout.corrientes_spinner_item);
            adapter.setDropDownViewResource(R.layout.corrientes_spinner_dropdown_item);

            spinner.setAdapter(adapter);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.corrientes_edit_store_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.corrientes_edit_store_report_send:

                // Without the spinner no email is prepared, but the screen still finishes below.
                if(mSpinner != null) {

                    Intent intent = new Intent(Intent.ACTION_SENDTO);

                    // ACTION_SENDTO with a bare mailto: URI targets email apps; the recipient
                    // comes from the corrientes_report_email string.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.corrientes_report_email)});
                    // With title "Norte", city "Vigo" and chosen option "Cerrada", the subject
                    // becomes "Norte Vigo - Cerrada".
                    intent.putExtra(Intent.EXTRA_SUBJECT, store.getTitle() + " " + store.getCity() + " - " + mSpinner.getSelectedItem().toString());

                    StringBuilder stringBuilder = new StringBuilder();

                    // The body is built as HTML: a bold heading per section, and the newline
                    // resource after each line and between sections.
                    stringBuilder.append("<b>" + getString(R.string.corrientes_report_retailer) + getString(R.string.corrientes_report_newline) + "</b>");
                    stringBuilder.append(getString(R.string.corrientes_report_newline));

                    stringBuilder.append(store.getRetailerName() + getString(R.string.corrientes_report_newline));

                    // Adds the store title only when it differs from the retailer name, so the
                    // same name is not listed twice.
                    if(!store.getRetailerName().equals(store.getTitle())) {
                        stringBuilder.append(store.getTitle() + getString(R.string.corrientes_report_newline));
                    }

                    stringBuilder.append(store.getStreet() + getString(R.string.corrientes_report_newline));

                    stringBuilder.append(store.getZipAndCity() + getString(R.string.corrientes_report_newline));

                    stringBuilder.append(getString(R.string.corrientes_report_newline));

                    stringBuilder.append("<b>" + getString(R.string.corrientes_report_action) + getString(R.string.corrientes_report_newline) + "</b>");
                    stringBuilder.append(mSpinner.getSelectedItem().toString() + getString(R.string.corrientes_report_newline));

                    stringBuilder.append(getString(R.string.corrientes_report_newline));

                    stringBuilder.append("<b>" + getString(R.string.corrientes_report_comments) + getString(R.string.corrientes_report_newline) + "</b>");
                    // escapeHtml turns each line break into "&#10;", which fromHtml would collapse to a space.
                    stringBuilder.append(Html.escapeHtml(((EditText) findViewById(R.id.corrientes_edit_store_report_textbody)).getText()).replace("&#10;", getString(R.string.corrientes_report_newline)) + getString(R.string.corrientes_report_newline));

                    stringBuilder.append(getString(R.string.corrientes_report_newline));

                    stringBuilder.append(getString(R.string.corrientes_report_store_list) + " " + store.getId() + getString(R.string.corrientes_report_newline));

                    stringBuilder.append(getString(R.string.corrientes_report_newline));

                    stringBuilder.append(getString(R.string.corrientes_report_signature) + getString(R.string.corrientes_report_newline));

                    // fromHtml turns the markup into styled text, which is sent as the message
                    // body.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(stringBuilder.toString()));

                    startActivity(Intent.createChooser(intent, getString(R.string.corrientes_report_send_through)));
                }

                // The screen closes once the chooser has been launched, and also when there was no
                // spinner to report from.
                finish();
                break;
        }
        // Both handled ids still fall through to super, so this returns its result rather than
        // true.
        return super.onOptionsItemSelected(item);
    }
}
