// Stand-in for the kotlin-android-extensions accessors generated for layout activity_saldo_renvavex.
package kotlinx.android.synthetic.main.activity_saldo_renvavex

import android.app.Activity
import android.widget.ImageButton
import android.widget.TextView
import br.com.renvavex.mobfacil.R

val Activity.iv_back: ImageButton get() = findViewById(R.id.iv_back)
val Activity.tv_credits_renvavex: TextView get() = findViewById(R.id.tv_credits_renvavex)
