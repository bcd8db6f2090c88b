// Stand-in for the kotlin-android-extensions accessors generated for layout activity_confirm_buy_credits.
package kotlinx.android.synthetic.main.activity_confirm_buy_credits

import android.app.Activity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

/**
 * Every accessor here calls findViewById on each read and keeps no view cache, unlike
 * kotlin-android-extensions, which stores found views in a map on the activity. Repeated reads
 * search the view hierarchy each time.
 */
val Activity.bt_buy_assinature: MaterialButton get() = findViewById(R.id.bt_buy_assinature)
val Activity.cl_option_pay: ConstraintLayout get() = findViewById(R.id.cl_option_pay)
val Activity.cv_card: MaterialCardView get() = findViewById(R.id.cv_card)
val Activity.cv_pass: MaterialCardView get() = findViewById(R.id.cv_pass)
val Activity.iv_back: ImageButton get() = findViewById(R.id.iv_back)
val Activity.iv_card_brand: ImageView get() = findViewById(R.id.iv_card_brand)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.tv_brand: TextView get() = findViewById(R.id.tv_brand)
val Activity.tv_cad: TextView get() = findViewById(R.id.tv_cad)
val Activity.tv_description: TextView get() = findViewById(R.id.tv_description)
val Activity.tv_label_card_active: TextView get() = findViewById(R.id.tv_label_card_active)
val Activity.tv_price: TextView get() = findViewById(R.id.tv_price)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_title_date_expires: TextView get() = findViewById(R.id.tv_title_date_expires)
val Activity.tv_title_ticket: TextView get() = findViewById(R.id.tv_title_ticket)
