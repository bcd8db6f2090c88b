/*
 * Forwards a click to the presenter's buttonCallback with the favorite checkbox's current checked
 * state and this station item.
 */
package app.model

import android.view.View
import android.view.ViewGroup
import br.com.renvavex.mobfacil.R
import com.google.android.material.checkbox.MaterialCheckBox
import kotlin.jvm.internal.Ref

class FavoriteClickListener(
    val presenter: StationView,
    val viewRoot: Ref.ObjectRef<View>,
    val item: BikeStation?
) : View.OnClickListener {

    /**
     * The root is read through the Ref when the click happens, so a view assigned after
     * construction is the one searched, and it must be a ViewGroup.
     */
    override fun onClick(view: View) = presenter.buttonCallback.onStateChanged(
        (viewRoot.element as ViewGroup).findViewById<MaterialCheckBox>(R.id.btn_favorite).isChecked,
        this.item
    )
}
