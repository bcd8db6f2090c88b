/*
 * Builds one task per login operation. Each create method takes a Context, one request payload and
 * a TaskListener, and returns a z.a.k.b value. Outcomes come back through the listener, as
 * onSuccess with a LoginResponseHolder or as onError with an ErrorMessage.
 */
package app.login.model

import android.content.Context
import app.api.model.LoginResponseHolder
import app.model.ErrorMessage
import app.network.payload.LoginRequest
import app.network.payload.UpdateProfilePictureRequest
import app.network.payload.UpdateUserRequest
import app.network.payload.UserRegistrationRequest
import app.network.payload.ValidateEmailRequest
import app.network.payload.ValidateSMSRequest

interface LoginTaskFactory {
    /**
     * Payload types line up with LoginPresenter's load methods of the same suffix, such as Account
     * with ValidateSMSRequest.
     */
    fun createAccountTask(context: Context, payload: ValidateSMSRequest, taskListener: TaskListener): z.a.k.b
    fun createPasswordTask(context: Context, payload: UserRegistrationRequest, taskListener: TaskListener): z.a.k.b
    fun createRecoveryTask(context: Context, payload: UpdateUserRequest, taskListener: TaskListener): z.a.k.b
    fun createRegistrationTask(context: Context, payload: ValidateEmailRequest, taskListener: TaskListener): z.a.k.b
    fun createSessionTask(context: Context, payload: UpdateProfilePictureRequest, taskListener: TaskListener): z.a.k.b
    fun createSettingsTask(context: Context, payload: LoginRequest, taskListener: TaskListener): z.a.k.b

    /**
     * The callbacks carry no task identity, and every task reports the same LoginResponseHolder
     * type.
     */
    interface TaskListener {
        fun onSuccess(response: LoginResponseHolder)
        fun onError(error: ErrorMessage)
    }
}
