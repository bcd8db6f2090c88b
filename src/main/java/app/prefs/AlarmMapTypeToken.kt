/*
 * Subclassing Gson's TypeToken keeps HashMap<String, AppConstants.VehicleRecord> available at
 * runtime despite erasure.
 */
package app.prefs

import app.forms.AppConstants
import com.google.gson.reflect.TypeToken

internal class AlarmMapTypeToken : TypeToken<HashMap<String, AppConstants.VehicleRecord>>()
