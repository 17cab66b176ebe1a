package it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.usecase

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import it.jalvatia.android.retailer.RetailersRepository
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.model.RetailerUiModel
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.repository.AskPermissionRepository
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.repository.RetailerLogoProvider

/**
 * The system asks for the notification permission from Android 13 while it is not granted and the
 * user has not answered yet; with notifications off after an answer, the app's own dialog shows.
 */
class AskPermissionNotificationUseCase(private val context: Context, private val repository: AskPermissionRepository) {
    fun canAskPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED &&
        !repository.isPermissionAsked()

    fun shouldShowDialog(): Boolean = !NotificationManagerCompat.from(context).areNotificationsEnabled() && !repository.isCompleted()
}

/** The retailers proposed before any search: the most popular ones, page by page. */
class GetDefaultRetailersUseCase(private val logos: RetailerLogoProvider) {
    fun execute(page: Int): List<RetailerUiModel> = RetailersRepository.defaults.drop(page * PAGE).take(PAGE).map {
        RetailerUiModel(it.id, it.name, it.slug, logos.getLogo(it.slug), isPreferred = false)
    }

    private companion object {
        const val PAGE = 20
    }
}
