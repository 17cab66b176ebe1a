/*
 * Base for fragments with their own toolbar. When the host is HomeActivity, onViewCreated makes
 * that toolbar the action bar with an empty title. On every resume, the toolbar's logo view is
 * given the app logo drawable.
 */
package es.galrobex.android.presentation.ui.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import es.galrobex.android.lib.R
import es.galrobex.android.presentation.ui.home_screen.HomeActivity

abstract class BaseHomeActivityFragment : Fragment() {

    private fun updateToolbarLogo() {
        // The chain of safe calls makes this a no-op when the view, the toolbar or the logo view
        // is missing.
        view?.findViewById<Toolbar?>(R.id.toolbar)?.findViewById<ImageView>(R.id.toolbar_logo)?.apply {
            val resId = es.galrobex.android.R.drawable.icon_logos_galrobex
            val drawable = ContextCompat.getDrawable(
                activity?.applicationContext!!,
                resId
            )
            setImageDrawable(drawable)
        }
    }

    override fun onResume() {
        super.onResume()
        updateToolbarLogo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Under any other host, the toolbar is left as the layout defines it.
        if (activity is HomeActivity) {
            view.findViewById<Toolbar>(R.id.toolbar)?.apply {
                title = ""
                (activity as HomeActivity).setSupportActionBar(this)
            }
        }
    }
}
