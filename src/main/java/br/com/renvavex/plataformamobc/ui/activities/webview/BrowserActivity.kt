/*
 * Shows a web page inside the app, loading either a URL or an HTML string from the launching
 * intent, with back, forward and bookmark buttons. Bookmarks are per-URL booleans in a private
 * SharedPreferences file, and the bookmark icon's tint shows the current page's state. A file
 * request from the page opens a chooser for gallery or camera, and onActivityResult answers the
 * waiting ValueCallback, shrinking camera photos first. A script call to Android.showToast stores
 * its message and asks the info presenter for data; showInfo then saves the reply and shows that
 * message in a dialog whose OK button closes the activity with RESULT_OK.
 */
package br.com.renvavex.plataformamobc.ui.activities.webview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import br.com.renvavex.mobfacil.R

import com.google.android.material.snackbar.Snackbar

import app.ui.base2.BaseActivity
import app.info.InfoInteractorImpl
import app.info.InfoPresenter
import app.info.InfoPresenterImpl
import app.info.InfoView
import app.webview.BrowserTouchListener
import app.webview.BrowserWebViewClient
import app.session.SessionPresenter
import app.session.SessionView
import app.model.ErrorMessage
import app.api.model.InfoResponseHolder
import app.network.request.AppSessionRequest
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.main.shared.core.di.module.PresenterModule
import app.ui.helpers.provideReportRepository
import app.ui.helpers.tintIconSelect

import f0.a.a.c

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects

import x.a.a.b
import x.a.a.g
import x.a.a.h

class BrowserActivity : BaseActivity(), c, SessionView, InfoView, View.OnClickListener {
    private lateinit var presenterSession: SessionPresenter
    private lateinit var presenterInfo: InfoPresenter
    lateinit var appPreferenceHelper: AppPreferences

    /**
     * Holds the builder most recently made by showErrorDialog or showInfo; each of them shows its
     * dialog only when the window has focus.
     */
    private var alertBuilder: g.a? = null

    /**
     * Created on first use by getCachedView; maps a view id to the view found for it, so repeated
     * lookups skip findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null
    var webView: WebView? = null
    var progressBar: ProgressBar? = null

    private var mainContent: CoordinatorLayout? = null

    /**
     * Set to "file:" plus the temp file's absolute path; createCompressedImageFile drops those
     * five leading characters before decoding.
     */
    var cameraPhotoPath: String? = null

