package app.login.model

import app.network.payload.LoginRequest
import app.network.payload.UpdateProfilePictureRequest
import app.network.payload.UpdateUserRequest
import app.network.payload.UserRegistrationRequest
import app.network.payload.ValidateEmailRequest
import app.network.payload.ValidateSMSRequest
import app.ui.base2.ScreenListener

/**
 * Screen presenter for a LoginView. Payload types pair as declared, e.g. loadPassword takes a
 * LoginRequest and loadSession a UserRegistrationRequest.
 */
interface LoginPresenter : ScreenListener<LoginView> {
    fun loadAccount(payload: ValidateSMSRequest)
    fun loadPassword(payload: LoginRequest)
    fun loadRecovery(payload: ValidateEmailRequest)
    fun loadRegistration(payload: UpdateProfilePictureRequest)
    fun loadSession(payload: UserRegistrationRequest)
    fun loadSettings(payload: UpdateUserRequest)

    companion object {
        const val beginIndex = 0
    }

}
