/*
 * Presenter contract for UserView2 screens that starts a login from an AddressRequest.
 */
package app.login.model

import app.network.payload.AddressRequest
import app.ui.base2.ScreenListener

interface UserPresenter2 : ScreenListener<UserView2> {
    fun login(address: AddressRequest)
}
