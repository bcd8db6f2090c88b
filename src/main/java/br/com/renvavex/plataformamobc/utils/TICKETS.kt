package br.com.renvavex.plataformamobc.utils

import app.model.ScreenLanguages
import app.parking.model.ScreenName
import app.prefs.AppPreferences

/**
 * The texts of the pass screens: the stored screen-language entry named after the screen or
 * button, or null when none was stored.
 */
object TICKETS {
    fun getButton(preferences: AppPreferences, screen: ScreenName): ScreenLanguages? =
        preferences.screenLanguages?.firstOrNull { it.name == screen.code }
}
