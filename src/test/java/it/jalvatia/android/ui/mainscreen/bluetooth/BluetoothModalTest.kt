/*
 * Checks the Bluetooth modal: its allow button requests only BLUETOOTH_SCAN, and a grant makes it
 * finish. Robolectric only records the request, so the test grants the permission on the shadow
 * application and then calls onRequestPermissionsResult itself with the recorded request code.
 */
package it.jalvatia.android.ui.mainscreen.bluetooth

import android.Manifest
import android.content.Intent
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothModalTest : JalvatiaTest() {

    @Test
    fun allowingAsksForTheScanPermissionAndAGrantCloses() {
        val app = RuntimeEnvironment.getApplication()
        val modal = Hosting.launch(Intent(app, BluetoothModalActivity::class.java)).get()
        modal.window.decorView.click(R.id.allow_button)
        val request = shadowOf(modal).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN), request.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        // The 0 in the results array is PackageManager.PERMISSION_GRANTED, one entry for the
        // single requested permission.
        modal.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        // Lets the work that follows the result run before checking that the modal is finishing.
        Hosting.settle()
        assertTrue(modal.isFinishing)
    }
}
