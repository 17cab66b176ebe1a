/*
 * Hosts the settings screen. It offers its own launch intent, sets the toolbar up as the action
 * bar with a close icon, and places a SettingsFragment in the content container. Up navigation is
 * routed to onBackPressed, so the close icon acts like the back button.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.base.BaseModalActivity;
import es.galrobex.android.presentation.ui.fragments.SettingsFragment;

public class SettingsActivity extends BaseModalActivity {

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    public static Intent buildIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, and it must come before initToolbar, which uses mToolbar
        // without a null check.
        ButterKnife.bind(this);
        initToolbar();
        initContent();
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ico_toolbar_back);
        this.setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.menu_item_config);
            // Replaces the back arrow given to the toolbar above with the close icon on the up
            // button.
            supportActionBar.setHomeAsUpIndicator(R.drawable.ico_close_white);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
        }
    }

    private void initContent() {
        // Runs on every onCreate, recreation included, each time replacing the container's content
        // with a new SettingsFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
