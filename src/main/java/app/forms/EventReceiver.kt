/*
 * Broadcast receiver whose onReceive has an empty body, ignoring every delivered intent.
 */
package app.forms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class EventReceiver : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent)
    {
    }
}
