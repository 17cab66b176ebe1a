package it.jalvatia.dataaccess.entity.gdpr.permission

import com.melmerio.sdk.Engage
import it.jalvatia.android.DCApplication
import it.jalvatia.android.utils.gdpr.GdprPermissionType

/** Where the privacy choices are kept: the Engage SDK's privacy settings. */
class GdprPermissionEntity(private val app: DCApplication) {
    fun isGranted(type: GdprPermissionType): Boolean = when (type) {
        GdprPermissionType.PROFILING -> Engage.isUserOptedIn(app)
    }
}

class GdprPermissionEntityFactory {
    fun create() = GdprPermissionEntity(DCApplication.getInstance())
}
