/*
 * Scans a QR or barcode with a ZXing camera view and returns its text to the caller as the
 * "qrcode" extra with RESULT_OK. onCreate asks for CAMERA through EasyPermissions. The scanner
 * then starts from the granted callback, or from onResume when the permission is already held, and
 * onPause stops it. A flashlight button keeps its on/off state in the view tag. A result under
 * request code 184 can also set that state before its text is forwarded the same way.
 */
package br.com.renvavex.plataformamobc.ui.activities.qrcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ui.base2.BaseActivity
import app.ui.helpers.enableFlash
import app.ui.helpers.isCameraStarted
import app.ui.helpers.isFlashSupported
import app.ui.helpers.startCameraForAllDevices
import app.ui.helpers.stopCameraForAllDevices
import br.com.renvavex.mobfacil.R
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_qrcode_cupom.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import java.util.regex.Pattern

class QrCodeCupomActivity: BaseActivity(), ZXingScannerView.ResultHandler, EasyPermissions.PermissionCallbacks, ActivityCompat.OnRequestPermissionsResultCallback{
  /**
   * onPermissionsGranted and onPermissionsDenied act only on this code, so they ignore results for
   * the storage request made with code 1.
   */
  private val cameraPermissionCode = 182
  private val resultRequestCode = 184

  private val handler = Handler()
  private val numericPattern = Pattern.compile("\\d+")


  override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    if (requestCode == cameraPermissionCode) {
      startScanner()
    }
  }

  override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    // A denial asks again unless it is permanent; the scanner starts only once CAMERA is granted.
    if (requestCode == cameraPermissionCode && !EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      requestCameraPermission()
    }
  }

  /**
   * The scanner view calls this after onResume registers the activity as its handler and a code is
   * decoded.
   */
  override fun handleResult(result: Result) {
    val text = result.text

    val barcodeName = result.barcodeFormat.name

    val intent = Intent()

    intent.putExtra("qrcode",text)
    setResult(Activity.RESULT_OK, intent)
    finish()

    // finish only schedules teardown, so this line still runs and releases the camera at once
    // instead of waiting for onPause.
    z_xing_scanner.stopCamera()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_qrcode_cupom)

    val intent = intent

    bt_back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

    requestCameraPermission()

    // Verifica se o aplicativo possui as permissões
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      // Runtime permissions exist only from Android 6.0, hence the version check; the result
      // passes through onRequestPermissionsResult but starts nothing.
      requestPermissions(
        arrayOf(
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        1
      )
    }

  }

  override fun onPause() {
    super.onPause()
    z_xing_scanner.stopCameraForAllDevices()
  }


  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    // EasyPermissions reads the grant results and dispatches them to onPermissionsGranted or
    // onPermissionsDenied on this activity.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forward results to EasyPermissions
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  private fun requestCameraPermission() {
    EasyPermissions.requestPermissions(
      PermissionRequest.Builder(this, cameraPermissionCode, Manifest.permission.CAMERA)
        .setRationale(getString(R.string.request_permission_description))
        .setPositiveButtonText(getString(R.string.request_permission_button_ok))
        .setNegativeButtonText(getString(R.string.request_permission_button_cancel))
        .build()
    )
  }

  override fun onResume() {
    super.onResume()
    z_xing_scanner.setResultHandler(this)
    ib_flashlight.setOnClickListener { toggleFlashlight() }

    // Restarts the camera after onPause stopped it, but only when CAMERA is already granted;
    // otherwise the grant callback starts it.
    if (!z_xing_scanner.isCameraStarted && EasyPermissions.hasPermissions(
        this,
        Manifest.permission.CAMERA)) {
      startScanner()
    }
  }

  private fun startScanner() {
    if (!z_xing_scanner.isFlashSupported(this)) {
      ib_flashlight.visibility = View.GONE

      button_unlock.visibility = View.GONE

    }

    z_xing_scanner.startCameraForAllDevices(this)
    z_xing_scanner.setBorderColor(Color.WHITE)

    // This is a second start attempt: startCamera is called only if the helper left the camera
    // stopped, and any exception is printed, not thrown.
    runOnUiThread(ScannerStartRunnable())


  }

  private fun toggleFlashlight() {
    // For example, a null tag reads as false and becomes true, so the flash turns on with the "on"
    // icon; the next tap flips it back to false.
    ib_flashlight.apply {
      // The tag holds the current flash state; a missing tag counts as off
      tag = !((tag ?: false) as Boolean)
      (tag as Boolean)
        .also {
          if (it) {
            z_xing_scanner.enableFlash(this@QrCodeCupomActivity, true)
            ib_flashlight.setImageResource(R.drawable.c_flashlight_on)
          } else {
            z_xing_scanner.enableFlash(this@QrCodeCupomActivity, false)
            ib_flashlight.setImageResource(R.drawable.c_flashlight_off)
          }
        }

    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)
    if (requestCode == resultRequestCode) {
      // The tag is set to the opposite of is_lightened so the toggle lands on it: is_lightened
      // true gives tag false, and the toggle makes it true with the flash on.
      ib_flashlight.tag = !intent!!.getBooleanExtra("is_lightened", false)
      toggleFlashlight()
      if (resultCode == Activity.RESULT_OK) {
        // The "text" extra is passed back under "qrcode", just as handleResult does for a camera
        // scan.
        val text = intent.getStringExtra("text")
        val barcodeName = intent.getStringExtra("barcode_name")

        val intent2 = Intent()
        intent2.putExtra("qrcode", text)

        setResult(Activity.RESULT_OK, intent2)
        finish()

      }
    }

  }


  inner class ScannerStartRunnable : Runnable {

    override fun run() {
      try {
        if (!z_xing_scanner.isCameraStarted) {
          z_xing_scanner.startCamera()
        }
      } catch (ex: Exception) {
        ex.printStackTrace()
      }
    }
  }

}
