/*
 * Captures HashMap<String, String> at runtime so Gson keeps both key and value types.
 */
package app.prefs

import com.google.gson.reflect.TypeToken

internal class ImageMapTypeToken : TypeToken<HashMap<String, String>>()
