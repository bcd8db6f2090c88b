/*
 * Declares the login screen's presenter contract, with six load methods that each take one request
 * payload. Default-bodied aliases forward to those methods or to ScreenListener callbacks, so an
 * implementation has to supply only the load methods plus whatever ScreenListener requires.
 */
package app.login.model

import android.content.Context
import app.network.payload.LoginRequest
import app.network.payload.UpdateProfilePictureRequest
import app.network.payload.UpdateUserRequest
import app.network.payload.UserRegistrationRequest
import app.network.payload.ValidateEmailRequest
import app.network.payload.ValidateSMSRequest
import app.ui.base2.ScreenListener

/**
 * Screen presenter for a LoginView. Payload types pair as in LoginTaskFactory, e.g. loadSettings
 * takes a LoginRequest and loadPassword a UserRegistrationRequest.
 */
interface LoginPresenter : ScreenListener<LoginView> {
    fun loadAccount(payload: ValidateSMSRequest)
    fun loadPassword(payload: UserRegistrationRequest)
    fun loadRecovery(payload: UpdateUserRequest)
    fun loadRegistration(payload: ValidateEmailRequest)
    fun loadSession(payload: UpdateProfilePictureRequest)
    fun loadSettings(payload: LoginRequest)

    /**
     * Each alias forwards its payload unchanged, so overriding a load method changes its alias
     * too; recovery and settings have no alias.
     */
    fun validateSms(payload: ValidateSMSRequest) = loadAccount(payload)
    fun createAccount(payload: UserRegistrationRequest) = loadPassword(payload)
    fun validateEmail(payload: ValidateEmailRequest) = loadRegistration(payload)
    fun updateProfilePicture(payload: UpdateProfilePictureRequest) = loadSession(payload)
    /**
     * These route into ScreenListener's onSuccess and onError, so their effect depends entirely on
     * how the implementation defines those.
     */
    fun setView(view: LoginView) = onSuccess(view)
    fun setContext(context: Context) = onError(context)

    companion object {
        const val beginIndex = 0
    }

}
