/*
 * At each animation start, sets the floating menu icon to the filter drawable if the menu reports
 * opened, otherwise the close drawable.
 */
package app.forms

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import br.com.renvavex.mobfacil.R
import com.github.clans.fab.FloatingActionMenu

class MenuIconAnimatorListener(val menu: FloatingActionMenu) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        menu.menuIconView.setImageResource(if (menu.isOpened) R.drawable.ic_filter else R.drawable.ic_close)
    }
}
