/*
 * Points the activity's Bluetooth helper at an address, then connects; a null address becomes the
 * string "null".
 */
package qrcode.listeners

import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeActivity

class BluetoothUtilUpdater(private val activity: QrCodeActivity, private val address: String?) : Runnable {

    override fun run() {
        activity.bikeBluetoothUtil.address = address.toString()
        activity.bikeBluetoothUtil.connect(activity)
    }
}
