/*
 * Gson can rebuild ArrayList<InboxMessage> with typed elements through this captured type.
 */
package app.prefs

import app.model.InboxMessage
import com.google.gson.reflect.TypeToken

internal class InboxListTypeToken : TypeToken<ArrayList<InboxMessage>>()
