// Stands in for androidx.core.content.ContextCompat under its obfuscated name w.h.c.a
// (a = checkSelfPermission, b = getColor).
package w.h.c

import android.content.Context
import androidx.core.content.ContextCompat

object a {
    @JvmStatic fun a(context: Context, permission: String) = ContextCompat.checkSelfPermission(context, permission)
    @JvmStatic fun b(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)
}
