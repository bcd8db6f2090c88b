/*
 * On a click, hides the soft keyboard, then flips the given bottom sheet between collapsed and
 * expanded through CreateAccountActivity.toggleBottomSheet.
 */
package br.com.renvavex.plataformamobc.ui.activities.createaccount

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetClickListener(
    private val activity: CreateAccountActivity,
    private val bottomSheetBehavior: BottomSheetBehavior<*>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.run {
            hideKeyboard()
            CreateAccountActivity.toggleBottomSheet(this, bottomSheetBehavior)
        }
    }
}
