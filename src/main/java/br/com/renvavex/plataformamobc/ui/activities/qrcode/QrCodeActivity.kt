/*
 * Scans a code with the camera scanner, keeps only its first run of digits, and shows a release
 * dialog or a notice depending on the lock state in RequestUtils.lockState. onCreate wires the
 * preference helper, the presenter, both Bluetooth helpers, the permission check and the launch
 * extras; onResume and the permission callbacks then start the scanner. handleResult stops the
 * preview and hands the text to handleScannedText; sendUnlockRequest builds the unlock parameters
 * and submits them through the presenter. Results come back through the RequestView and
 * LockListener callbacks, which either resume scanning or close the screen with RESULT_OK. The
 * companion fields are public static state read and written by the activity, its click listener
 * and sendUnlockRequest.
 */
package br.com.renvavex.plataformamobc.ui.activities.qrcode

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R

import com.google.zxing.Result

import app.model.ErrorMessage
import app.api.model.TicketsVehiclesResponseHolder
import app.network.qr.QrTicketParams
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.forms.AppConstants
import app.forms.RequestUtils
import app.ble.lock.BikeBluetoothUtil
import app.ble.lock.BleManager as BleUtil
import app.ble.lock.LockListener
import app.parking.model.ScreenName
import app.ui.base2.BaseActivity
import qrcode.listeners.BluetoothUtilUpdater
import qrcode.listeners.BuyTicketClickListener
import app.ui.dialog.ReturnDialog
import app.request.RequestInteractorImpl as QrCodeInteractor
import app.request.RequestPresenterImpl as QrCodePresenter
import app.request.RequestPresenter
import app.request.RequestView
import app.ui.helpers.enableFlash
import app.ui.helpers.isCameraStarted
import app.ui.helpers.isFlashSupported
import app.ui.helpers.setShakeAnimation
import app.ui.helpers.showDialogFragment
import app.ui.helpers.startCameraForAllDevices
import app.ui.helpers.stopCameraForAllDevices

import x.a.a.h as DialogColors
import x.a.a.g.a as DialogBuilder

import kotlinx.android.synthetic.main.activity_qrcode_cupom.*

import me.dm7.barcodescanner.zxing.ZXingScannerView

import pub.devrel.easypermissions.EasyPermissions

import unnamed.QrCodeDialogListener

