/*
 * Puts the fragment straight into the activity's root content view, so the activity needs no
 * layout of its own.
 */
package de.zenrorix.android;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import de.zenrorix.android.fragment.SettingsFragment;
import de.zenrorix.android.lib.R;

/**
 * The settings (R.xml.preferences) on a screen of their own.
 */
public class SettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment already there, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment(R.xml.preferences)).commit();
        }
    }
}
