package br.com.renvavex.plataformamobc.ui.activities.buyrate

import com.google.android.material.button.MaterialButtonToggleGroup

/**
 * The rate group buttons have ids equal to their index in the payment option's ratesOption; the
 * checked one fills the rate list with its rates.
 */
class RateGroupCheckedListener(private val activity: ConfirmNewBuyZaeActivity) : MaterialButtonToggleGroup.OnButtonCheckedListener {
    override fun onButtonChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        if (!isChecked) return
        activity.paymentOption?.ratesOption?.getOrNull(checkedId)?.rates?.let { rates ->
            activity.rateOptionAdapter.list = rates
            activity.rateOptionAdapter.notifyDataSetChanged()
        }
    }
}
