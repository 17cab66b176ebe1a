/*
 * Holds the profile screen's user name and photo as two SharedPreferencesLiveData values that
 * share one first argument and differ in the second. It starts use cases that load user data and
 * set the name. Both calls pass empty callbacks, so nothing here reacts when they finish.
 */
package es.galrobex.android.presentation.ui.user_profile

import androidx.lifecycle.ViewModel
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.entities.params.SetUserNameParams
import es.galrobex.android.domain.use_case.GetUserDataUseCase
import es.galrobex.android.domain.use_case.SetUserNameUseCase
import es.galrobex.android.presentation.entity.SharedPreferencesLiveData

class UserViewModel(
    private val getUserData: GetUserDataUseCase,
    private val setUserNameUseCase: SetUserNameUseCase
) : ViewModel() {

    val userName = SharedPreferencesLiveData("user_login_pref", "user_name")

    val userPhoto = SharedPreferencesLiveData("user_login_pref", "user_photo")

    fun init() {
        // The callback does nothing, so this class never sees the loaded data.
        getUserData.executeAsync(EmptyParams(), { })
    }

    fun setUserName(name: String) {
        setUserNameUseCase.executeAsync(SetUserNameParams(name), {})
    }
}
