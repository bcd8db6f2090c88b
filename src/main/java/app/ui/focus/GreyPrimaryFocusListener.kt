/*
 * Focus listener that recolors an EditText to match its focus state: on focus loss the leading
 * drawable, hint and text turn grey, on focus gain they take the primary color. Each call loads a
 * fresh drawable from drawableRes, tints it, and installs it as the left compound drawable,
 * replacing any top, right or bottom drawables with none.
 */
package app.ui.focus

import android.graphics.PorterDuff
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import br.com.renvavex.mobfacil.R

class GreyPrimaryFocusListener(

    val editText: EditText,
    val drawableRes: Int

) : View.OnFocusChangeListener
{
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        val ctxt = editText.context
        val drawable = ctxt.getDrawable(drawableRes)

        if (!hasFocus) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable?.mutate()?.setColorFilter(
                ContextCompat.getColor(editText.context, R.color.colorGrey), PorterDuff.Mode.SRC_IN
            )
            editText.setHintTextColor(ContextCompat.getColor(editText.context, R.color.colorGrey))
            editText.setTextColor(ContextCompat.getColor(editText.context, R.color.colorGrey))
        }
        else {
            drawable?.mutate()?.setColorFilter(
                ContextCompat.getColor(editText.context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN
            )
            editText.setHintTextColor(ContextCompat.getColor(editText.context, R.color.colorPrimary))
            editText.setTextColor(ContextCompat.getColor(editText.context, R.color.colorPrimary))
        }
        editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }
}
