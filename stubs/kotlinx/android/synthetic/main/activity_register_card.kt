// Stand-in for the kotlin-android-extensions accessors generated for layout activity_register_card.
package kotlinx.android.synthetic.main.activity_register_card

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/**
 * Looks up the view on every access, where the plugin's generated accessors keep a per-activity
 * view cache.
 */
val Activity.bt_register_card: MaterialButton get() = findViewById(R.id.bt_register_card)
val Activity.cb_corporative_card: CheckBox get() = findViewById(R.id.cb_corporative_card)
val Activity.cb_default_card: CheckBox get() = findViewById(R.id.cb_default_card)
val Activity.cl_toolbar: ConstraintLayout get() = findViewById(R.id.cl_toolbar)
val Activity.iv_back: ImageButton get() = findViewById(R.id.iv_back)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.rv_cards: RecyclerView get() = findViewById(R.id.rv_cards)
val Activity.tiedit_expires: TextInputEditText get() = findViewById(R.id.tiedit_expires)
val Activity.tiedit_name_card: TextInputEditText get() = findViewById(R.id.tiedit_name_card)
val Activity.tiedit_number_card: TextInputEditText get() = findViewById(R.id.tiedit_number_card)
val Activity.tiedit_security_code: TextInputEditText get() = findViewById(R.id.tiedit_security_code)
val Activity.tv_description: TextView get() = findViewById(R.id.tv_description)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
