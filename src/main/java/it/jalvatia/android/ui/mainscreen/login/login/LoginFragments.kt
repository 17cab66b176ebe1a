/*
 * This first wizard step either starts the Facebook SDK login or goes straight to the form, and it
 * signals both through the shared StatusViewModel. The SDK returns its result through
 * onActivityResult. That method forwards the result to callbackManager, which calls the callback
 * registered in onViewCreated. Both the registration and the forwarding are needed for the
 * callback to fire.
 */
package it.jalvatia.android.ui.mainscreen.login.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import es.galrobex.android.R
import it.jalvatia.android.ui.mainscreen.login.ErrorDisplayType
import it.jalvatia.android.ui.mainscreen.login.viewmodel.SharedStatus
import it.jalvatia.android.ui.mainscreen.login.viewmodel.StatusViewModel

/**
 * The wizard's first step: sign in with Facebook, or go on with an e-mail. A Facebook sign-in that
 * succeeds goes on to the form too; a cancelled one leaves the user here.
 */
class LoginFragments : Fragment() {

    private val statusViewModel: StatusViewModel by activityViewModels()
    /**
     * One manager per fragment instance. It must be the same object the callback is registered on
     * and the result is forwarded to.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_registration_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = statusViewModel.post(SharedStatus.OpenForm)
            override fun onCancel() {}
            // SDK errors are shown as a dialog rather than a toast.
            override fun onError(error: FacebookException) = statusViewModel.post(SharedStatus.Error(error, ErrorDisplayType.DIALOG))
        })
        view.findViewById<View>(R.id.registration_facebook).setOnClickListener {
            // Passing the fragment makes the SDK start its activity from it, so the result comes
            // back to this fragment's onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this@LoginFragments, listOf("email", "public_profile"))
        }
        view.findViewById<View>(R.id.registration_email).setOnClickListener { statusViewModel.post(SharedStatus.OpenForm) }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val PROFILING_STATUS = "profilingStatus"

        fun newInstance(profilingStatus: Boolean) = LoginFragments().apply {
            arguments = Bundle().apply { putBoolean(PROFILING_STATUS, profilingStatus) }
        }
    }
}
