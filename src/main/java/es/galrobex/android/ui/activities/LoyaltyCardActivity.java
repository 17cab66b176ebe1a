/*
 * Shows one loyalty card, taken from the launching intent, with its logo, number, name and
 * barcode, at full window brightness. An optional "message" extra appears as a snackbar. The logo
 * comes from an image URL. A short numeric value instead picks a colour with the card's first
 * letter, and a missing value gets a random colour that is saved back to the provider. From the
 * menu the user can edit the card, which hands over to the edit screen, or delete it. A delete
 * shows an undoable snackbar and is reported as an event when the screen pauses.
 */
package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LoyaltyCardUtil;
import com.squareup.picasso.Picasso;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import java.util.Arrays;


import unnamed.BaseActivity;
import unnamed.SnackbarActionListener;
import unnamed.SnackbarCallback;
import unnamed.CodeLayoutListener;

public class LoyaltyCardActivity extends BaseActivity {

  @Bind(R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.card_logo) ImageView mLogo;
  @Bind(R.id.card_name_first_char) TextView mNameFirstChar;
  @Bind(R.id.card_barcode) public ImageView mCode;
  @Bind(R.id.card_number) TextView mCodeId;
  @Bind(R.id.card_name) TextView mName;
  /**
   * Read from the "card" extra in onCreate; onCreate dereferences it throughout.
   */
  private LoyaltyCard card;
  /**
   * Flags shared with the listeners through the static accessors below; cardDeleted decides
   * whether onPause reports a deletion.
   */
  private boolean cardSaved = false;
  private boolean cardDeleted = false;
  //------------------------------------------------------------------------------------------------
  // CONSTRUCTOR METHODS
  //------------------------------------------------------------------------------------------------
  public static Intent createIntent(Context context, LoyaltyCard card) {
    Intent intent = new Intent(context, LoyaltyCardActivity.class);
    intent.putExtra("card", card);

    return intent;
  }

  /**
   * Same as createIntent, plus a "message" extra that onCreate shows in a snackbar.
   */
  public static Intent createIntentWithMessage(Context context, LoyaltyCard card, String message) {
    Intent intent = new Intent(context, LoyaltyCardActivity.class);
    intent.putExtra("card", card);
    intent.putExtra("message", message);

    return intent;
  }
  //------------------------------------------------------------------------------------------------
  // OVERRIDE METHOD
  //------------------------------------------------------------------------------------------------
  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card_detail);
    ButterKnife.bind(this);

    // Get data passed from caller
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      card = (LoyaltyCard) extras.get("card");
      String message = extras.getString("message");
      // The snackbar is anchored on the toolbar, which ButterKnife bound just before this point.
      if (message != null) {
        Snackbar snackbar = Snackbar.make(mToolbar, message, Snackbar.LENGTH_LONG);
        snackbar.show();
      }
    }
    // Setup actionbar
    mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
    mToolbar.setTitle(card.getName());
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getDelegate().getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // Load card logo
    String cardImageUrl = card.getImageUrl();
    // Values longer than one character are treated as image URLs and loaded by Picasso. A
    // one-character value such as "3" is parsed to colour index 3 for showLogo.
    if (cardImageUrl != null) {
      if (cardImageUrl.length() > 1) {
        Picasso.get().load(cardImageUrl).into(mLogo, null);
      } else {
        showLogo(Integer.parseInt(cardImageUrl));
      }
    } else {
      // With no image value a random colour index is chosen, stored on the card as text and
      // persisted, so later openings show the same colour.
      int colourID = LoyaltyCardUtil.getRandom();
      showLogo(colourID);

      card.setImageUrl(Integer.toString(colourID));

      new LoyaltyCardProvider(this).updateLoyaltyCard(card);
    }

    // Show card code
    mCodeId.setText(card.getCode());

    // Show card name
    mName.setText(card.getName());

    // Listen for the layout of the code view
    mCode.getViewTreeObserver().addOnGlobalLayoutListener(new CodeLayoutListener(this));

    // Set full screen brightness
    WindowManager.LayoutParams fLp = this.getWindow().getAttributes();
    // 1.0 is the maximum of the window's brightness range; it applies only while this window is
    // shown.
    fLp.screenBrightness = 1.0F;
    this.getWindow().setAttributes(fLp);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_loyalty_card, menu);
    // Before Lollipop the edit icon is tinted by hand with DrawableCompat, because menu icon
    // tinting from the theme is not applied there.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.action_edit).getIcon());
      DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.white_primary));
      menu.findItem(R.id.action_edit).setIcon(drawable);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.action_edit:
        Intent intent = LoyaltyCardEditActivity.createIntentWithCard(this, card);
        startActivity(intent);
        // Finishing hands the card to the edit screen and removes this detail screen from the back
        // stack.
        finish();
        break;

      case R.id.action_delete:
        // The provider skips the delete when its database is not open and ignores any failure;
        // the card is still marked deleted.
        new LoyaltyCardProvider(this).deleteLoyaltyCard(this, card);
        // Set after the delete call; only resetCardDeleted clears it, so until then each pause
        // sends the deletion event again.
        cardDeleted = true;
        Snackbar snackbar = Snackbar.make(mToolbar, R.string.card_deleted_message, Snackbar.LENGTH_SHORT);
        snackbar.setAction(R.string.undo, new SnackbarActionListener(this));
        SnackbarCallback callback = new SnackbarCallback(this);
        snackbar.addCallback(callback);
        snackbar.show();
        break;
    }

    // Both handled items still fall through to the superclass, which processes the item as well.
    return super.onOptionsItemSelected(item);
  }

  @Override public final boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override protected void onPause() {
    super.onPause();
    // The event carries the device MAC address from ConfigurationUtil, the retailer id and the
    // card name.
    if (cardDeleted) {
      Event.sendInternal(this, "card_deleted", "loyalty_cards",
          Arrays.asList(new String[] {
              ConfigurationUtil.getMacAddress(this), card.getRetailerId(), card.getName()
          }));
    }
  }
  //------------------------------------------------------------------------------------------------
  // LOYALTYCARD METHOD
  //------------------------------------------------------------------------------------------------
  public static LoyaltyCard getCard(LoyaltyCardActivity activity) {
    return activity.card;
  }

  public static boolean setCardSaved(LoyaltyCardActivity activity, boolean save) {
    return activity.cardSaved = save;
  }

  public static boolean resetCardDeleted(LoyaltyCardActivity activity) {
    return activity.cardDeleted = false;
  }

  public static boolean isCardSaved(LoyaltyCardActivity activity) {
    return activity.cardSaved;
  }
  //------------------------------------------------------------------------------------------------
  // PRIVATE METHOD
  //------------------------------------------------------------------------------------------------
  private void showLogo(int colourID) {
    int colour = LoyaltyCardUtil.getRandomColor(colourID);
    // Takes the first character of the name, so an empty name would throw here.
    String name = card.getName().substring(0, 1);
    mNameFirstChar.setText(name);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      mLogo.setBackground(ContextCompat.getDrawable(this, colour));
    } else {
      //noinspection deprecation
      mLogo.setBackgroundDrawable(ContextCompat.getDrawable(this, colour));
    }
  }
}
