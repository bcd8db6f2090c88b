// Stand-in for the kotlin-android-extensions accessors generated for layout activity_qrcode_cupom.
package kotlinx.android.synthetic.main.activity_qrcode_cupom

import android.app.Activity
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Each access runs findViewById again; the plugin's real accessors cache found views per activity.
 */
val Activity.bt_back: ImageButton get() = findViewById(R.id.bt_back)
val Activity.button_unlock: MaterialButton get() = findViewById(R.id.button_unlock)
val Activity.ib_flashlight: ImageButton get() = findViewById(R.id.ib_flashlight)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.tv_avise_bike: TextView get() = findViewById(R.id.tv_avise_bike)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.z_xing_scanner: ZXingScannerView get() = findViewById(R.id.z_xing_scanner)
