// Stand-in for the kotlin-android-extensions accessors generated for layout fragment_bottom_sheet_active_parking.
package kotlinx.android.synthetic.main.fragment_bottom_sheet_active_parking

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import br.com.renvavex.mobfacil.R
import com.ncorti.slidetoact.SlideToActView

/**
 * Throws when the fragment has no view, where the real accessors return null, and never caches
 * lookups.
 */
val Fragment.cl_obs: ConstraintLayout get() = view!!.findViewById(R.id.cl_obs)
val Fragment.slide: SlideToActView get() = view!!.findViewById(R.id.slide)
val Fragment.tv_close: TextView get() = view!!.findViewById(R.id.tv_close)
val Fragment.tv_label_card_pay: TextView get() = view!!.findViewById(R.id.tv_label_card_pay)
val Fragment.tv_label_pay: TextView get() = view!!.findViewById(R.id.tv_label_pay)
val Fragment.tv_number_plate: TextView get() = view!!.findViewById(R.id.tv_number_plate)
val Fragment.tv_obs: TextView get() = view!!.findViewById(R.id.tv_obs)
val Fragment.tv_price_rate: TextView get() = view!!.findViewById(R.id.tv_price_rate)
val Fragment.tv_rate_options: TextView get() = view!!.findViewById(R.id.tv_rate_options)
val Fragment.tv_title_rate_options: TextView get() = view!!.findViewById(R.id.tv_title_rate_options)
