/*
 * Tracks a name field as it changes: text that is non-null and not blank marks the activity's name
 * valid, then onStateChanged runs so the activity sees the new flag.
 */
package creditcard.presenter

import android.text.Editable
import android.text.TextWatcher
import br.com.renvavex.plataformamobc.ui.activities.registercard.RegisterCardActivity

class RegisterCardTextWatcher(private val activity: RegisterCardActivity) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        activity.nameValid = !(charSequence == null || charSequence.isBlank())
        activity.onStateChanged()
    }

    override fun afterTextChanged(editable: Editable?) {

    }
}
