/*
 * Keeps the login activity's passwordFilled flag in step with the password field: each change
 * marks it filled unless the text is null or blank, then refreshes the login button.
 */
package app.login.model

import android.text.Editable
import android.text.TextWatcher
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity

class PasswordWatcher(private val activity: LoginActivity) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.passwordFilled = !(s.isNullOrBlank())
        activity.updateLoginButton()
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

}
