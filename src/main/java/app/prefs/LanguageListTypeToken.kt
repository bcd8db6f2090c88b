/*
 * Records ArrayList<ScreenLanguages> as the superclass type argument, which Gson reads when
 * deserializing.
 */
package app.prefs

import app.model.ScreenLanguages
import com.google.gson.reflect.TypeToken

internal class LanguageListTypeToken : TypeToken<ArrayList<ScreenLanguages>>()
