/*
 * Holds the profile dialog's state as four LiveData fields that the dialog's layout binding reads.
 * getUserInfo fills those fields from two use cases. The name, rut and logout actions are sent
 * with empty callbacks, so nothing here waits on their results or reports them.
 */
package es.galrobex.android.presentation.ui.dialogs.user_profile_dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.entities.params.SetUserNameParams
import es.galrobex.android.domain.entities.params.SetUserRutParams
import es.galrobex.android.domain.use_case.DoLogoutUseCase
import es.galrobex.android.domain.use_case.GetCountryCodeUseCase
import es.galrobex.android.domain.use_case.GetUserDataUseCase
import es.galrobex.android.domain.use_case.SetUserNameUseCase
import es.galrobex.android.domain.use_case.SetUserRutUseCase

class UserProfileDialogViewModel(private val getUserDataUseCase: GetUserDataUseCase,
                                 private val getCountryCodeUseCase: GetCountryCodeUseCase,
                                 private val setUserNameUseCase: SetUserNameUseCase,
                                 private val setUserRutUseCase: SetUserRutUseCase,
                                 private val doLogoutUseCase: DoLogoutUseCase) : ViewModel() {

    val userNameLiveData = MutableLiveData<String>()
    val userPhotoLiveData = MutableLiveData<String>()
    val userRutLiveData = MutableLiveData<String>()
    val userCountryCodeLiveData = MutableLiveData<String>()

    /**
     * Name, photo and rut come from a single user-data result, while the country code comes from a
     * separate request. postValue can be called from any thread, and it delivers values on the
     * main thread.
     */
    fun getUserInfo() {
        getUserDataUseCase.executeAsync(EmptyParams(), {
            userNameLiveData.postValue(it.name)
            userPhotoLiveData.postValue(it.photo)
            userRutLiveData.postValue(it.rut)
        })
        getCountryCodeUseCase.executeAsync(EmptyParams(), {
            userCountryCodeLiveData.postValue(it)
        })
    }

    fun logout() {
        doLogoutUseCase.executeAsync(EmptyParams(), {})
    }

    /**
     * The saved name is not written back into userNameLiveData here. The field updates only when
     * getUserInfo runs again.
     */
    fun setUserName(name: String) {
        setUserNameUseCase.executeAsync(SetUserNameParams(name), {})
    }

    fun setUserRut(rut: String) {
        setUserRutUseCase.executeAsync(SetUserRutParams(rut), {})
    }

}
