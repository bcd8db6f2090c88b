/*
 * Holds what a card view is built from and, on construction, loads a card-flip animation and a
 * JourneyAction list from AppPreferences.getScreenLanguages(); the alias getters return the
 * current constructor values, so they follow any reassignment.
 */
package app.model

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.map.MapFragment
import app.prefs.AppPreferences
import app.ui.base.ResultCallback
import br.com.renvavex.mobfacil.R

data class BikeView(
    var inflater: LayoutInflater,
    var item: Any,
    var viewGroup: ViewGroup,
    @JvmField var buttonCallback: ResultCallback,
    var mapsFragment: MapFragment,
    var appPreferenceHelper: AppPreferences
) {
    /** The names the card pager uses for inflater and viewGroup. */
    val layoutInflater get() = inflater
    val parent get() = viewGroup
    val cardTexts get() = items

    @JvmField var cardFlipAnimation: Animation =
        AnimationUtils.loadAnimation(inflater.context, R.anim.card_flip)

    /**
     * Declared in the body, so equals, hashCode and copy ignore it, and each copy reloads it from
     * preferences.
     */
    val items: ArrayList<JourneyAction> = appPreferenceHelper.getScreenLanguages()
}
