// Stand-in for the kotlin-android-extensions accessors generated for layout activity_confirm_new_buy_zae.
package kotlinx.android.synthetic.main.activity_confirm_new_buy_zae

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * Each of these accessors calls findViewById on every read and stores nothing, unlike
 * kotlin-android-extensions, which keeps a per-activity map of views it has already found. Reading
 * a property in a loop or a bind method therefore searches the view hierarchy on each read. The
 * caller's activity must have set a layout that holds the id first, or findViewById finds nothing.
 */
val Activity.bt_buy_zae: MaterialButton get() = findViewById(R.id.bt_buy_zae)
val Activity.bt_new_card: MaterialButton get() = findViewById(R.id.bt_new_card)
val Activity.cb_alarm: SwitchMaterial get() = findViewById(R.id.cb_alarm)
val Activity.cl_alarm: ConstraintLayout get() = findViewById(R.id.cl_alarm)
val Activity.cl_discount: ConstraintLayout get() = findViewById(R.id.cl_discount)
val Activity.cl_option_rate: ConstraintLayout get() = findViewById(R.id.cl_option_rate)
val Activity.cl_pay_option: ConstraintLayout get() = findViewById(R.id.cl_pay_option)
val Activity.cl_vehicle: ConstraintLayout get() = findViewById(R.id.cl_vehicle)
val Activity.iv_back: ImageButton get() = findViewById(R.id.iv_back)
val Activity.iv_help_exclamacao: ImageView get() = findViewById(R.id.iv_help_exclamacao)
val Activity.iv_interrogacao: ImageView get() = findViewById(R.id.iv_interrogacao)
val Activity.iv_option_pay: ImageView get() = findViewById(R.id.iv_option_pay)
val Activity.iv_rate_vehicle: ImageView get() = findViewById(R.id.iv_rate_vehicle)
val Activity.iv_select: AppCompatImageButton get() = findViewById(R.id.iv_select)
val Activity.iv_select_option: AppCompatImageButton get() = findViewById(R.id.iv_select_option)
val Activity.iv_select_rate: AppCompatImageButton get() = findViewById(R.id.iv_select_rate)
val Activity.iv_select_rate_option: AppCompatImageButton get() = findViewById(R.id.iv_select_rate_option)
val Activity.iv_vehicle: ImageView get() = findViewById(R.id.iv_vehicle)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.progressBarLayout: FrameLayout get() = findViewById(R.id.progressBarLayout)
val Activity.rv_parking_options: RecyclerView get() = findViewById(R.id.rv_parking_options)
val Activity.rv_rate: RecyclerView get() = findViewById(R.id.rv_rate)
val Activity.toggleButton: MaterialButtonToggleGroup get() = findViewById(R.id.toggleButton)
val Activity.tv_discount_label: TextView get() = findViewById(R.id.tv_discount_label)
val Activity.tv_label_card_pay: TextView get() = findViewById(R.id.tv_label_card_pay)
val Activity.tv_label_pay: TextView get() = findViewById(R.id.tv_label_pay)
val Activity.tv_minutes_alarm: TextView get() = findViewById(R.id.tv_minutes_alarm)
val Activity.tv_number_plate: TextView get() = findViewById(R.id.tv_number_plate)
val Activity.tv_price_rate: TextView get() = findViewById(R.id.tv_price_rate)
val Activity.tv_rate_options: TextView get() = findViewById(R.id.tv_rate_options)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_title_rate_options: TextView get() = findViewById(R.id.tv_title_rate_options)
val Activity.tv_total_label: TextView get() = findViewById(R.id.tv_total_label)
