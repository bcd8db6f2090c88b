/*
 * Handles a photo-source dialog choice for ProfileFragment: index 0 opens the gallery picker with
 * request code 1, index 1 asks the fragment to launch its camera, and other indexes do nothing.
 */
package app.profile

import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import java.io.IOException

class PhotoSourceFragmentListener(private val fragment: ProfileFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                fragment.startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ),
                    1
                )
            }
            1 -> {
                // An IOException from launchCamera is caught and printed, so a failed camera
                // launch does not crash the dialog click.
                try {
                    fragment.launchCamera()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
