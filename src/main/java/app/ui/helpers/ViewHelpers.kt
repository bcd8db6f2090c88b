/*
 * Top-level helpers for Android screens: provider functions that hand back new presenter objects,
 * extension functions that set up toolbars, fragments, dialogs, buttons, icons and text fields,
 * and scanner-camera control. It also has utilities that turn a content or document Uri into a
 * file path, decode an image file down to about 500000 pixels, and build trust managers from a
 * certificate stored in app files. The scanner start and stop helpers keep a running flag in the
 * view's tags, and isCameraStarted reads that flag back. getFilePathFromUri passes its content
 * queries to getDataColumn. The function-typed values and @JvmName wrappers at the end expose the
 * same helpers under other names and call styles, with no logic of their own.
 */
package app.ui.helpers

import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import creditcard.presenter.CreditCardPresenter
import creditcard.presenter.CreditCardPresenterImpl
import app.api.stations.BikeStationPresenterImpl
import app.api.stations.StationPresenter
import app.history.ui.HistoryPresenter
import app.history.ui.HistoryView
import app.login.BoletoPresenter
import app.login.BoletoPresenterImpl
import app.login.DebitoPresenter
import app.login.LoginPresenter as DebitoPresenterImpl
import app.login.model.LoginPresenter
import app.login.model.LoginPresenterImpl
import app.models.Boleto
import app.models.CreditCard
import app.models.Fleet
import app.models.Itinerary
import app.models.Notice
import app.models.Parking
import app.models.Payment
import app.models.Position
import app.models.PaymentModule
import app.models.RateModule
import app.models.Session
import app.models.Setting
import app.models.Vehicle
import app.openrate.RatePresenter
import app.openrate.RatePresenterImpl
import app.openrate.RequestPresenter
import app.openrate.WalletView
import app.parking.ParkingPresenter
import app.parking.ParkingPresenterImpl
import app.payment.PaymentContract
import app.payment.PaymentPresenter
import app.session.SessionPresenter
import app.session.SessionPresenterImpl
import app.ui.focus.GreyPrimaryFocusListener
import app.ui.focus.SelectedIconFocusListener
import me.dm7.barcodescanner.zxing.ZXingScannerView
import scanner.camera.util.CameraIdProvider
import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.Locale
import java.util.regex.Pattern
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Every provider below builds its object on each call, so two calls never share a presenter; a
 * caller that needs one instance across screens must keep the returned object itself.
 */
fun provideRepository(setting: Setting): RequestPresenter {
    return RequestPresenter()
}

fun provideAuthRepository(parking: Parking): ParkingPresenter {
    return ParkingPresenterImpl()
}


/**
 * create scan repository object
 */
fun provideScanRepository(itinerary: Itinerary): StationPresenter {
    return BikeStationPresenterImpl()
}

/**
 * create Session repository object
 */
fun provideSessionRepository(boleto: Boleto): BoletoPresenter {
    return BoletoPresenterImpl()
}

/**
 * create location repository object
 */
fun provideLocationRepository(creditCard: CreditCard): CreditCardPresenter {
    return CreditCardPresenterImpl()
}

/**
 * create notification repository object
 */
fun provideNotificationRepository(fleet: Fleet): DebitoPresenter {
    return DebitoPresenterImpl()
}

fun provideSettingsRepository(vehicle: Vehicle): PaymentContract {
    return PaymentPresenter()
}

fun provideUserRepository(payment: Payment): HistoryView {
    return HistoryPresenter()
}

/**
 * create profile repository object
 */
fun provideProfileRepository(notice: Notice): LoginPresenter {
    return LoginPresenterImpl()
}

fun provideReportRepository(session: Session): SessionPresenter {
    return SessionPresenterImpl()
}

fun provideTicketRepository(position: Position): RatePresenter {
    return RatePresenterImpl()
}


/**
 * For example, a string whose accented vowels are upper case comes back with plain lower-case
 * vowels, because matching ignores case and a final lowercase runs after the replacements.
 */
