// Stand-in for the kotlin-android-extensions accessors generated for layout activity_turn_card.
package kotlinx.android.synthetic.main.activity_turn_card

import android.app.Activity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton

/**
 * Each property calls findViewById on every read, whereas kotlin-android-extensions caches each
 * view in the activity after its first lookup.
 */
val Activity.aviso: TextView get() = findViewById(R.id.aviso)
val Activity.bt_new_card: MaterialButton get() = findViewById(R.id.bt_new_card)
val Activity.cl_billet: ConstraintLayout get() = findViewById(R.id.cl_billet)
val Activity.cl_bonus_idoso: ConstraintLayout get() = findViewById(R.id.cl_bonus_idoso)
val Activity.cl_credito: ConstraintLayout get() = findViewById(R.id.cl_credito)
val Activity.cl_credito_renvavex: ConstraintLayout get() = findViewById(R.id.cl_credito_renvavex)
val Activity.cl_without_card: ConstraintLayout get() = findViewById(R.id.cl_without_card)
val Activity.iv_back: ImageButton get() = findViewById(R.id.iv_back)
val Activity.iv_interrogacao: ImageView get() = findViewById(R.id.iv_interrogacao)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.turn_card_recyclerview: RecyclerView get() = findViewById(R.id.turn_card_recyclerview)
val Activity.tv_billet: TextView get() = findViewById(R.id.tv_billet)
val Activity.tv_bonus: TextView get() = findViewById(R.id.tv_bonus)
val Activity.tv_credits: TextView get() = findViewById(R.id.tv_credits)
val Activity.tv_credits_renvavex: TextView get() = findViewById(R.id.tv_credits_renvavex)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
