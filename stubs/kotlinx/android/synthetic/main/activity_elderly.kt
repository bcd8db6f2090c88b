// Stand-in for the kotlin-android-extensions accessors generated for layout activity_elderly.
package kotlinx.android.synthetic.main.activity_elderly

import android.app.Activity
import android.widget.ImageButton
import android.widget.ProgressBar
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/**
 * Each read calls findViewById anew, unlike kotlin-android-extensions, which caches views per
 * activity.
 */
val Activity.bt_qrcode: MaterialButton get() = findViewById(R.id.bt_qrcode)
val Activity.bt_send: MaterialButton get() = findViewById(R.id.bt_send)
val Activity.iv_back: ImageButton get() = findViewById(R.id.iv_back)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.tie_code: TextInputEditText get() = findViewById(R.id.tie_code)
