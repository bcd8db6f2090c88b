/*
 * Screen-side callbacks that show a response, take an ErrorMessage or toggle loading.
 */
package app.login.model

import app.api.model.LoginResponseHolder
import app.model.ErrorMessage

interface LoginView {
    fun showResult(loginResponseHolder: LoginResponseHolder)
    fun onDataLoaded(error: ErrorMessage)
    fun setLoading(loading: Boolean)
}
