/*
 * Handles a tap on a two-choice dialog on the account-creation screen. Choice 0 opens the gallery
 * image picker with request code 1, choice 1 asks the activity to take an image, and any other
 * index does nothing.
 */
package app.createaccount.dialog

import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import br.com.renvavex.plataformamobc.ui.activities.createaccount.CreateAccountActivity
import java.io.IOException

class CreateAccountDialogListener(private val activity: CreateAccountActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            // request code 1: image picked from the gallery
            0 -> activity.startActivityForResult(
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ), 1
            )
            // takeImage may throw IOException; it is only printed, so the user gets no image and
            // no message.
            1 -> try {
                activity.takeImage()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
