/*
 * Despite the Item name, Gson recovers ArrayList<PaymentOption> through this captured generic
 * type.
 */
package app.prefs

import app.model.PaymentOption
import com.google.gson.reflect.TypeToken

internal class ItemListTypeToken : TypeToken<ArrayList<PaymentOption>>()
