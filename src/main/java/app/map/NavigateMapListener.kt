/*
 * When b is called, asks the user to confirm and, on OK, opens navigation in the maps app to
 * coordinates read from the argument.
 */
package app.map

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import androidx.appcompat.app.AlertDialog
import br.com.renvavex.mobfacil.R
import x.e.a.c.j.j.n

class NavigateMapListener(val context : Context) : x.e.a.c.j.b.f {

    override fun b(makerMap: x.e.a.c.j.j.g) {
        // lat comes from .e and lng from .f of two separate makerMap.a.s1() calls; a
        // RemoteException from either is rethrown wrapped in n.
        val lat = try {
            makerMap.a.s1()
        } catch (e: RemoteException) {
            throw n(e)
        }.e
        val lng = try {
            makerMap.a.s1()
        } catch (e: RemoteException) {
            throw n(e)
        }.f

        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.atencao))
        builder.setMessage(context.getString(R.string.navegar_local))
        // Not cancelable, so back or a tap outside doesn't close it; only the buttons do.
        builder.setCancelable(false)
        builder.setPositiveButton(context.getString(R.string.ok)) { _, _ ->
            val gmmIntentUri = Uri.parse("google.navigation:q=$lat,$lng")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            context.startActivity(mapIntent)
        }
        builder.setNegativeButton(context.getString(R.string.cancel), CancelClickListener)
        val alert = builder.create()
        alert.show()
    }


    /**
     * Uses cancel rather than dismiss, so any cancel listener set on the dialog runs as well.
     */
    object CancelClickListener : DialogInterface.OnClickListener  {
        override fun onClick(dialog: DialogInterface, p1: Int) {
            dialog.cancel()
        }

    }

}