fun String.removeAccents(): String {
    var result = this
    arrayOf(
        Pattern.compile("[\\u00e2\\u00e3\\u00e1\\u00e0\\u00e4]", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE) to "a",
        Pattern.compile("[\\u00e9\\u00e8\\u00ea\\u00eb]", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE) to "e",
        Pattern.compile("[\\u00ed\\u00ec\\u00ee\\u00ef]", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE) to "i",
        Pattern.compile("[\\u00f3\\u00f2\\u00f4\\u00f5\\u00f6]", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE) to "o",
        Pattern.compile("[\\u00fa\\u00f9\\u00fb\\u00fc]", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE) to "u",
        Pattern.compile("[\\u00e7]", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE) to "c"
    ).forEach { (pattern, replace) ->
        val matcher = pattern.matcher(result)
        // Each pass feeds the previous result into the next pattern, so the six replacements pile
        // up in array order.
        result = matcher.replaceAll(replace)
    }
    // Lowercasing uses the device default locale, so the output can differ on devices set to
    // locales with special casing rules.
    return result.lowercase(Locale.getDefault())
}


/**
 * initialize toolbar and UP navigation
 */
fun AppCompatActivity.setupToolbar(
    @IdRes toolbarId: Int,
    title: String,
    enableUp: Boolean
): ActionBar {
    // Once this toolbar is installed, supportActionBar refers to it, so the title and Up settings
    // below apply to this toolbar.
    setSupportActionBar(findViewById<Toolbar>(toolbarId))

    supportActionBar?.setTitle(title)
    supportActionBar?.setDisplayHomeAsUpEnabled(enableUp)

    Log.d("Plataforma", "Up nav config em $enableUp ${supportActionBar}")

    // The !! throws if the activity has no action bar after the toolbar is installed; callers get
    // a non-null ActionBar or an exception.
    return supportActionBar!!
}

fun AppCompatActivity.showDialogFragment(
    dialogFragment: DialogFragment,
) {
    // The dialog's class name serves as its tag, so this looks for an instance of the same class
    // that is already showing.
    val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
    val prev: Fragment? =
        supportFragmentManager.findFragmentByTag(dialogFragment::class.java.name)
    if (prev != null) {
        // Removing the old instance in the same transaction that shows the new one keeps at most
        // one dialog of this class on screen.
        ft.remove(prev)
    }
    // With the transaction on the back stack, pressing Back pops the dialog and undoes the removal
    // as one step; show commits the transaction itself.
    ft.addToBackStack(null)
    dialogFragment.show(ft, dialogFragment::class.java.name)
}


/**
 * start scanner camera
 */
fun ZXingScannerView.startCameraForAllDevices(context: Context) {
    setBorderColor(Color.RED)
    setLaserColor(Color.YELLOW)
    setAutoFocus(true)
    rotation = 0F
    // The manufacturer check ignores case, so any spelling of that name gets the looser aspect
    // tolerance.
    if (Build.MANUFACTURER.equals("HUAWEI", true)) {
        // Huawei support
        setAspectTolerance(0.5f)
    }
    // The camera id comes from CameraIdProvider, and stopCameraForAllDevices reads the same value,
    // so start and stop refer to the same camera.
    val id = CameraIdProvider.cameraId()
    startCamera(id)
    // remember that the camera is running, see isCameraStarted
    setTag(this.id, true)
}

/**
 * stop scanner camera
 */
fun ZXingScannerView.stopCameraForAllDevices() {
    // The view releases its camera first, then the code below opens the same camera id, where -1
    // means the default camera, and closes it again at once.
    stopCamera()
    val id = CameraIdProvider.cameraId()
    var cam: Camera?
    try {
        cam = if (id == -1) Camera.open() else Camera.open(id)
    } catch (e: Exception) {
        // Any failure to open the camera is swallowed, leaving nothing to release, and the running
        // flag is still cleared below.
        cam = null
    }

    cam?.release()
    // The flag is stored under the view's own id as the tag key, the same key isCameraStarted
    // reads.
    setTag(this.id, false)
}

/**
 * Switch fragment on container layout
 */
fun FragmentManager.switch(
    containerId: Int,
    newFrag: Fragment,
    tag: String
) {
    // newFrag is reassigned when a fragment with this tag already exists, so the instance made
    // primary is always the one held by the manager.
    var newFrag = newFrag
    val frag = findFragmentByTag(tag)
    val ft =
        this.beginTransaction()

    // hide the current primary navigation fragment
    val primary = primaryNavigationFragment
    if (primary != null) {
        // The current primary fragment is hidden, not removed, so it keeps its views and state for
        // when it is switched back.
        ft.hide(primary)
    }

    if (frag == null) {
        // The new fragment is added only the first time this tag appears; after that it is found
        // by tag and shown again, and any later newFrag argument for that tag is ignored.
        ft.add(containerId, newFrag, tag)
    } else {
        newFrag = frag
        ft.show(frag)
    }
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    ft.setPrimaryNavigationFragment(newFrag)
    ft.setReorderingAllowed(true)
    // commitNow runs the transaction synchronously, so primaryNavigationFragment already points to
    // the new fragment when the next switch call reads it.
    ft.commitNow()
}

