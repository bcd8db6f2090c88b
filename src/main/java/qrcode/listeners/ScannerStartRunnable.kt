/*
 * Resumes the scanner view's camera preview, passing the activity as the handler that receives the
 * next scan result.
 */
package qrcode.listeners

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeCupomActivity
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScannerStartRunnable(private val activity: QrCodeCupomActivity) : Runnable {

    override fun run() {
        activity.findViewById<ZXingScannerView>(R.id.z_xing_scanner).resumeCameraPreview(activity)
    }
}
