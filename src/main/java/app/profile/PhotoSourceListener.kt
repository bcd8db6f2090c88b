/*
 * Handles a photo-source dialog choice for ProfileEditActivity: index 0 opens the gallery picker,
 * index 1 opens the camera, and other indexes do nothing. Both use request codes read from the
 * activity, so results come back under the codes it defines.
 */
package app.profile

import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import br.com.renvavex.plataformamobc.ui.fragments.profile.ProfileEditActivity

class PhotoSourceListener(private val activity: ProfileEditActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                activity.startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ),
                    activity.galleryRequestCode
                )
            }
            1 -> {
                // ACTION_IMAGE_CAPTURE is sent without an output URI, so the camera app returns
                // only a small thumbnail in the result extras.
                activity.startActivityForResult(
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                    activity.cameraRequestCode
                )
            }
        }
    }
}
