/*
 * Shows a modal that asks the user to allow Bluetooth scanning and passes each answer to the view
 * model. Tapping allow requests the permission on Android 12 and above. The system's reply reaches
 * the view model through onRequestPermissionsResult. The permission state flow, collected from
 * onCreate, then decides the outcome. GRANTED and NOT_GRANTED close the modal, while
 * DONT_ASK_AGAIN opens the app settings. Returning from settings notifies the view model through
 * the launcher registered in onCreate.
 */
package it.jalvatia.android.ui.mainscreen.bluetooth

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.melretec.common.utils.isAndroid12OrAbove
import it.jalvatia.android.databinding.ActivityBluetoothModalBinding
import it.jalvatia.android.ui.base.activity.BaseActivity
import it.jalvatia.android.ui.mainscreen.bluetooth.handler.PermissionState
import it.jalvatia.android.utils.ext.requestAppPermissions
import it.jalvatia.android.utils.intent.openAppSettings
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class BluetoothModalActivity : BaseActivity() {
    private lateinit var binding: ActivityBluetoothModalBinding
    private val viewModel: BluetoothModalViewModel by viewModels { BluetoothModalViewModelFactory(this) }
    private lateinit var settingsResultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBluetoothModalBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // launcher is created here and not when settings are first opened.
        settingsResultLauncher = registerSettingsLauncher()
        binding.allowButton.setOnClickListener {
            requestBluetoothScanPermission(it)
        }
        binding.skipButton.setOnClickListener {
            onSkipClicked(it)
        }
        binding.confirmText.setSpannableText(getString(viewModel.messageResId()))
        binding.confirmText.setOnClickListener {
            onConfirmClicked(it)
        }
        // Collection runs in lifecycleScope, so it continues until the activity is destroyed, and
        // each emitted state goes through PermissionStateCollector to handleState.
        fetchBluetoothPermissionResponseType()
    }

    private fun registerSettingsLauncher(): ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> handleSettingsResult(result) }

    /**
     * The result code and data are ignored; the view model only learns that the user came back
     * from the settings screen.
     */
    private fun handleSettingsResult(result: ActivityResult) {
        viewModel.onSettingsResult()
    }

    private fun fetchBluetoothPermissionResponseType() {
        lifecycleScope.launch {
            viewModel.permissionState().collect(PermissionStateCollector())
        }
    }

    /**
     * BLUETOOTH_SCAN is a runtime permission only from Android 12, so on older versions the modal
     * simply closes without asking.
     */
    private fun requestBluetoothScanPermission(view: View) {
        if (isAndroid12OrAbove())
            requestAppPermissions(listOf(Manifest.permission.BLUETOOTH_SCAN), REQUEST_CODE_BLUETOOTH_PERMISSION)
        else
            finish()
    }

    private fun onSkipClicked(view: View) {
        viewModel.onDismissed()
        finish()
    }

    /**
     * Confirming also counts as a dismissal, so both view model calls run before the activity
     * closes.
     */
    private fun onConfirmClicked(view: View) {
        viewModel.onConfirmed()
        viewModel.onDismissed()
        finish()
    }

    private fun handleState(state: PermissionState) = when (state) {
        PermissionState.GRANTED, PermissionState.NOT_GRANTED -> finish()
        PermissionState.DONT_ASK_AGAIN -> openAppSettings(this, settingsResultLauncher)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are left to the base class handling above.
        if (requestCode == REQUEST_CODE_BLUETOOTH_PERMISSION) {
            viewModel.onPermissionResult(grantResults)
        }
    }

    private inner class PermissionStateCollector : FlowCollector<PermissionState> {
        override suspend fun emit(value: PermissionState) {
            handleState(value)
        }
    }

    private companion object {
        /**
         * Matches this activity's own permission request when onRequestPermissionsResult is
         * called.
         */
        private const val REQUEST_CODE_BLUETOOTH_PERMISSION = 53
    }
}
