/*
 * Turns the answer to a BLUETOOTH_SCAN request, or a return from the app's settings, into a
 * PermissionState on a shared flow the modal collects. The Activity passed through the factory is
 * needed for the permission and rationale checks.
 */
package it.jalvatia.android.ui.mainscreen.bluetooth

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import es.galrobex.android.R
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.ui.mainscreen.bluetooth.handler.PermissionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The Bluetooth modal: the answer to the BLUETOOTH_SCAN request (refused for good leads to the
 * app's settings), and whether the user dismissed the modal or confirmed the message.
 */
class BluetoothModalViewModel(private val activity: Activity) : ViewModel() {

    /**
     * One buffer slot lets tryEmit succeed without waiting for a collector. With no collector, the
     * value is dropped, since nothing is replayed.
     */
    private val state = MutableSharedFlow<PermissionState>(extraBufferCapacity = 1)

    fun permissionState(): Flow<PermissionState> = state

    fun messageResId() = R.string.bluetooth_modal_confirm

    fun onPermissionResult(grantResults: IntArray) {
        state.tryEmit(
            when {
                // An empty array, as from a cancelled request, is not a grant. Neither is
                // [GRANTED, DENIED], because every entry must be granted.
                grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> PermissionState.GRANTED
                // This check runs only after a refusal. There, no rationale means the system will
                // no longer show the dialog, so the only way left is the settings.
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_SCAN) -> PermissionState.DONT_ASK_AGAIN
                else -> PermissionState.NOT_GRANTED
            }
        )
    }

    fun onSettingsResult() {
        // A return from the settings gives only granted or not granted, never DONT_ASK_AGAIN.
        val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        state.tryEmit(if (granted) PermissionState.GRANTED else PermissionState.NOT_GRANTED)
    }

    fun onDismissed() = appPreferences().edit().putBoolean("bluetooth_modal_dismissed", true).apply()

    fun onConfirmed() = appPreferences().edit().putBoolean("bluetooth_modal_confirmed", true).apply()
}

/**
 * modelClass is ignored, so whatever class is asked for, a BluetoothModalViewModel is returned.
 */
class BluetoothModalViewModelFactory(private val activity: Activity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = BluetoothModalViewModel(activity) as T
}
