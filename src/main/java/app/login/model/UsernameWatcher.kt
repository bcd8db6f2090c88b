/*
 * Keeps the activity's usernameFilled value in step with the username field: filled means the text
 * is neither null nor blank, and each change refreshes the login button. Unlike PasswordWatcher,
 * it stores the flag through set().
 */
package app.login.model

import android.text.Editable
import android.text.TextWatcher
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity

class UsernameWatcher(private val activity: LoginActivity) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.usernameFilled.set(!(s.isNullOrBlank()))
        activity.updateLoginButton()
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

}