/**
 * Show or Hide text view something like [View.isVisible()] method
 */
fun TextView.verifity(s: Boolean) {
    // The flag works in reverse: verifity(true) sets the view to GONE, and verifity(false) makes
    // it VISIBLE.
    if (!s) {
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}


/**
 * add fragment to activity container without adding it to the back stack
 */
fun AppCompatActivity.addFragment(
    @IdRes container: Int,
    fragment: Fragment
) {
    // The activity's intent extras become the fragment's arguments, so whatever launched the
    // activity is also passed to this fragment.
    val args = intent.extras
    fragment.arguments = args
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.add(container, fragment, null)
    // commitAllowingStateLoss does not throw if the activity has already saved its state, but then
    // the added fragment is not part of the saved state.
    fragmentTransaction.commitAllowingStateLoss()
}

/**
 * Extension to [MaterialButton], to setup states disabled or enabled.
 * The button style depends on the build flavor.
 **/
fun MaterialButton.btnEnable(enabled: Boolean) {
    if ("mainflavor" == "cityflavor") {
        if (enabled) {
            setTextColor(ContextCompat.getColor(context, R.color.btn_text_color))
            // This branch sets the colour as a background tint list, which keeps the button's own
            // background shape, while the branch below replaces it with a flat colour.
            backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.btn_action_color
                )
            )
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.white))
            backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.colorGreyMedium
                )
            )
        }
    } else {
        if (enabled) {
            setTextColor(ContextCompat.getColor(context, R.color.btn_text_color))
            setBackgroundColor(ContextCompat.getColor(context, R.color.btn_action_color))
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreyMedium))
        }
    }
}

/**
 * Extension to [MaterialButton], to setup states disabled or enabled.
 **/
fun MaterialButton.btnEnabled(enabled: Boolean) {

    if (enabled) {
        // Both isCheckable and isEnabled follow the flag, so a disabled button stops taking clicks
        // as well as changing colour.
        isCheckable = true
        isEnabled = enabled
        // setCornerRadius takes pixels, so the rounding looks different on screens of different
        // density.
        setCornerRadius(80)
        setTextColor(ContextCompat.getColor(context, R.color.btn_text_color))
        setBackgroundColor(ContextCompat.getColor(context, R.color.btn_action_color))
    } else {
        isCheckable = false
        isEnabled = enabled
        setCornerRadius(80)
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreyMedium))
    }
}

/**
 * Extension to [MaterialButton], to setup states disabled or enabled.
 **/
fun MaterialButton.buttonEnabled(enabled: Boolean) {

    // Unlike btnEnabled, this changes only the look; the button's enabled and checkable states
    // stay as they were.
    if (enabled) {
        setCornerRadius(80)
        setTextColor(ContextCompat.getColor(context, R.color.btn_text_color))
        setBackgroundColor(ContextCompat.getColor(context, R.color.btn_action_color))
    } else {
        setCornerRadius(80)
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreyMedium))
    }
}


/**
 * Extension to [ImageView], to setup tintList problem.
 **/
fun ImageView.changeColorFilter(colorButton: Int) {
    // From Android Q on, the BlendMode filter is used; older versions use the PorterDuff mode.
    // Both multiply the icon's pixels by the given colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        colorFilter = BlendModeColorFilter(colorButton, BlendMode.MULTIPLY)
    } else {
        setColorFilter(colorButton, PorterDuff.Mode.MULTIPLY)
    }

}

/**
 * Extension to [ImageView] to apply color to drawable
 */
fun ImageView.changeIVIconSelect(@DrawableRes drawable: Int, @ColorRes colorRes: Int) {

    // If the resource cannot be loaded, d is null and setImageDrawable below clears the image.
    val d = ContextCompat.getDrawable(context, drawable)
    d?.let {
        // mutate gives this drawable its own state, so the tint does not spread to other views
        // that loaded the same resource.
        val d = d.mutate()
        d?.setTint(ContextCompat.getColor(context, colorRes))
    }
    val drawable: Drawable? = d
    setImageDrawable(drawable)
}


