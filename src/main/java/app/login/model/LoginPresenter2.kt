/*
 * Presenter contract for UserView screens, where updateUser just forwards to login and setContext
 * hands the context to the inherited onError overload.
 */
package app.login.model

import android.content.Context
import app.network.payload.UserUpdateRequest
import app.ui.base2.ScreenListener

interface LoginPresenter2 : ScreenListener<UserView> {
    fun login(request: UserUpdateRequest)

    fun updateUser(request: UserUpdateRequest) = login(request)

    fun setContext(context: Context) = onError(context)
}
