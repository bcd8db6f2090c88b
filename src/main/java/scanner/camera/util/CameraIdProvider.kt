package scanner.camera.util

import android.hardware.Camera

/**
 * The camera the scanner opens: the first back-facing camera, or -1 (the default camera) when
 * the device reports none
 */
object CameraIdProvider {
    fun cameraId(): Int {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return id
        }
        return -1
    }
}