/**
 * Applies a [SelectedIconFocusListener] as focus listener to the edittext
 * iconId from drawable
 */
fun EditText.changeIconSelect(iconId: Int) {
    // Each call replaces any focus listener the field had, so only the last listener applied stays
    // in effect.
    this.onFocusChangeListener = SelectedIconFocusListener(this, iconId)
}

/**
 * Applies a [GreyPrimaryFocusListener] as focus listener to the edittext
 */
fun EditText.changeIconSelectNormal(iconId: Int) {
    this.onFocusChangeListener = GreyPrimaryFocusListener(this, iconId)
}


/**
 * Whether the camera was started by [startCameraForAllDevices]
 */
fun ZXingScannerView.isCameraStarted(): Boolean {
    // This returns false if the flag was never set, so a view that was never started reads as
    // stopped.
    return (getTag(id) ?: false) as Boolean
}

/**
 * Turn the flash on or off if the device has one
 */
fun ZXingScannerView.enableFlash(context: Context, value: Boolean) {
    // On devices without a camera flash the request is ignored and gives no error, so callers
    // cannot tell from here whether the flash changed.
    if (isFlashSupported(context)) {
        flash = value
    }
}

/**
 * Check if the device has a camera flash
 */
fun ZXingScannerView.isFlashSupported(context: Context): Boolean {
    val packageManager: PackageManager = context.packageManager
    return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
}

/**
 * Helper to get file path
 */
fun getFilePathFromUri(context: Context, uri: Uri?): String? {
    var path: String? = null
    // Document Uris are resolved by their provider authority; other Uris fall through to the
    // content and file scheme checks below.
    if (DocumentsContract.isDocumentUri(context, uri)) {
        if ("com.android.externalstorage.documents" == uri!!.authority) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split: Array<String> =
                docId.split(":").toTypedArray()
            // A document id such as "primary:DCIM/a.jpg" splits into the volume "primary" and the
            // relative path "DCIM/a.jpg", which is appended to the external storage directory.
            val type = split[0]
            // Ids on any volume other than primary leave path null.
            if ("primary".equals(type, ignoreCase = true)) {
                path =
                    Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if ("com.android.providers.downloads.documents" == uri.authority) {
            val id = DocumentsContract.getDocumentId(uri)
            // The downloads document id is parsed as a Long and appended to the public downloads
            // Uri; an id that is not a number throws NumberFormatException.
            val contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
            )
            path = getDataColumn(context, contentUri, null, null)
        } else if ("com.android.providers.media.documents" == uri.authority) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split: Array<String> =
                docId.split(":").toTypedArray()
            val type = split[0]
            var contentUri: Uri? = null
            // The type part of an id such as "image:42" chooses the media table, and the number
            // after the colon becomes the _id argument of the query below.
            if ("image" == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if ("video" == type) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if ("audio" == type) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            val selection = "_id=?"
            val selectionArgs = arrayOf(
                split[1]
            )
            path = getDataColumn(context, contentUri!!, selection, selectionArgs)
        }
    } else if ("content".equals(uri!!.scheme, ignoreCase = true)) {
        // For this photos authority, the last path segment is returned as it is, without a query;
        // every other content Uri is looked up by its data column.
        path =
            if ("com.google.android.apps.photos.content" == uri.authority) uri.lastPathSegment else getDataColumn(
                context,
                uri,
                null,
                null
            )
    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
        // Uris of any other scheme leave path null.
        path = uri.path
    }
    return path
}

/**
 * Reads the data column of the first row found for the uri
 */
fun getDataColumn(
    context: Context,
    uri: Uri,
    selection: String?,
    selectionArgs: Array<String>?
): String? {
    var cursor: Cursor? = null
    // Only the MediaStore data column is requested, and the value from the first row is returned.
    val column = MediaStore.Images.Media.DATA
    val projection = arrayOf(
        column
    )
    try {
        cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
            // return the requested column.
            val index = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(index)
        }
    } finally {
        // The cursor is closed here whether the method returns a value, returns null or throws.
        cursor?.close()
    }
    return null
}

@Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
fun createTrustManagers(context: Context): Array<TrustManager>? {
    try {
        // Load the CA from an app file
        val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
        // openFileInput reads from the app's private files directory, so the certificate file must
        // have been written there before this runs.
        val caInput: InputStream = context.openFileInput("android_CertificadoAppBikeValido.crt")
        val ca: java.security.cert.Certificate = caInput.use { cf.generateCertificate(it) }

        // Create a KeyStore containing our trusted CAs
        val keyStoreType: String = KeyStore.getDefaultType()
        val keyStore: KeyStore = KeyStore.getInstance(keyStoreType)
        // Loading with null arguments creates an empty keystore, so the one certificate added next
        // is the only trusted entry.
        keyStore.load(null, null)
        keyStore.setCertificateEntry("certificate", ca)

        // Create a TrustManager that trusts the CAs in our KeyStore
        val tmfAlgorithm: String = TrustManagerFactory.getDefaultAlgorithm()
        val tmf: TrustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm)
        // Trust managers built from this keystore accept only chains that lead to that single
        // certificate.
        tmf.init(keyStore)

        return tmf.trustManagers
    } catch (e: Exception) {
        // Any other failure, including a missing file or a bad certificate, is swallowed, and the
        // method returns null instead of throwing.
        if (e is SSLHandshakeException) throw e
    }
    return null
}

/**
 * Decode an image file scaled down to about 500000 pixels
 */
fun decodeScaledBitmap(imagePath: String?): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val `is` = BitmapFactory.Options()
        `is`.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, `is`)
        var scale = 1
        // scale goes up one at a time until width times height divided by scale squared is at most
        // 500000; for a 4000 by 3000 image (12000000 pixels) it stops at 5, where 12000000 / 25 =
        // 480000.
        while (`is`.outWidth * `is`.outHeight * (1.0 / scale.toDouble().pow(2.0)) > 500000) {
            scale++
        }
        if (scale > 1) {
            // Going back one step gives the largest sample size that still leaves more pixels than
            // the target; in the example scale becomes 4, and the image decodes at 1000 by 750 =
            // 750000 pixels.
            scale--
            // scale to max possible inSampleSize that still yields an image
            // larger than target
            val options = BitmapFactory.Options()
            options.inSampleSize = scale
            val sampled = BitmapFactory.decodeFile(imagePath, options)
            // resize to exact desired dimensions, keeping the aspect ratio
            val height = sampled.height.toDouble()
            val width = sampled.width.toDouble()
            // The height solves width times height = 500000 at the sampled aspect ratio:
            // sqrt(500000 / (1000 / 750)) is about 612.4, so the width is about 816.5, and the
            // truncated result is 816 by 612.
            val newHeight: Double = sqrt(500000.0 / (width / height))
            val newWidth: Double = newHeight / height * width
            bitmap =
                Bitmap.createScaledBitmap(
                    sampled,
                    newWidth.toInt(),
                    newHeight.toInt(),
                    true
                )
            // The sampled bitmap is recycled once the scaled copy exists, so only the returned
            // bitmap keeps its pixel memory.
            sampled.recycle()
            System.gc()
        } else {
            // Images already at or below 500000 pixels keep scale 1 and are decoded at full size
            // without resizing.
            bitmap = BitmapFactory.decodeFile(imagePath)
        }
        if (bitmap != null) {
            Log.d(
                "TakePicture",
                "bitmap size - width: " + bitmap.width + ", height: " + bitmap.height
            )
        } else {
            Log.d("TakePicture", "bitmap size - b null")
        }
    } catch (e: java.lang.Exception) {
        // A decode or scaling failure is logged and turned into a null return, so callers must
        // handle null.
        Log.e("TakePicture", e.message, e)
        return null
    }
    return bitmap
}

fun TextInputEditText.onlyUppercase() {
    this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
    // This array replaces every input filter the field had before, so only these two apply
    // afterwards.
    val filters = Array<InputFilter?>(2) { null }
    filters[0] = InputFilter.AllCaps()
    // Input is capped at seven characters after the AllCaps filter has upper-cased it.
    filters[1] = InputFilter.LengthFilter(7)
    this.filters = filters
}

/**
 * The names the screens call these helpers by. Each works as `view.name(x)` and as `name(view, x)`.
 */
