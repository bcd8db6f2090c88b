// Stands in for androidx.core under obfuscated names: w.h.b.a = ActivityCompat (c = requestPermissions),
// w.h.b.e_2 = ConfigurationCompat (v = getLocales, whose field a is the locale list).
package w.h.b

import android.app.Activity
import android.content.res.Configuration
import androidx.core.app.ActivityCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat

object a {
    @JvmStatic fun c(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}

object e_2 {
    @JvmStatic fun v(configuration: Configuration) = Locales(ConfigurationCompat.getLocales(configuration))

    class Locales(@JvmField val a: LocaleListCompat)
}
