/*
 * Toggles whether the password field shows its characters, following the checked state of the
 * button this listener is attached to, and recolours the show-password label to match.
 */
package br.com.renvavex.plataformamobc.ui.activities.createaccount

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import br.com.renvavex.mobfacil.R
import kotlinx.android.synthetic.main.activity_create_account.*

class CheckChangeListener(
    private val activity: CreateAccountActivity
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        activity.run {
            // Unchecked masks every character with PasswordTransformationMethod; checked switches
            // to HideReturnsTransformationMethod, which displays the typed text, and the label
            // takes the matching colour.
            if (!isChecked) {
                tie_senha.transformationMethod = PasswordTransformationMethod.getInstance()
                tv_mostrar_senha.setTextColor(ContextCompat.getColor(this, R.color.hide_password_color))
            } else {
                tie_senha.transformationMethod = HideReturnsTransformationMethod.getInstance()
                tv_mostrar_senha.setTextColor(ContextCompat.getColor(this, R.color.show_password_color))
            }
        }
    }
}
