package it.jalvatia.android.ui.drawer.push

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import es.galrobex.android.R

/** Base of the screens the drawer opens: the layout's toolbar as the action bar, back closes. */
abstract class BaseDrawerActivity : AppCompatActivity() {

    fun setBackArrowEnabled(enabled: Boolean) {
        findViewById<Toolbar>(R.id.toolbar)?.let { if (supportActionBar == null) setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
