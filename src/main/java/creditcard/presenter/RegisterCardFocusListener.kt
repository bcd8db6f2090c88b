/*
 * Hides the soft keyboard for the activity's window whenever a watched view loses focus; gaining
 * focus does nothing.
 */
package creditcard.presenter

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import br.com.renvavex.plataformamobc.ui.activities.registercard.RegisterCardActivity

class RegisterCardFocusListener(private val activity: RegisterCardActivity) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // Hide the soft keyboard once the field loses focus
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The token of the view losing focus selects which window's keyboard is hidden.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
