package it.jalvatia.android.utils.gdpr

import it.jalvatia.dataaccess.entity.gdpr.permission.GdprPermissionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

enum class GdprPermissionType { PROFILING }

data class GdprPermission(val isGranted: Boolean)

data class GdprPermissionsStatus(val permissions: Map<GdprPermissionType, GdprPermission>)

/** The user's privacy choices (as the first steps stored them), read each time they are asked for. */
class GdprPermissionRepository(private val entity: GdprPermissionEntity) {
    fun getPermissionsStatus(): Flow<GdprPermissionsStatus> = flow {
        emit(GdprPermissionsStatus(GdprPermissionType.values().associateWith { GdprPermission(entity.isGranted(it)) }))
    }
}
