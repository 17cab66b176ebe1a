/*
 * Lets the user create or edit a loyalty card's name and code, with an optional barcode scan that
 * fills the code. manageExtras picks the mode: a passed card with a non-null id means EDIT,
 * anything else CREATE. In CREATE mode a card may still come from the extras or be made when a
 * scan returns a format. Saving checks both fields, copies them into the card, inserts or updates
 * it through LoyaltyCardProvider, then opens the detail screen and finishes. Leaving by back or
 * the toolbar arrow in CREATE mode with a named card logs a card_suggest event.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.navigation.Navigator;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.utils.BarcodeUtil;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LoyaltyCardUtil;
import es.galrobex.android.presentation.utils.PermissionUtil;

import java.util.ArrayList;

public class LoyaltyCardEditActivity extends BaseActivity {

    public static final String EXTRA_CARD = "card";

    /**
     * Ties the CodeReaderActivity result to onActivityResult, which reads it through EXTRA_CODE
     * and EXTRA_CODE_FORMAT.
     */
    public static final int REQUEST_CODE = 93;
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_CODE_FORMAT = "code_format";

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.icon_scan)
    public View mScanIcon;

    @BindView(R.id.code_inputlayout)
    public TextInputLayout mCodeInputLayout;
    @BindView(R.id.code_id)
    public TextInputEditText mCodeId;

    @BindView(R.id.name_inputlayout)
    public TextInputLayout mNameInputLayout;
    @BindView(R.id.name)
    public TextInputEditText mName;

    private LoyaltyCard mLoyaltyCard;
    /**
     * Starts as CREATE and switches to EDIT only in manageExtras.
     */
    private Type mType = Type.CREATE;

    public enum Type {
        CREATE,
        EDIT
    }

    public static LoyaltyCard getLoyaltyCard(LoyaltyCardEditActivity activity) {
        return activity.mLoyaltyCard;
    }

    public static Intent buildIntent(@NonNull Context context) {
        return new Intent(context, LoyaltyCardEditActivity.class);
    }

    public static Intent buildIntent(@NonNull Context context, LoyaltyCard loyaltyCard) {
        Intent startIntent = new Intent(context, LoyaltyCardEditActivity.class);

        startIntent.putExtra(EXTRA_CARD, loyaltyCard);

        return startIntent;
    }

    /**
     * Sets the create title; initViews runs afterwards and swaps in the edit title in EDIT mode.
     */
    private void initToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ico_toolbar_back);
        mToolbar.setTitle(R.string.cards_create_title);

        setSupportActionBar(mToolbar);

        final ActionBar appBar = getSupportActionBar();

        if (appBar != null) appBar.setDisplayHomeAsUpEnabled(true); // Display the arrow back button
    }

    private void initViews() {

        manageExtras();

        // INVISIBLE hides the scan icon but keeps its space in the layout.
        if (!PermissionUtil.isCameraPermissionGranted(getApplicationContext())) mScanIcon.setVisibility(View.INVISIBLE);

        if (mType == Type.EDIT) mToolbar.setTitle(R.string.cards_edit_title);

        // Insert the card data on the form
        if (mLoyaltyCard != null) {

            // Fill the form after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 400 ms later on the thread that built the Handler, reading the card at
                    // that moment.
                    mName.setText(getLoyaltyCard(LoyaltyCardEditActivity.this).getName());
                    mCodeId.setText(getLoyaltyCard(LoyaltyCardEditActivity.this).getCode());
                }
            }, 400);

            // The watchers clear a field's error as soon as its text changes. They are added only
            // when a card was passed in, so on an empty form the click handlers below clear
            // errors.
            mName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    mNameInputLayout.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            mCodeId.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    mCodeInputLayout.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

    }

    @OnClick({R.id.code_inputlayout, R.id.code_id})
    public void onCodeClick() {
        mCodeInputLayout.setError(null);
    }

    @OnClick({R.id.name_inputlayout, R.id.name})
    public void onNameClick() {
        mNameInputLayout.setError(null);
    }

    private void manageExtras() {

        Bundle bundle = getIntent().getExtras();

        // Both the bundle and the key must be present; a card whose id is null keeps CREATE mode
        // and is saved as a new card.
        if ((bundle != null) && (bundle.containsKey(EXTRA_CARD))) {
            mLoyaltyCard = (LoyaltyCard) bundle.get(EXTRA_CARD);

            if ((mLoyaltyCard != null) && (mLoyaltyCard.getId() != null))
                mType = Type.EDIT;
        }
    }

    /**
     * Sends the retailer id to Appboy; it runs only on back or up, since saving calls finish
     * directly, and it does not close the screen itself.
     */
    private void onBack() {

        // Log a suggestion event for new cards that have a name
        if ((mType == Type.CREATE) && (mLoyaltyCard != null) && (mLoyaltyCard.getName() != null)) {
            AppboyProperties properties = new AppboyProperties();
            properties.addProperty("retailer_id", mLoyaltyCard.getRetailerId());
            Appboy.getInstance(LoyaltyCardEditActivity.this).logCustomEvent("card_suggest", properties);
        }
    }

    /**
     * Checks both fields before returning so both errors can show at once: code "123" with an
     * empty name returns true and sets only the name error.
     */
    private boolean areFieldsEmpty() {

        boolean empty = false;

        boolean is_cod_empty = TextUtils.isEmpty(mCodeId.getText().toString());
        boolean is_name_empty = TextUtils.isEmpty(mName.getText().toString());

        if (is_cod_empty) {
            empty = true;
            mCodeInputLayout.setError(getString(R.string.card_manual_missing_number));
        }

        if (is_name_empty) {
            empty = true;
            mNameInputLayout.setError(getString(R.string.card_manual_missing_name));
        }

        return empty;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result counts when it answers REQUEST_CODE and carries data, whatever its result code.
        if (requestCode == REQUEST_CODE && data != null) {

            // 0 means no format was sent. A nonzero format is set on the card being edited, or
            // on a fresh card when there is none yet.
            int code_format = data.getIntExtra(EXTRA_CODE_FORMAT, 0);

            if (code_format != 0) {
                if (mLoyaltyCard == null) mLoyaltyCard = new LoyaltyCard();
                mLoyaltyCard.setCodeFormat(BarcodeUtil.getBarcodeFormat(code_format));
            }

            String code = data.getStringExtra(EXTRA_CODE);
            // A scanned code goes into the field, not the card, and reaches the card only on save.
            if (code != null) {
                mCodeId.setText(code);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar arrow through onBackPressed so it logs the same event.
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyaltycard_edit);
        ButterKnife.bind(LoyaltyCardEditActivity.this);

        initToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.loyaltycard_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.save) {
            // Nothing is saved while either field is empty; the errors stay shown instead.
            if (!areFieldsEmpty()) { // Check if fields are filled or not

                if (mLoyaltyCard == null) {
                    mLoyaltyCard = new LoyaltyCard();
                }

                mLoyaltyCard.setCode(mCodeId.getText().toString());
                mLoyaltyCard.setName(mName.getText().toString());

                LoyaltyCardProvider provider = new LoyaltyCardProvider(this);

                switch (mType) {
                    case CREATE:

                        // A new card without an image gets a random seed stored as text, the value
                        // the detail screen turns into a background color.
                        if (mLoyaltyCard.getImageUrl() == null)
                            mLoyaltyCard.setImageUrl(Integer.toString(LoyaltyCardUtil.getRandom()));


                        long savedId = provider.saveLoyaltyCard(LoyaltyCardEditActivity.this, mLoyaltyCard);

                        // Properties are the MAC address, retailer id and name, in the same order
                        // as the detail screen's delete event.
                        ArrayList<String> properties = new ArrayList<>();
                        properties.add(ConfigurationUtil.getMacAddress(LoyaltyCardEditActivity.this));
                        properties.add(mLoyaltyCard.getRetailerId());
                        properties.add(mLoyaltyCard.getName());

                        // Keep the id of the saved card
                        mLoyaltyCard.setId(savedId);

                        Event.sendInternal(getApplicationContext(), "card_created", "loyalty_cards", properties);

                        break;
                    case EDIT:
                        provider.updateLoyaltyCard(mLoyaltyCard);
                        break;
                }

                // In CREATE mode the card now carries its new id, so editing it from the detail
                // screen opens in EDIT mode; finishing keeps this form off the back stack.
                Navigator.openLoyaltyCardDetailScreen(LoyaltyCardEditActivity.this, mLoyaltyCard, null);
                finish();

            }
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.icon_scan)
    public void onScanClick() {
        // Starts CodeReaderActivity with true and waits for its answer under REQUEST_CODE.
        Intent intent = CodeReaderActivity.buildIntent(this, true);
        startActivityForResult(intent, REQUEST_CODE);
    }

}
