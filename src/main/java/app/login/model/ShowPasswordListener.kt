/*
 * Toggles password visibility from a checkbox. When it is checked, tie_senha gets
 * HideReturnsTransformationMethod so the characters show; when it is unchecked,
 * PasswordTransformationMethod masks them again. The tv_mostrar_senha checkbox's text color
 * switches between the show and hide colors to match.
 */
package app.login.model

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity
import com.google.android.material.textfield.TextInputEditText

class ShowPasswordListener(val activity: LoginActivity) : CompoundButton.OnCheckedChangeListener  {

    /**
     * Both views are looked up again on every change, so the activity's current layout must
     * contain both ids.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!isChecked) {
            activity.findViewById<TextInputEditText>(R.id.tie_senha).transformationMethod = PasswordTransformationMethod.getInstance()
            activity.findViewById<CheckBox>(R.id.tv_mostrar_senha).setTextColor(ContextCompat.getColor(activity, R.color.hide_password_color))
        } else {
            activity.findViewById<TextInputEditText>(R.id.tie_senha).transformationMethod = HideReturnsTransformationMethod.getInstance()
            activity.findViewById<CheckBox>(R.id.tv_mostrar_senha).setTextColor(ContextCompat.getColor(activity, R.color.show_password_color))
        }
    }

}
