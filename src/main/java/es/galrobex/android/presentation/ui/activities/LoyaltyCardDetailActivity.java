/*
 * Shows one loyalty card with its name, code text, a barcode image and either a remote logo or a
 * colored circle behind the name's first letter, and raises the window brightness. onCreate binds
 * the views first. manageExtras must then run before initToolbar and initViews, because both read
 * mLoyaltyCard. The card's imageUrl holds either an image address or a color seed. A missing value
 * gets a random seed that is written back to the database. The menu either hands the card to
 * LoyaltyCardEditActivity and closes this screen, or deletes the card after confirmation.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.data.tasks.GenerateBarcodeTask;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.ui.base.BaseActivity;
import es.galrobex.android.presentation.ui.custom.CircleDrawable;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LoyaltyCardUtil;

import java.util.ArrayList;

public class LoyaltyCardDetailActivity extends BaseActivity {

    /**
     * Keys shared by both buildIntent overloads and manageExtras: the card goes under EXTRA_CARD
     * and an optional Snackbar text under EXTRA_MESSAGE.
     */
    public static final String EXTRA_CARD = "card";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Window screenBrightness runs from 0 to 1, so 1 asks for full brightness while this window is
     * shown.
     */
    private static final float MAX_BRIGHTNESS_VALUE = 1F;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.logo)
    public ImageView mLogo;

    @BindView(R.id.first_char)
    public TextView mNameFirstChar;

    @BindView(R.id.code)
    public ImageView mCode;

    @BindView(R.id.code_id)
    public TextView mCodeId;

    @BindView(R.id.name)
    public TextView mName;

    /**
     * Set only from the intent in manageExtras; the other methods use it without a null check.
     */
    private LoyaltyCard mLoyaltyCard;

    public static LoyaltyCard getLoyaltyCard(LoyaltyCardDetailActivity activity) {
        return activity.mLoyaltyCard;
    }

    public static Intent buildIntent(@NonNull Context context, LoyaltyCard loyaltyCard) {

        Intent startIntent = new Intent(context, LoyaltyCardDetailActivity.class);

        startIntent.putExtra(EXTRA_CARD, loyaltyCard);

        return startIntent;
    }

    // Static Intent to manage an information message from other activities
    public static Intent buildIntent(@NonNull Context context, LoyaltyCard loyaltyCard, String message) {
        Intent startIntent = new Intent(context, LoyaltyCardDetailActivity.class);

        startIntent.putExtra(EXTRA_CARD, loyaltyCard);
        startIntent.putExtra(EXTRA_MESSAGE, message);

        return startIntent;
    }

    /**
     * The seed picks a color resource through LoyaltyCardUtil.getRandomColor, and
     * ContextCompat.getColor turns it into a color value for a CircleDrawable drawn behind the
     * name's first letter; substring(0, 1) needs a name of at least one character.
     */
    private void drawCustomBackground(int seed) {

        int fill_color = LoyaltyCardUtil.getRandomColor(seed);

        String brand_name = mLoyaltyCard.getName();

        String brand_first_char = brand_name.substring(0, 1).toUpperCase();
        mNameFirstChar.setText(brand_first_char);
        fill_color = ContextCompat.getColor(this, fill_color);

        // Measure the letter to size the circle behind it
        mNameFirstChar.measure(0, 0);
        // measure(0, 0) passes unspecified specs, so this is the letter's natural height, known
        // before layout, and it sizes the circle.
        int first_letter_size = mNameFirstChar.getMeasuredHeight();

        mLogo.setBackground(new CircleDrawable(fill_color, first_letter_size));
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ico_toolbar_back);
        mToolbar.setTitle(mLoyaltyCard.getName());
        setSupportActionBar(mToolbar);

        ActionBar appBar = getSupportActionBar();

        if (appBar != null) appBar.setDisplayHomeAsUpEnabled(true); // Display the arrow back button
    }

    private void initViews() {

        // If there is an image the card has a logo, otherwise just colored background
        String url_endpoint = mLoyaltyCard.getImageUrl();

        if ((url_endpoint != null)) {

            // Longer values are URLs, a single character is a color seed
            if (url_endpoint.length() > 1) {
                Picasso.get().load(url_endpoint).into(mLogo);
            } else
                drawCustomBackground(Integer.parseInt(url_endpoint));

        } else {
            // No value stored yet: draw with a fresh seed and persist it so the same color comes
            // back next time.
            int seed = LoyaltyCardUtil.getRandom();

            drawCustomBackground(seed);
            saveLoyaltyCardBackground(seed);
        }

        mCodeId.setText(mLoyaltyCard.getCode());
        mName.setText(mLoyaltyCard.getName());

        // The barcode task starts after the first layout pass, when mCode has been measured; the
        // listener removes itself first so later layouts don't start another task.
        mCode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mCode.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                GenerateBarcodeTask task = new GenerateBarcodeTask(getLoyaltyCard(LoyaltyCardDetailActivity.this).getCode(), getLoyaltyCard(LoyaltyCardDetailActivity.this).getCodeFormat(), mCode);
                task.execute();

            }
        });
    }

    /**
     * The Snackbar is anchored to mToolbar, so this must run after ButterKnife.bind; with no
     * extras mLoyaltyCard stays null.
     */
    private void manageExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            mLoyaltyCard = (LoyaltyCard) bundle.get(EXTRA_CARD);

            String redirect_message = bundle.getString(EXTRA_MESSAGE);
            if (redirect_message != null) {
                Snackbar.make(mToolbar, redirect_message, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void raiseBrightness() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = MAX_BRIGHTNESS_VALUE;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * For a seed of 7 the stored value is "7"; on the next open initViews sees length 1 and parses
     * it back to 7, giving the same color.
     */
    private void saveLoyaltyCardBackground(int seed) {
        mLoyaltyCard.setImageUrl(Integer.toString(seed));

        new LoyaltyCardProvider(this).updateLoyaltyCard(mLoyaltyCard);
    }

    /**
     * On yes the card is deleted, then a card_deleted event is sent with the MAC address, retailer
     * id and name in that order, read from the in-memory card, and the screen goes back.
     */
    private void showDeleteDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.remove_card_title)
                .setMessage(R.string.remove_card_question)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new LoyaltyCardProvider(LoyaltyCardDetailActivity.this).deleteLoyaltyCard(LoyaltyCardDetailActivity.this, getLoyaltyCard(LoyaltyCardDetailActivity.this));


                        ArrayList<String> properties = new ArrayList<>();
                        properties.add(ConfigurationUtil.getMacAddress(LoyaltyCardDetailActivity.this));
                        properties.add(getLoyaltyCard(LoyaltyCardDetailActivity.this).getRetailerId());
                        properties.add(getLoyaltyCard(LoyaltyCardDetailActivity.this).getName());

                        Event.sendInternal(LoyaltyCardDetailActivity.this, "card_deleted", "loyalty_cards", properties);

                        onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        alertDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyaltycard);
        ButterKnife.bind(LoyaltyCardDetailActivity.this);

        manageExtras();
        initToolbar();
        initViews();
        raiseBrightness();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.loyaltycard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Edit finishes this screen; after a save the edit activity opens a new detail screen
        // itself. Delete only shows the dialog, which does the work.
        switch (item.getItemId()) {
            case R.id.edit:
                Intent loyaltyCardEditActivity = LoyaltyCardEditActivity.buildIntent(this, mLoyaltyCard);
                startActivity(loyaltyCardEditActivity);
                finish();
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
