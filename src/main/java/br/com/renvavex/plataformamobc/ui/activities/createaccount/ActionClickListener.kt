/*
 * Returns to the previous screen by sending a back press through the activity's back-press
 * dispatcher.
 */
package br.com.renvavex.plataformamobc.ui.activities.createaccount

import android.view.View

class ActionClickListener(
    private val activity: CreateAccountActivity
) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.run {
            onBackPressedDispatcher.onBackPressed()
        }
    }

}
