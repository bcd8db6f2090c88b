/*
 * Runs login-related tasks for a LoginView. Each load method turns loading on, asks the
 * LoginTaskFactory for a task built with the stored context and this presenter as listener, and
 * adds the returned handle to disposables. Results come back through
 * onSuccess(LoginResponseHolder) or onError(ErrorMessage), which turn loading off and pass the
 * result to the view. The view and context are set through the onSuccess(LoginView) and
 * onError(Context) overloads. Both must run before any load method, since both fields are lateinit
 * and an early access throws.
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

class LoginPresenterImpl : LoginPresenter, LoginTaskFactory.TaskListener {
    val disposables = z.a.k.a()
    private lateinit var context: Context
    private lateinit var view: LoginView
    lateinit var loginInteractor: LoginTaskFactory

    constructor(loginInteractor: LoginTaskFactory) {
        this.loginInteractor = loginInteractor
    }

    /**
     * Leaves loginInteractor unset, so it must be assigned before any load call or the lateinit
     * access throws.
     */
    constructor() {}

    override fun loadAccount(updates: ValidateSMSRequest) {
        view.setLoading(true)
        disposables.c(loginInteractor.createAccountTask(context,updates,this))
    }

    override fun loadRecovery(updates: UpdateUserRequest) {
        view.setLoading(true)
        disposables.c(loginInteractor.createRecoveryTask(context,updates,this))
    }

    override fun loadRegistration(updates: ValidateEmailRequest) {
        view.setLoading(true)
        disposables.c(loginInteractor.createRegistrationTask(context,updates,this))
    }

    override fun reset() {
        disposables.d()
    }

    /**
     * This overload only stores the view that every later callback and load method uses.
     */
    override fun onSuccess(view: LoginView) {
        this.view = view
    }

    override fun loadSettings(login: LoginRequest) {
        view.setLoading(true)
        disposables.c(loginInteractor.createSettingsTask(context,login,this))
    }

    override fun onError(strError: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(strError)
    }

    override fun loadPassword(updates: UserRegistrationRequest) {
        view.setLoading(true)
        disposables.c(loginInteractor.createPasswordTask(context,updates,this))
    }

    override fun onSuccess(response: LoginResponseHolder) {
        view.setLoading(false)
        view.showResult(response)
    }

    /**
     * This overload only stores the context passed to every task the factory creates.
     */
    override fun onError(context: Context) {
        this.context = context
    }

    override fun loadSession(request: UpdateProfilePictureRequest) {
        view.setLoading(true)
        disposables.c(loginInteractor.createSessionTask(context,request,this))
    }
}
