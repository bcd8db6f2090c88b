/*
 * Bottom sheet showing an active parking's payment option, vehicle plate and rate, read from
 * Parcelable arguments under "paymentOption", "zaeRate" and "vehicle"; a missing argument or field
 * shows as empty text. The slide control gets one listener per event, and only completion acts,
 * dismissing the sheet and calling refresh on the listener captured in onAttach. Tapping tv_close
 * just dismisses.
 */
package app.ui.parking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model.PaymentOption
import app.model.Rate
import app.model.Vehicle
import app.parking.RefreshListener
import br.com.renvavex.mobfacil.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_bottom_sheet_active_parking.*

class ActiveParkingSheet : BottomSheetDialogFragment() {

    var listener: RefreshListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host context implements RefreshListener; otherwise it
        // stays null and the completion listener's refresh call throws.
        if (context is RefreshListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceStates: Bundle?) {
        super.onCreate(savedInstanceStates)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceStates: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bottom_sheet_active_parking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceStates: Bundle?) {
        val paymentOption = arguments?.getParcelable<PaymentOption>("paymentOption")
        val zaeRate = arguments?.getParcelable<Rate>("zaeRate")
        val vehicle = arguments?.getParcelable<Vehicle>("vehicle")


        tv_label_card_pay.text = paymentOption?.title.orEmpty()
        tv_label_pay.text = paymentOption?.description.orEmpty()
        tv_number_plate.text = vehicle?.licensePlate.orEmpty()

        tv_rate_options.text = zaeRate?.title.orEmpty()
        tv_title_rate_options.text = zaeRate?.description.orEmpty()
        tv_rate_options.text = zaeRate?.title.orEmpty()
        tv_price_rate.text = zaeRate?.price.orEmpty()
        val obs = zaeRate?.obs

        // The observations panel is hidden when obs is null or empty, for example obs "" gives
        // GONE.
        cl_obs.visibility = if (obs.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_obs.text = zaeRate?.obs.orEmpty()

        slide.onSlideCompleteListener = SlideCompleteListener(this)
        slide.onSlideResetListener = SlideResetListener()
        slide.onSlideUserFailedListener = SlideUserFailedListener()
        slide.onSlideToActAnimationEventListener = SlideAnimationListener()

        tv_close.setOnClickListener {
            dismiss()
        }
    }
}
