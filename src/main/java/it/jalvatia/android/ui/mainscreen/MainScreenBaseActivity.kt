package it.jalvatia.android.ui.mainscreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.melretec.location.data.model.UserLocation
import es.galrobex.android.R
import it.jalvatia.android.DCApplication

/**
 * Base of the main screen. It does what Hilt's generated base would: before the screen's own
 * onCreate goes on, DCApplication fills the @Inject fields, and `by viewModels()` gets the
 * application's view model factory. Then the saved state or the intent is handed to onRestoreState.
 */
abstract class MainScreenBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        DCApplication.getInstance().inject(this as MainActivity)
        super.onCreate(savedInstanceState)
        onRestoreState(savedInstanceState)
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = DCApplication.getInstance().viewModelFactory

    open fun onRestoreState(savedInstanceState: Bundle?) {}

    open fun setupToolbarAndActionBar() {}

    open fun shouldShowBackButton() = false

    open fun onPositionUpdated(position: UserLocation) {}

    open fun onLocationChanged() {}

    /** The location settings changed the user's place: it is shown at once. */
    fun onSettingsChanged() {
        DCApplication.getInstance().locationHandler.getCurrentLocation()?.let { onPositionUpdated(it) }
    }

    fun findToolbar(): Toolbar? = findViewById(R.id.toolbar)

    fun getActivityToolbar(): Toolbar? = findToolbar()

    /** Makes the toolbar the action bar, with or without its home button. */
    fun enableHomeButton(enabled: Boolean) {
        findToolbar()?.let { if (supportActionBar == null) setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled && shouldShowBackButton())
    }
}
