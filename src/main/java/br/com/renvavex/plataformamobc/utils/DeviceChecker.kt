package br.com.renvavex.plataformamobc.utils

import android.content.Context
import android.net.ConnectivityManager
import br.com.renvavex.mobfacil.R
import x.a.a.g

/**
 * The check a screen makes on resume: the device must be online. buildDialog is the notice shown
 * when it is not.
 */
object DeviceChecker {
    fun isValid(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun buildDialog(context: Context): g.a {
        val builder = g.a(context)
        builder.b_3 = context.getString(R.string.alert)
        builder.k_2 = context.getString(R.string.message_internet_connection)
        builder.l = context.getString(R.string.ok)
        return builder
    }
}