val applyButtonEnabledState: MaterialButton.(Boolean) -> Unit = MaterialButton::btnEnabled
val setButtonEnabled: MaterialButton.(Boolean) -> Unit = MaterialButton::btnEnabled
val changeButtonState: MaterialButton.(Boolean) -> Unit = MaterialButton::btnEnabled
/**
 * This one maps to btnEnable, not btnEnabled, so it changes only colours and leaves the enabled
 * and checkable states as they were.
 */
val setButtonEnabledStyle: MaterialButton.(Boolean) -> Unit = MaterialButton::btnEnable
/**
 * This maps to buttonEnabled, which also leaves the enabled state as it was.
 */
val applyButtonCornerStyle: MaterialButton.(Boolean) -> Unit = MaterialButton::buttonEnabled
val setColorFilterMultiply: ImageView.(Int) -> Unit = ImageView::changeColorFilter
val tintIconSelect: ImageView.(Int, Int) -> Unit = ImageView::changeIVIconSelect
val applyFocusIconSelect: EditText.(Int) -> Unit = EditText::changeIconSelect
val applyFocusIconNormal: EditText.(Int) -> Unit = EditText::changeIconSelectNormal
val toggleVisibility: TextView.(Boolean) -> Unit = TextView::verifity
val switchFragment: FragmentManager.(Int, Fragment, String) -> Unit = FragmentManager::switch
val setupPlateInput: TextInputEditText.() -> Unit = TextInputEditText::onlyUppercase

@JvmName("setupToolbarOf") fun setupToolbar(activity: AppCompatActivity, @IdRes toolbarId: Int, title: String, enableUp: Boolean) = activity.setupToolbar(toolbarId, title, enableUp)
@JvmName("showDialogFragmentOn") fun showDialogFragment(activity: AppCompatActivity, dialogFragment: DialogFragment) = activity.showDialogFragment(dialogFragment)
@JvmName("addFragmentTo") fun addFragment(activity: AppCompatActivity, @IdRes container: Int, fragment: Fragment) = activity.addFragment(container, fragment)
@JvmName("enableFlashOf") fun enableFlash(view: ZXingScannerView, context: Context, value: Boolean) = view.enableFlash(context, value)
/**
 * The getter is renamed because a property getter called isCameraStarted would compile to the same
 * JVM signature as the extension function of that name.
 */
@get:JvmName("cameraStarted") val ZXingScannerView.isCameraStarted: Boolean get() = isCameraStarted()
@JvmName("decodeScaledBitmapOf") fun String?.decodeScaledBitmap() = decodeScaledBitmap(this)
/**
 * This overload takes a nullable Uri and returns null for a null Uri, without running any query.
 */
fun getDataColumn(context: Context, uri: Uri?) = uri?.let { getDataColumn(context, it, null, null) }

fun provideRatePresenter(rateModule: RateModule): RatePresenter = RatePresenterImpl()
fun providePaymentPresenter(paymentModule: PaymentModule): PaymentPresenter = PaymentPresenter()

/**
 * Receiver forms of the providers, renamed for the JVM because each would clash with the plain
 * function that takes the same argument.
 */
@JvmName("reportRepositoryOf") fun Session.provideReportRepository() = provideReportRepository(this)
@JvmName("userRepositoryOf") fun Payment.provideUserRepository() = provideUserRepository(this)
@JvmName("sessionRepositoryOf") fun Boleto.provideSessionRepository() = provideSessionRepository(this)
@JvmName("notificationRepositoryOf") fun Fleet.provideNotificationRepository() = provideNotificationRepository(this)
@JvmName("settingsRepositoryOf") fun Vehicle.provideSettingsRepository() = provideSettingsRepository(this)

/**
 * Shows the icon at the start of the field, recoloured on focus like [changeIconSelect], and
 * shakes the field sideways to draw attention to it
 */
fun EditText.setShakeAnimation(@DrawableRes iconId: Int) {
    // The focus listener is set first, then the icon is placed on the left side of the field at
    // its own size.
    changeIconSelect(iconId)
    setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
    // The field moves 12 pixels to the right and back; CycleInterpolator(4f) repeats this four
    // times within the 400 millisecond duration.
    startAnimation(TranslateAnimation(0f, 12f, 0f, 0f).apply {
        duration = 400
        interpolator = CycleInterpolator(4f)
    })
}