class QrCodeActivity : BaseActivity(),
    ZXingScannerView.ResultHandler, EasyPermissions.PermissionCallbacks, RequestView,
    ActivityCompat.OnRequestPermissionsResultCallback, LockListener {

    /**
     * Assigned in onCreate; sendUnlockRequest and showResponse read it, so calling them before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var appPreferenceHelper: AppPreferences
    lateinit var mBleUtil: BleUtil
    lateinit var mBikeBluetoothUtil: BikeBluetoothUtil
    /**
     * Read-only view of mBikeBluetoothUtil; it throws the same way as the lateinit field until
     * onCreate has assigned it.
     */
    val bikeBluetoothUtil get() = mBikeBluetoothUtil
    /**
     * Assigned twice in onCreate; the value that stays is the presenter built with
     * QrCodeInteractor and attached to this view.
     */
    lateinit var presenter: RequestPresenter

    /**
     * Passed to requestPermissions by showPermissionRationale; the answer is forwarded to
     * EasyPermissions in onRequestPermissionsResult.
     */
    private val REQUEST_CODE = 182
    private val REQUEST_CODE_SCAN = 184
    /**
     * Holds the last parameters built by sendUnlockRequest and stays null until the first call.
     */
    private var unlockRequest: QrTicketParams? = null
    /**
     * Matches the first run of one or more digits, e.g. "BIKE-0042/7" gives "0042".
     */
    private val BARCODE_PATTERN = "\\d+".toRegex()

    /**
     * A denial shows the rationale again, so the user is asked until permission is granted,
     * unless a permission was permanently denied.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionRationale()
        }
    }

    /**
     * Starts both the scanner and the BLE helper here because onCreate skips mBleUtil.init while
     * permissions are missing.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        setupScanner()
        mBleUtil.init(this, this)
    }

    /**
     * Shared across instances and kept after the activity finishes; the back button listener
     * resets all four, and a launch intent without a MAC clears bikeMac.
     */
    companion object {
        var scannedCode = ""
        @JvmField var bikeMac = ""
        @JvmField var qrCodeText = ""
        @JvmField var isAvulso = false

        /**
         * A null qrCode or a missing stored user throws at the !! operators; a null ticketId is
         * sent as the text "null". qrCodeText keeps the untrimmed code while the map gets the
         * trimmed one, e.g. " 123 " is stored as " 123 " but sent as "123". An empty user token
         * falls back to the guest token.
         */
        @JvmStatic fun sendUnlockRequest(activity: QrCodeActivity, ticketId: String?, qrCode: String?) {
            qrCodeText = qrCode!!
            activity.unlockRequest = QrTicketParams(
                mapOf(
                    "ticketId" to ticketId.toString(),
                    "QRCode" to qrCode.trim(),
                    "userToken" to if (activity.appPreferenceHelper.getUserToken() == "") activity.appPreferenceHelper.getGuestToken() else activity.appPreferenceHelper.getUserToken(),
                    "globalid" to activity.appPreferenceHelper.getUser()?.globalId!!
                )
            )
            activity.presenter.submitSecondary(activity.unlockRequest!!)
        }

    }

    /**
     * Stopping the preview before handling means no second result arrives while a dialog is open;
     * startCameraOnUiThread or restartCamera resumes it later.
     */
    override fun handleResult(result: Result) {
        val resultContents = result.text
        result.barcodeFormat.name
        z_xing_scanner.stopCameraPreview()
        handleScannedText(resultContents)
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside. OK asks for storage
     * read/write and camera under REQUEST_CODE; Cancel only closes it, and the scanner stays off
     * until a resume finds the permissions granted.
     */
    fun showPermissionRationale() {
        val title = getString(R.string.request_permission)
        val message = getString(R.string.request_permission_description)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getText(R.string.ok)
        ) { dialog, _ ->
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), REQUEST_CODE
            )
            dialog.dismiss()
        }
        builder.setNegativeButton(getText(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * The on/off state lives in the button's tag, and a missing tag counts as off. Example: tag
     * null gives flag true, so the flash turns on; the next call reads true and turns it off.
     */
    fun toggleFlashlight() {
        val flag = if (ib_flashlight.tag != null) {
            !(ib_flashlight.tag as Boolean)
        } else {
            true
        }

        ib_flashlight.tag = flag
        if (flag) {
            enableFlash(z_xing_scanner, this, true)
            ib_flashlight.setImageResource(R.drawable.c_flashlight_on)
        } else {
            enableFlash(z_xing_scanner, this, false)
            ib_flashlight.setImageResource(R.drawable.c_flashlight_off)
        }
    }

    /**
     * qrCodeText becomes the first digit run of the text. A text with no digits leaves matchResult
     * null, and toString on that null gives "null", e.g. "ABC" gives "null".
     */
    fun handleScannedText(text: String) {
        val matchResult = BARCODE_PATTERN.find(text)
        qrCodeText = matchResult?.value.toString()

        // Any exception from the notification sound is swallowed so the dialog step still runs.
        try {
            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(applicationContext, notification)
            r.play()
        } catch (e: Exception) {
        }

        // Lock states 0 and 1 allow the release dialog; any other state shows a notice
        if (RequestUtils.lockState == 1 || RequestUtils.lockState == 0) {
            // With an allowed lock state but no MAC and not avulso, no dialog is shown and the
            // preview resumes.
            if (bikeMac != "" || isAvulso) {
                val title = getString(R.string.unlock_bike_title)
                // The digit code is formatted into the resource string, which is rendered as HTML
                // below.
                val subtitle = getString(R.string.text_dialog_release_locker, qrCodeText)
                val okStatus = getString(R.string.text_button_yes)
                val cancelStatus = getString(R.string.cancel)
                // The yes and cancel buttons get QrCodeDialogListener with codes 1 and 0; the
                // notice branch uses 2 and 3.
                val okClickListener = QrCodeDialogListener(1, this)
                val cancelClickListener = QrCodeDialogListener(0, this)
                val builder = DialogBuilder(this)
                builder.setPrimaryColor(R.color.colorPrimary)
                builder.setSecondaryColor(R.color.greyish_brown)
                builder.title = title
                builder.message = Html.fromHtml(subtitle)
                builder.positiveText = okStatus
                builder.negativeText = cancelStatus
                builder.setButtonColor(R.color.colorPrimary)
                builder.buttonTextColor = DialogColors.getColor(builder.context, R.color.greyish_brown)
                builder.showDivider = true
                builder.negativeListener = cancelClickListener
                builder.positiveListener = okClickListener
                // The dialog cannot be cancelled, so a button must be pressed; the preview stopped
                // in handleResult is not resumed here.
                builder.cancelable = false
                builder.canceledOnTouchOutside = false

                builder.show()
            } else {
                startCameraOnUiThread()
            }
        } else {
            val title = getString(R.string.unlock_bike_title)
            val subtitle = getString(R.string.init_unknown1)
            val okStatus = getString(R.string.ok)
            // Notice for any lock state other than 0 or 1, e.g. onLoaded(2) leads here on the next
            // scan.
            val okClickListener = QrCodeDialogListener(2, this)
            val cancelClickListener = QrCodeDialogListener(3, this)
            val builder = DialogBuilder(this)
            builder.setPrimaryColor(R.color.colorPrimary)
            builder.setSecondaryColor(R.color.greyish_brown)
            builder.title = title
            builder.message = Html.fromHtml(subtitle)

            builder.positiveText = okStatus
            builder.negativeText = ""

            builder.setButtonColor(R.color.colorPrimary)
            builder.buttonTextColor = DialogColors.getColor(builder.context, R.color.greyish_brown)
            builder.showDivider = true
            builder.negativeListener = cancelClickListener
            builder.positiveListener = okClickListener
            builder.cancelable = false
            builder.canceledOnTouchOutside = false
            builder.show()
        }
    }

    /**
     * Re-registers this activity as result handler before resuming, since each handled result
     * stops the preview; the permission check may also set the scanner up first.
     */
    fun restartCamera() {
        checkCameraPermissions()
        z_xing_scanner.setResultHandler(this)
        z_xing_scanner.resumeCameraPreview(this)
    }

    /**
     * Below API 23 permissions are granted at install. The scanner is only set up when the camera
     * is not already running, so repeated resumes do not start it twice. Without the permissions
     * nothing happens here: onCreate, or a denial, has shown the rationale once already.
     */
    private fun checkCameraPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            if (permissionStorage == PackageManager.PERMISSION_GRANTED && permissionCamera == PackageManager.PERMISSION_GRANTED) {
                if (!z_xing_scanner.isCameraStarted) {
                    setupScanner()
                }
            }
        } else {
            if (!z_xing_scanner.isCameraStarted) {
                setupScanner()
            }
        }
    }

    /**
     * Posts the resume to the UI thread so it can be called from any thread, including the
     * listener callbacks below.
     */
    private fun startCameraOnUiThread() {
        runOnUiThread {
            z_xing_scanner.resumeCameraPreview(this)
        }
    }

    /**
     * Hides the flash button on devices without flash, starts the camera and then resumes the
     * preview; reached from checkCameraPermissions and onPermissionsGranted.
     */
    private fun setupScanner() {

        if (!z_xing_scanner.isFlashSupported(this)) {
            ib_flashlight.visibility = View.GONE
        }
        z_xing_scanner.startCameraForAllDevices(this)

        z_xing_scanner.setBorderColor(Color.WHITE)
        startCameraOnUiThread()
    }

    /**
     * Drops both Bluetooth connections; scanning resumes only while the window has focus, e.g. not
     * while a dialog covers it.
     */
    override fun onError(i: Int) {
        mBleUtil.disconnect()
        mBikeBluetoothUtil.close()
        if (hasWindowFocus()) {
            startCameraOnUiThread()
        }
    }

    /**
     * The camera restarts whether or not the window has focus; the API error title and message are
     * shown only when it has focus, in a one-button dialog that cannot be cancelled.
     */
    override fun onDataLoaded(error: ErrorMessage) {
        restartCamera()
        if (hasWindowFocus()) {
            val icon = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
            val errorMessage = error
            val title = errorMessage.apiError.title
            val subtitle = errorMessage.apiError.message

            val colorRes = R.color.colorPrimary
            val textRes = R.color.greyish_brown
            val buttonTextRes = R.string.simple_dialog_text_button
            val buttonColorRes = R.color.colorPrimary

            val builder = DialogBuilder(this)
            builder.setPrimaryColor(colorRes)
            builder.setSecondaryColor(textRes)

            builder.icon = icon
            builder.title = title
            builder.message = subtitle
            builder.setButtonText(buttonTextRes)
            builder.setButtonColor(buttonColorRes)
            builder.cancelable = false
            builder.canceledOnTouchOutside = false
            builder.show()
        }
    }

    /**
     * Toggles between VISIBLE and GONE, so the progress bar takes no space while idle.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Stores the lock state that handleScannedText reads on the next scan, e.g. onLoaded(1) leads
     * to the release dialog.
     */
    override fun onLoaded(b: Int) {
        RequestUtils.lockState = b
    }

    /**
     * Caches vehicles and tickets, then looks for the vehicle whose qrCode equals qrCodeText,
     * unlocks it over BLE by its MAC and runs BluetoothUtilUpdater 500 ms later. The screen closes
     * with RESULT_OK after 1000 ms whether or not a vehicle matched or the unlock threw.
     */
    override fun showResponse(response: TicketsVehiclesResponseHolder) {
        restartCamera()
        appPreferenceHelper.saveVehicles(response?.data?.vehicles)
        appPreferenceHelper.saveTickets(response?.data?.tickets)
        // Exact string equality: a scanned "0042" does not match a stored "42".
        val bikeFound = response?.data?.vehicles?.firstOrNull { it.qrCode == qrCodeText }
        if (bikeFound != null) {
            val mac = bikeFound.macAddress
            try {
                mBleUtil.unlock(mac)
                Handler().postDelayed(BluetoothUtilUpdater(this, mac), 500)
            } catch (e: Exception) {
                Log.e("ERROR", "failed unlocking")
            }
        }
        // At 1000 ms this runs after the 500 ms updater post from the same thread.
        Handler().postDelayed({
            setResult(Activity.RESULT_OK, Intent().putExtra(AppConstants.EXTRA_UNLOCK_MESSAGE, getString(R.string.unlock_bike_success)))
            finish()
        }, 1000)
    }

    /**
     * Resumes scanning and drops the BLE connection.
     */
    override fun onReset() {
        startCameraOnUiThread()
        mBleUtil.disconnect()
        Log.e("dev", "onCloseLock: ")
    }

    /**
     * The tag is set to the opposite of is_lightened so that toggleFlashlight flips it back: true
     * gives tag false, then flag true, so the flash turns on. A missing extra gives the flash off,
     * and a null data throws. On RESULT_OK the "text" extra goes through handleScannedText, which
     * overwrites qrCodeText with its digit run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SCAN) {
            ib_flashlight.tag = data!!.getBooleanExtra("is_lightened", false) == false
            toggleFlashlight()

            if (resultCode == RESULT_OK) {
                qrCodeText = data.getStringExtra("text")!!
                val scannedResult = data.getStringExtra("text")!!
                val type = data.getStringExtra("barcode_name")!!
                handleScannedText(scannedResult)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_cupom)

        val component = AppComponent.builder().appModule(AppModule(this)).build()
        appPreferenceHelper = component.appPreferenceHelper()
        presenter = QrCodePresenter()
        val qrCodePresenter = QrCodePresenter(QrCodeInteractor())
        component.appPreferenceHelper()
        presenter = qrCodePresenter
        // The view is attached before any request is made and detached in onDestroy.
        qrCodePresenter.attachView(this)
        presenter.onError(this)

        if (BuildConfig.FLAVOR == "bikesanja") {
            showDialogFragment(this, ReturnDialog())
        }

        // When the adapter is off, this asks the system to enable it and logs the bonded devices.
        // A null adapter makes isEnabled throw, and the empty catch ends the block.
        try {
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            if (mBluetoothAdapter == null) {
                Log.e("Bluetooth ", "not found")
            }
            if (!mBluetoothAdapter.isEnabled()) {
                val enableBT = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivity(enableBT)

                val bondedDevices = mBluetoothAdapter.getBondedDevices()

                if (bondedDevices.size > 0) {
                    val devices = bondedDevices
                    for (device in devices) {
                        val deviceGlobalId = mBluetoothAdapter.getRemoteDevice(device.address)
                        Log.e("Mac Addresses", "are:  $deviceGlobalId")

                    }
                }
            }
        } catch (e: Exception) {
        }

        // The bike helper reports back through this activity's LockListener callbacks.
        this.mBleUtil = BleUtil.getInstance()
        this.mBikeBluetoothUtil = BikeBluetoothUtil()
        this.mBikeBluetoothUtil.listener = this

        // With permissions missing, the rationale is shown and BLE init waits for
        // onPermissionsGranted; otherwise BLE starts now.
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            if (permissionStorage != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {
                showPermissionRationale()
            } else {
                this.mBleUtil.init(this, this)
            }
        } else {
            this.mBleUtil.init(this, this)
        }

        val intent = intent
        if (intent != null) {
            // handleScannedText uses these two values to decide whether the release dialog
            // appears.
            isAvulso = intent.getBooleanExtra(AppConstants.EXTRA_IS_AVULSO, false)
            val macAddress = intent.getStringExtra(AppConstants.EXTRA_BIKE_MAC)
            bikeMac = macAddress ?: ""
        }

        bt_back.setOnClickListener(ClickListener(0, this))

        // Avulso takes both title and body from AVULSO_RATE; otherwise the title comes from
        // RELEASE_BIKE and the body from DETACHED_RATE. Missing entries, or no stored texts, leave
        // the layout's own text.
        appPreferenceHelper.getScreenLanguages()?.let { screenText ->
            if (isAvulso) {
                screenText.firstOrNull {
                    it.screenName == ScreenName.AVULSO_RATE.name
                }?.let {
                    tv_title.text = it.title
                    tv_avise_bike.text = it.text
                }
            } else {
                screenText.firstOrNull {
                    it.screenName == "RELEASE_BIKE"
                }?.let {
                    tv_title.text = it.title
                }

                screenText.firstOrNull {
                    it.screenName == "DETACHED_RATE"
                }?.let {
                    tv_avise_bike.text = it.text
                }
            }

        }

        button_unlock.setOnClickListener(ClickListener(1, this))
    }

    /**
     * Mode 0 clears the shared companion state and goes back; mode 1 opens a manual MAC entry
     * dialog whose OK is handled by BuyTicketClickListener; any other mode throws
     * NullPointerException. The activity is typed Any, so anything other than a QrCodeActivity
     * throws ClassCastException at the cast.
     */
    class ClickListener(private val mode: Int, private val activity: Any) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (mode) {
                0 -> {

                    val activity = activity as QrCodeActivity
                    bikeMac = ""
                    scannedCode = ""
                    qrCodeText = ""
                    isAvulso = false
                    activity.onBackPressedDispatcher.onBackPressed()
                }
                1 -> {
                    activity as QrCodeActivity

                    val title = activity.getString(R.string.unlock_manually)
                    val subtitle = activity.getString(R.string.unlock_manually_msg)
                    val inflater = activity.layoutInflater
                    // Inflated with a null root because the dialog supplies the parent through
                    // setView.
                    val customView = inflater.inflate(R.layout.insert_mac_popup, null)
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(title)
                    builder.setMessage(subtitle)
                    builder.setCancelable(false)
                    builder.setView(customView)
                    val macAddress = customView.findViewById<EditText>(R.id.edit_text_insert_mac_popup)

                    macAddress.setShakeAnimation(R.drawable.ic_login_senha)
                    macAddress.visibility = View.VISIBLE
                    val clickListener = BuyTicketClickListener(activity, macAddress)
                    builder.setPositiveButton("OK", clickListener)
                    builder.setNegativeButton(
                        activity.getText(R.string.cancel)
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }

                    builder.show()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Stops the camera while the screen is in the background; onResume calls
     * checkCameraPermissions to start it again.
     */
    override fun onPause() {
        super.onPause()
        z_xing_scanner.stopCameraForAllDevices()
    }

    // Requests still pending when the screen closes are dropped with it.
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Forwards the answer to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The result handler and the flash listener are set on every resume before the camera check.
     */
    override fun onResume() {
        super.onResume()
        z_xing_scanner.setResultHandler(this)
        ib_flashlight.setOnClickListener {
            toggleFlashlight()
        }

        checkCameraPermissions()
    }

    /**
     * Any lock state change, whatever its value, closes both Bluetooth helpers and ends the screen
     * with the success message.
     */
    override fun onStateChanged(i: Int) {
        mBleUtil.disconnect()
        mBikeBluetoothUtil.close()
        setResult(Activity.RESULT_OK, Intent().putExtra(AppConstants.EXTRA_UNLOCK_MESSAGE, getString(R.string.unlock_bike_success)))
        finish()
    }
}
