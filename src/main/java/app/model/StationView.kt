/*
 * Bundles what a station card needs: the inflater, the parent group, the shown item, a button
 * callback, the map fragment and the preferences. Building one also loads the card flip animation
 * through the inflater's context and reads the screen languages preference.
 */
package app.model

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import app.ui.base.ResultCallback
import app.map.MapFragment
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R

data class StationView(
    var inflater: LayoutInflater,
    @JvmField var item: Any,
    var viewGroup: ViewGroup,
    @JvmField var buttonCallback: ResultCallback,
    var mapsFragment: MapFragment,
    var appPreferenceHelper: AppPreferences
) {
    /** The names the card pager uses for inflater and viewGroup. */
    val layoutInflater get() = inflater
    val parent get() = viewGroup

    init {
        AnimationUtils.loadAnimation(inflater.context, R.anim.card_flip)
        appPreferenceHelper.screenLanguages
    }
}