    /**
     * The WebView's pending file request; onShowFileChooser answers any earlier one with null, and
     * onActivityResult answers this one and clears it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)

        val builder = AppComponent.builder()
        builder.appModule = AppModule(this)
        builder.presenterModule = PresenterModule()
        builder.appModule = AppModule(this)
        val component = builder.build() as AppComponent

        presenterSession = provideReportRepository(component.sessionModule)
        Objects.requireNonNull(component.infoModule)
        presenterInfo = InfoPresenterImpl()

        appPreferenceHelper = component.providePreferencesHelper()

        Objects.requireNonNull(component.infoModule)
        presenterInfo = InfoPresenterImpl(InfoInteractorImpl())
        // Passes this activity to both presenters as the receiver of their success and error
        // results.
        presenterSession.onSuccess(this)
        presenterSession.onError(this)

        presenterInfo.onSuccess(this)
        presenterInfo.onError(this)

        // "url" is loaded directly, while the "BaseURL" extra carries HTML content, not an
        // address; it is passed as data to loadDataWithBaseURL below.
        val url = intent.getStringExtra("url")
        var baseUrl = intent.getStringExtra("BaseURL")
        if (url.isNullOrBlank()) finish()

        val journeys = appPreferenceHelper.getScreenLanguages()

        journeys?.find { it?.name == "BUTTON_SUPPORT" }

        // The title is set only when the extra exists; a null value becomes an empty title.
        if (intent.hasExtra("title")) {
            val title = intent.getStringExtra("title") ?: ""
            this.getCachedView(R.id.tv_title).let {
                (it as TextView).text = title
            }
        }

        this.getCachedView(R.id.iv_back).let {
            (it as ImageButton).setOnClickListener(this)
        }

        this.getCachedView(R.id.action_bookmark).let {
            (it as ImageView).setOnClickListener(this)
        }

        this.getCachedView(R.id.action_back).let {
            (it as ImageView).setOnClickListener(this)
        }

        this.getCachedView(R.id.action_forward).let {
            (it as ImageView).setOnClickListener(this)
        }

        webView = this.findViewById(R.id.webView)

        progressBar = this.findViewById(R.id.progressBar)

        mainContent = this.findViewById(R.id.main_content)

        // Exposes JsBridge to page scripts as the global object "Android", so a page can call
        // Android.showToast(message).
        webView!!.addJavascriptInterface(JsBridge(this), "Android")

        // Starting with an empty history means canGoBack is false for the first page, so the back
        // button starts disabled.
        webView!!.clearCache(true)
        webView!!.clearHistory()
        webView!!.webChromeClient = FileChooserClient()
        webView!!.isVerticalScrollBarEnabled = true
        webView!!.webViewClient = BrowserWebViewClient(this)
        val webSettings = webView!!.settings

        webSettings.javaScriptEnabled = true
        // File and content access let the WebView load file: and content: URLs, the schemes used
        // for the picked or captured images.
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.domStorageEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)

        webView!!.setOnTouchListener(BrowserTouchListener(this))

        // With the extra, the HTML string is rendered against the fixed base address, so relative
        // links resolve against that site; without it, the plain URL is loaded.
        if(intent.hasExtra("BaseURL")){
            webView!!.loadDataWithBaseURL("https://shopline.itau.com.br/shopline/shopline.aspx", baseUrl, "text/html", "UTF-8", null);
        }else{
            webView!!.loadUrl(url)
        }

        // Sets the bookmark tint and button states once before any page event arrives.
        updateBookmarkIcon()
        updateNavigationButtons()
    }


    /**
     * Handles file inputs on the page by opening a chooser whose result comes back through
     * onActivityResult.
     */
    internal inner class FileChooserClient : WebChromeClient() {
        override fun onShowFileChooser(
            view: WebView,
            filePath: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Only one request can be pending, so an older one is answered with null (cancelled)
            // before the new one is stored.
            if (this@BrowserActivity.filePathCallback != null) {
                this@BrowserActivity.filePathCallback!!.onReceiveValue(null)
            }
            this@BrowserActivity.filePathCallback = filePath

            // The camera option is offered only when some app can handle ACTION_IMAGE_CAPTURE.
            var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent!!.resolveActivity(this@BrowserActivity.packageManager) != null) {
                var photoFile: File? = null
                try {
                    // createTempFile appends random digits to this "JPEG_<yyyyMMdd_HHmmss>_"
                    // prefix, so two photos in the same second still get distinct names.
                    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                    val imageFileName = "JPEG_$timeStamp" + "_"
                    photoFile = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",  /* suffix */
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    )
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
                } catch (ex: IOException) {
                }
                // If createTempFile threw, the exception was swallowed, photoFile stays null and
                // the camera option is dropped.
                if (photoFile != null) {
                    this@BrowserActivity.cameraPhotoPath = "file:${photoFile.absolutePath}"
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                } else {
                    takePictureIntent = null
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "image/*"

            // With no camera intent, a single empty Intent stands in the initial-intents array.
            val intentArray: Array<Intent> = takePictureIntent?.let { arrayOf(it) }
                ?: arrayOf(Intent())

            // The chooser shows the image picker as its main target and the camera intent as an
            // extra choice.
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Selecione uma opção")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            this@BrowserActivity.startActivityForResult(
                chooserIntent,
                BrowserActivity.FILE_REQUEST_CODE
            )
            // Returning true tells the WebView that filePathCallback will be answered later.
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == BrowserActivity.FILE_REQUEST_CODE && filePathCallback != null) {
            // results stays null when the user cancels or the image can't be produced, and a null
            // result tells the page that nothing was chosen.
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                // A camera app given EXTRA_OUTPUT may return no data Intent, since the photo is
                // already at cameraPhotoPath.
                if (intent == null) {
                    //If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null) {
                        try {
                            results = arrayOf(Uri.parse("file:" + createCompressedImageFile()))
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // A picked image comes back as a URI in dataString; with no URI, the camera
                    // file is used instead.
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    } else {
                        try {
                            results = arrayOf(Uri.parse("file:" + createCompressedImageFile()))
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            // The callback is answered exactly once and then cleared, so the next chooser starts
            // fresh.
            filePathCallback!!.onReceiveValue(results)
            filePathCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Decodes the camera photo, scales it to 500 pixels on its longer side, writes it as a
     * quality-70 JPEG to a new temp file in Pictures and returns that file's plain absolute path;
     * callers add "file:". The original photo file is left in place.
     */
    @Throws(IOException::class)
    internal fun createCompressedImageFile(): String {
        var options = BitmapFactory.Options()
        // strip the "file:" prefix from the camera photo path
        var bitmap = BitmapFactory.decodeFile(this.cameraPhotoPath!!.substring(5), options)

        var width: Int
        var height: Int
        var maxWidth = 500f
        var maxHeight = 500f

        var actualWidth = bitmap.width
        var actualHeight = bitmap.height

        // Pre-scales tall images with integer math: 2000x1000 stays as it is, while 600x1200
        // becomes width 600*500/1200 = 250 and height 500.
        if (actualHeight > 500) {
            actualWidth = actualWidth * 500 / actualHeight
            actualHeight = 500
        }


        val imgRatio = actualWidth.toFloat() / actualHeight

        // The longer side becomes 500: for 2000x1000 the ratio is 2.0, so the result is 500x250;
        // for 250x500 the ratio is 0.5, so the result is 250x500.
        if (imgRatio > 1) {
            width = maxWidth.toInt()
            height = (width / imgRatio).toInt()

        } else {
            height = maxHeight.toInt()
            width = (imgRatio * height).toInt()
        }

        // Passing false turns filtering off, so scaling picks the nearest pixels.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)

        var baos = ByteArrayOutputStream()
        // Quality 70 keeps the JPEG small; the bytes are kept in memory until the file exists.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)


        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_$timeStamp" + "_"
        val photoFile = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        )

        var fos = FileOutputStream(photoFile)
        // use closes the stream even when the write throws.
        fos.use { it.write(baos.toByteArray()) }

        return photoFile.absolutePath
    }


    override fun onResume() {
        super.onResume()
        // Asks for camera and storage permissions only when the launching intent set
        // "needPermission" to true and a check through z.a.p.a.A returns false for either one;
        // z.a.p.a.O is then called with request code 10 and the rationale string.
        val permissions = arrayOf(
            Manifest.permission.CAMERA, Manifest.permission
                .WRITE_EXTERNAL_STORAGE
        )
        val hasInternalStorage: Boolean =
            intent.getBooleanExtra("needPermission", false)
        val needStorageOne = !z.a.p.a.A(this, permissions[0])
        val needStorageTwo = !z.a.p.a.A(this, permissions[1])
        if ((needStorageOne || needStorageTwo) && hasInternalStorage) {
            z.a.p.a.O(
                this,
                this.getString(R.string.storage_permission),
                10,
                permissions[0],
                permissions[1]
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                this.finish()
            }
            R.id.action_bookmark -> {
                // The page URL is the key, and true means bookmarked; each click writes the
                // opposite of the stored value. apply updates the in-memory values at once, so
                // updateBookmarkIcon already reads the new state.
                val url = webView!!.url
                //This for saving bookmarks
                val pref = getSharedPreferences("androidhive", Context.MODE_PRIVATE)
                val editor = pref.edit()
                // here the url address is passed
                // as the key
                if (pref.getBoolean(url, false))
                // here by default the value false is taken
                {
                    // changes the value to false so the bookmark will be removed
                    editor.putBoolean(url, false)
                } else {
                    // adds the bookmark
                    editor.putBoolean(url, true)
                }
                // apply the edits
                editor.apply()
                updateBookmarkIcon()

                // Reads the flag again so the Snackbar text matches the state just saved.
                val url2 = webView!!.url
                val pref2 = getSharedPreferences("androidhive", Context.MODE_PRIVATE)

                var message = " "
                if (pref2.getBoolean(url2, false)) {
                    message = webView!!.title + "is Bookmarked!"
                } else {
                    message = webView!!.title + " removed!"
                }

                Snackbar.make(mainContent!!, message, Snackbar.LENGTH_LONG)
                    .show()
            }
            // Goes back only when there is history, then refreshes both buttons.
            R.id.action_back -> {
                if (webView!!.canGoBack()) webView!!.goBack()
                updateNavigationButtons()
            }
            else -> {
                // Any other clicked id, including action_forward, lands here.
                if (webView!!.canGoForward()) webView!!.goForward()
                updateNavigationButtons()
            }
        }
    }

    /**
     * Its annotated method runs on a WebView thread when a page script calls Android.showToast,
     * not on the main thread.
     */
    private inner class JsBridge(mContext: Context) {
        @JavascriptInterface
        fun showToast(message: String) {
            // Kept in the companion so showInfo can show it once the presenter replies.
            lastToastMessage = message

            // Missing stored values become empty strings so the request can still be built.
            var kmlEmitidoNu = appPreferenceHelper.getKmlBike()?.kmlDate ?: ""
            var kmlEmitidoZae = appPreferenceHelper.getKmlParking()?.kmlDateZae ?: ""

            val kmlImageUrl = appPreferenceHelper.getUser()?.imageVersion ?: ""
            var request = AppSessionRequest(
                kmlEmitidoNu,
                kmlEmitidoZae,
                appPreferenceHelper.getFirebaseToken(),
                kmlImageUrl,
                appPreferenceHelper.getUserToken(),
                ""
            )
            presenterInfo.requestInfo(request)
        }
    }

    /**
     * A direction with no history gets a disabled button dimmed to alpha 0.3; otherwise the button
     * is enabled at full alpha.
     */
    private fun updateNavigationButtons() {
        if (!webView!!.canGoBack()) {
            getCachedView(R.id.action_back).let {
                (it as ImageView).isEnabled = false
            }
            getCachedView(R.id.action_back).let {
                (it as ImageView).alpha = 0.3f
            }
        } else {
            getCachedView(R.id.action_back).let {
                (it as ImageView).isEnabled = true
            }
            getCachedView(R.id.action_back).let {
                (it as ImageView).alpha = 1.0f
            }
        }

        if (!webView!!.canGoForward()) {

            getCachedView(R.id.action_forward).let {
                (it as ImageView).isEnabled = false
            }
            getCachedView(R.id.action_forward).let {
                (it as ImageView).alpha = 0.3f
            }
        } else {
            getCachedView(R.id.action_forward).let {
                (it as ImageView).isEnabled = true
            }
            getCachedView(R.id.action_forward).let {
                (it as ImageView).alpha = 1.0f
            }
        }
    }

    /**
     * Tints the icon with colorPrimary when the current URL is stored as true, and black
     * otherwise.
     */
    private fun updateBookmarkIcon() {
        val url = webView!!.url
        val pref = getSharedPreferences("androidhive", Context.MODE_PRIVATE)
        if (pref.getBoolean(url, false)) {

            getCachedView(R.id.action_bookmark).let {
                tintIconSelect(it as ImageView, R.drawable.ic_bookmark, R.color.colorPrimary)
            }
        } else {
            getCachedView(R.id.action_bookmark).let {
                tintIconSelect(it as ImageView, R.drawable.ic_bookmark, R.color.black)
            }

        }
    }

    /** The page's bookmark, back and forward buttons stand where the options menu was: BrowserWebViewClient
     *  rebuilds it on every page start, finish and error, and that refreshes them. */
    override fun invalidateOptionsMenu() {
        super.invalidateOptionsMenu()
        updateBookmarkIcon()
        updateNavigationButtons()
    }

    /**
     * The OK listener opens error.message.url in an outside app only when action is true and
     * actionRedirect is "WEB"; it always dismisses the dialog.
     */
    override fun showErrorDialog(error: ErrorMessage) {

        val icon = getDrawable(R.drawable.ic_alert_message)

        val listener = object : g.f {
            override fun a(dialog: g, which: b) {
                if (error.message.action == true && error.message.actionRedirect == "WEB") {
                    val openURL = Intent(android.content.Intent.ACTION_VIEW)
                    openURL.data = Uri.parse(error.message.url)
                    this@BrowserActivity.startActivity(openURL)
                }
                dialog.dismiss()
            }
        }


        alertBuilder = g.a(this).apply {
            h(R.color.colorPrimary)
            a(R.color.greyish_brown)

            B = icon
            b_3 = error.message.userTitle
            // The message is treated as HTML, so its markup is rendered.
            k_2 = Html.fromHtml(error.message.userMessage)
            l = getString(R.string.ok)
            e(R.color.colorPrimary)
            p = h.c(a_4, R.color.greyish_brown)
            S = true
            t = listener
            w_3 = false
            x_3 = false
        }

        if (hasWindowFocus()) {
            alertBuilder?.g()
        }
    }

    var pageScale = 0f

    /**
     * A view is looked up once per id and then served from viewCache.
     */
    fun getCachedView(id: Int): View {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!!.getOrPut(id, { findViewById(id) })
    }

    /**
     * The loading, session and error-string callbacks do nothing here.
     */
    override fun showLoading(isShown: Boolean) {
    }

    override fun setSessionActive(isActive: Boolean) {
    }

    override fun showError(throwable: String) {
    }

    /**
     * Saves the reply, sets the phone number through a safe-call chain (null if any part is
     * missing), then shows lastToastMessage in a dialog.
     */
    override fun showInfo(infoResponse: InfoResponseHolder) {

        appPreferenceHelper.saveCurrentInfo(infoResponse)

        if ("sampleapp" == "samplecity") {
            appPreferenceHelper.setPhone(infoResponse?.response?.configuration?.initialCellphone)
        } else {
            appPreferenceHelper.setPhone(infoResponse?.response?.configuration?.callCenter)
        }

        val icon = getDrawable(R.drawable.ic_alert_message)

        val listener = object : g.f {
            override fun a(dialog: g, which: b) {
                // OK reports RESULT_OK to the caller and closes this screen.
                this@BrowserActivity.setResult(Activity.RESULT_OK)
                this@BrowserActivity.finish()
                dialog.dismiss()
            }
        }


        alertBuilder = g.a(this).apply {
            h(R.color.colorPrimary)
            a(R.color.greyish_brown)

            B = icon
            b_3 = getString(R.string.alert)
            k_2 = Html.fromHtml(lastToastMessage)
            l = getString(R.string.ok)
            e(R.color.colorPrimary)
            p = h.c(a_4, R.color.greyish_brown)
            S = true
            t = listener
            w_3 = false
            x_3 = false
        }

        if (hasWindowFocus()) {
            alertBuilder?.g()
        }

    }

    override fun C(requestCode: Int, perms: MutableList<String>) {

    }

    override fun J(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * Being in the companion, lastToastMessage is shared by every instance; FILE_REQUEST_CODE
     * marks the chooser's result in onActivityResult.
     */
    companion object {
        var lastToastMessage = ""

        private const val FILE_REQUEST_CODE = 1
    }

}
