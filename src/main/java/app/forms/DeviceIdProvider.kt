package app.forms

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * The id the app stores as the device's imei: the device's Android id
 */
object DeviceIdProvider {
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
