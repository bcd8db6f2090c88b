/*
 * One process-wide SharedPreferences slot; null until some code assigns it.
 */
package app.prefs;

import android.content.SharedPreferences;

public class PrefsHolder {

    public static SharedPreferences preferences;
}
