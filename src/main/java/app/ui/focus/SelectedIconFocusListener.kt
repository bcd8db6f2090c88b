/*
 * Focus listener that recolors an EditText by focus: unfocused, the leading drawable, hint and
 * text use unselected_icon_color; focused, they use selected_icon_color. Every focus change
 * reloads the drawable from drawableRes, tints a mutated copy so other users of that resource keep
 * their colors, and sets it as the left compound drawable.
 */
package app.ui.focus

import android.graphics.PorterDuff
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import br.com.renvavex.mobfacil.R

/**
 * Generic Focus handler, uses parent and picture
 * */
class SelectedIconFocusListener(
    val editText: EditText,
    val drawableRes: Int

) : View.OnFocusChangeListener
{
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        val ctxt = editText.context
        val drawable = ctxt.getDrawable(drawableRes)

        if (!hasFocus) {
            drawable?.mutate()?.setColorFilter(
                ContextCompat.getColor(editText.context, R.color.unselected_icon_color), PorterDuff.Mode.SRC_IN
            )
            editText.setHintTextColor(ContextCompat.getColor(editText.context, R.color.unselected_icon_color))
            editText.setTextColor(ContextCompat.getColor(editText.context, R.color.unselected_icon_color))
        }
        else {
            drawable?.mutate()?.setColorFilter(
                ContextCompat.getColor(editText.context, R.color.selected_icon_color), PorterDuff.Mode.SRC_IN
            )
            editText.setHintTextColor(ContextCompat.getColor(editText.context, R.color.selected_icon_color))
            editText.setTextColor(ContextCompat.getColor(editText.context, R.color.selected_icon_color))
        }
        // Passing null for top, right and bottom clears those slots on every focus change, and a
        // null drawable clears the left slot as well.
        editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }
}
