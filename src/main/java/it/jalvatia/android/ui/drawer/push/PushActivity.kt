/*
 * Shows the push screen with a back arrow and places PushFragment in the container under its tag.
 */
package it.jalvatia.android.ui.drawer.push

import android.annotation.SuppressLint
import android.os.Bundle
import es.galrobex.android.R

class PushActivity : BaseDrawerActivity() {
    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push)
        setBackArrowEnabled(true)

        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment and a second one would be added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_fragment_container, PushFragment.newInstance(), PushFragment.TAG)
                .commit()
        }
    }
}
