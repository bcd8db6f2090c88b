/*
 * The full ArrayList<CreditCard> type is recorded here, so Gson decodes elements as CreditCard.
 */
package app.prefs

import app.model.CreditCard
import com.google.gson.reflect.TypeToken

internal class CreditCardListTypeToken : TypeToken<ArrayList<CreditCard>>()
