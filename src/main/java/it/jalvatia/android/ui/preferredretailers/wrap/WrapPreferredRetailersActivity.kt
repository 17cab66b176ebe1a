/*
 * Shows a PreferredRetailersFragment for a source read from the launch intent. onCreate sets the
 * layout, enables the home button, reads the source extra and then puts a new fragment into the
 * container.
 */
package it.jalvatia.android.ui.preferredretailers.wrap

import android.os.Build
import android.os.Bundle
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersFragment
import es.galrobex.android.R

class WrapPreferredRetailersActivity : BaseWrapActivity() {

    /**
     * Holds the default until onCreate reads the intent, and is passed to the fragment.
     */
    private var source: ExitMethod = SessionIdentifiers.defaultExitMethod

    /**
     * replace drops whatever fragment the container already holds.
     */
    private fun replaceFragment(fragment: PreferredRetailersFragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_preferred_retailers, fragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrap_preferred_retailers)
        setHomeButtonEnabled(true)
        // From Android 13 (TIRAMISU) the typed overload is used. A missing or non-ExitMethod extra
        // falls back to the default through the safe cast.
        source = (if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra("WrapPreferredRetailersActivity.EXTRA_SOURCE", ExitMethod::class.java)
        else intent.getSerializableExtra("WrapPreferredRetailersActivity.EXTRA_SOURCE")
                ) as? ExitMethod ?: SessionIdentifiers.defaultExitMethod

        // Runs on every onCreate, including recreation, so a new fragment instance is always
        // installed.
        replaceFragment(PreferredRetailersFragment.newInstance(source, false))
    }

    companion object
}
