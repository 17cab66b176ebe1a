/*
 * Form screen that creates or edits a loyalty card. onCreate reads an optional serialized card
 * from the intent extra "card", switches to update mode when that card has an id, and then
 * pre-fills the code and name. The save menu item validates both fields, writes the card through
 * LoyaltyCardProvider (insert in create mode, update in update mode) and opens LoyaltyCardActivity
 * for it. The scan icon starts the code reader with request code 93, and onActivityResult copies
 * back the scanned code and barcode format. Input errors are cleared when a field is tapped and,
 * when a card was passed in, as soon as its text becomes non-empty.
 */
package es.galrobex.android.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.utils.BarcodeUtil;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LoyaltyCardUtil;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import java.util.Arrays;

import unnamed.EditMode;

public class LoyaltyCardEditActivity extends AppCompatActivity {

  @Bind(R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.id) public TextInputEditText mCodeId;
  @Bind(R.id.id_layout) public TextInputLayout mCodeInputLayout;
  @Bind(R.id.name) public TextInputEditText mName;
  @Bind(R.id.name_layout) public TextInputLayout mNameInputLayout;
  @Bind(R.id.scan_icon) View mScanIcon;
  /**
   * Card being edited. It is null when the activity was opened with createIntent and nothing has
   * been scanned or saved yet.
   */
  private LoyaltyCard card;
  /**
   * Starts as CREATE and becomes UPDATE only in onCreate, when the passed card has a non-null id;
   * nothing else changes it.
   */
  private int editMode = EditMode.CREATE;

  /**
   * Opens the form empty, in create mode.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, LoyaltyCardEditActivity.class);
  }

  /**
   * A card whose id is null still opens in create mode with empty fields, but its other values,
   * such as code format or image URL, are kept and saved with it.
   */
  public static Intent createIntentWithCard(Context context, LoyaltyCard card) {
    Intent intent = new Intent(context, LoyaltyCardEditActivity.class);
    intent.putExtra("card", card);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_loyalty_card_edit);
    // Binding must follow setContentView so that the views exist to be found.
    ButterKnife.bind(this);
    mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
    // The add title is the default; it is replaced with the edit title below in update mode.
    mToolbar.setTitle(R.string.add_loyalty_card_title);
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getDelegate().getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("card")) {
      card = (LoyaltyCard) getIntent().getExtras().get("card");
      //if the card already has an id, it is edition mode
      if (card != null && card.getId() != null) {
        editMode = EditMode.UPDATE;
      }
    }
    // Without camera permission the scan icon is hidden (INVISIBLE keeps its layout space); the
    // permission is not requested here.
    if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      mScanIcon.setVisibility(View.INVISIBLE);
    }
    // card is non-null here, because UPDATE is only set after a non-null check.
    if (editMode == EditMode.UPDATE) {
      mToolbar.setTitle(R.string.edit_loyalty_card_title);
      mCodeId.setText(card.getCode());
      mName.setText(card.getName());
    }
    // The delayed keyboard and the error-clearing text watchers are set up only when a card came
    // with the intent, even in create mode.
    if (card != null) {
      //after a short time show the keyboard
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          InputMethodManager imm =
              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(mCodeId, 0);
        }
      }, 400);
      mName.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          // This only clears the error; an emptied field gets its error back on the next save
          // attempt.
          if (!TextUtils.isEmpty(s.toString())) {
            mNameInputLayout.setError(null);
          }
        }
      });
      mCodeId.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          if (!TextUtils.isEmpty(s.toString())) {
            mCodeInputLayout.setError(null);
          }
        }
      });
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.save, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.save) {
      // Both fields are checked before deciding, so both errors can show at once. For example, an
      // empty code with a filled name shows only the code error and nothing is saved.
      boolean idError = TextUtils.isEmpty(mCodeId.getText().toString());
      boolean nameError = TextUtils.isEmpty(mName.getText().toString());
      if (idError) {
        mCodeInputLayout.setError(getString(R.string.id_empty_error));
      }
      if (nameError) {
        mNameInputLayout.setError(getString(R.string.name_empty_error));
      }
      boolean error = idError || nameError;
      if (!error) {
        // A null card means the form was opened empty; a card from the intent or from a scan is
        // reused, keeping fields such as its code format.
        if (card == null) {
          card = new LoyaltyCard();
        }
        card.setCode(mCodeId.getText().toString());
        card.setName(mName.getText().toString());
        LoyaltyCardProvider repository = new LoyaltyCardProvider(this);
        if (editMode == EditMode.CREATE) {
          // Only a new card without an image URL gets one: a colour id (0 to 3) from
          // LoyaltyCardUtil.getRandom() as decimal text, e.g. "2".
          if (card.getImageUrl() == null) {
            card.setImageUrl(Integer.toString(LoyaltyCardUtil.getRandom()));

          }
          // The id returned by saveLoyaltyCard is copied onto the card only after the event is
          // sent, but before the card is handed to LoyaltyCardActivity.
          long id = repository.saveLoyaltyCard(this, card);
          // The event payload is a three-item list in fixed order: the MAC address from
          // ConfigurationUtil, the retailer id and the card name.
          String[] splitd = new String[3];
          splitd[0] = ConfigurationUtil.getMacAddress(this);
          splitd[1] = card.getRetailerId();
          splitd[2] = card.getName();
          Event.sendInternal(getApplicationContext(),
              "card_created", "loyalty_cards", Arrays.asList(splitd));
          card.setId(id);
        } else if (editMode == EditMode.UPDATE) {
          repository.updateLoyaltyCard(card);
        }
        // The form finishes after opening the card screen, so Back does not return to it.
        startActivity(LoyaltyCardActivity.createIntent(this, card));
        finish();
      }
    }
    // Reached for every item, including after a successful save.
    return super.onOptionsItemSelected(item);
  }

  /**
   * The Up arrow behaves like Back; returning true marks it handled.
   */
  @Override public final boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @OnClick({ R.id.id_layout, R.id.id }) public void onCodeClick() {
    mCodeInputLayout.setError(null);
  }

  @OnClick({ R.id.name_layout, R.id.name }) public void onNameClick() {
    mNameInputLayout.setError(null);
  }

  @OnClick(R.id.scan_icon) public void onScanClick() {
    // 93 is the request code matched in onActivityResult.
    startActivityForResult(CodeReaderActivity.newManualIntent(this), 93);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the request code and a non-null data intent are checked; the result code is not
    // consulted.
    if (requestCode == 93 && data != null) {
      int type = data.getIntExtra("code_format", 0);
      // 0 means no format came back. A nonzero format is set on the card held so far, or on a new
      // one when none is held.
      if (type != 0) {
        if (card == null) {
          card = new LoyaltyCard();
        }
        // BarcodeUtil.getBarcodeFormat maps the returned integer to the card's format.
        card.setCodeFormat(BarcodeUtil.getBarcodeFormat(type));
      }
      String scanResult = data.getStringExtra("code");
      // A result without a code leaves the field text unchanged.
      if (scanResult != null) {
        mCodeId.setText(scanResult);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
