package it.jalvatia.android.data.model.identities

import android.os.Parcelable
import it.jalvatia.android.category.contract.model.Category
import kotlinx.parcelize.Parcelize

/** Whether an account is being created or an existing one is completed. */
enum class UserAction { REGISTRATION, LOGIN }

/** The user the registration wizard fills in, step by step. */
@Parcelize
data class DCUser(
    var email: String = "",
    var name: String = "",
    var gender: String? = null,
    var ageMin: Int? = null,
    var ageMax: Int? = null,
    var categoryPreferences: List<Category> = emptyList(),
    var trackingSource: String = "email",
    var actionType: UserAction = UserAction.REGISTRATION
) : Parcelable
