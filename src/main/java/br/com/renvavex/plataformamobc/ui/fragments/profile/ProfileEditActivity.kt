/*
 * Lets a signed-in user edit their stored profile or replace their profile picture, and sends the
 * change through the login presenter. onCreate fills the fields from the user cached in
 * AppPreferences and attaches input masks. It also reads the EDIT_CPF_ACTION flag from the intent
 * and, together with the user's validation state, decides which fields stay editable. Photos from
 * the gallery or camera arrive in onActivityResult, are saved to external storage and kept
 * Base64-encoded in encodedPhoto until the save button sends them. The presenter replies through
 * setLoading, showResult (store the login and close with RESULT_OK) or onDataLoaded (build an
 * error dialog).
 */
package br.com.renvavex.plataformamobc.ui.fragments.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import app.api.model.LoginResponseHolder
import app.contracts.AppComponent
import app.forms.AppConstants
import app.forms.MaskUtils
import app.login.model.LoginPresenter
import app.login.model.LoginView
import app.model.ErrorMessage
import app.models.AppModule
import app.network.payload.UpdateProfilePictureRequest
import app.network.payload.UpdateUserRequest
import app.prefs.AppPreferences
import app.profile.PhotoSourceListener
import app.session.SessionPresenter
import app.ui.base2.BaseActivity
import app.ui.helpers.applyButtonEnabledState
import app.ui.helpers.applyFocusIconNormal
import app.ui.helpers.provideProfileRepository
import app.ui.helpers.provideReportRepository

import br.com.renvavex.mobfacil.R

import kotlinx.android.synthetic.main.activity_profile_edit.*

import x.a.a.g

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

class ProfileEditActivity : BaseActivity(), LoginView, TextView.OnEditorActionListener, MaskUtils.RefreshListener {
    companion object {
        /**
         * Value read for the EDIT_CPF_ACTION extra when the intent lacks it, so none of the
         * flag-specific branches in onCreate match.
         */
        const val DEFAULT_FLAG: Int = 0
    }
    /**
     * Request codes that onActivityResult compares against to tell a gallery pick from a camera
     * capture.
     */
    val galleryRequestCode = 1
    val cameraRequestCode = 2

    /**
     * Base64 JPEG of the last chosen photo. It stays empty until a photo arrives and is sent as is
     * by the picture update.
     */
    private var encodedPhoto = ""
    /**
     * Read with !! in the save handler. Together with the CODE_LENGTH flag it selects the
     * picture-update branch.
     */
    private var isSubmitting: Boolean? = false
    /**
     * Each flag object is handed to the matching MaskUtils watcher and shared with it for the life
     * of the screen.
     */
    private var dobMaskApplied = AtomicBoolean(false)
    private var cpfMaskApplied = AtomicBoolean(false)
    private var cnpjMaskApplied = AtomicBoolean(false)
    private var phoneMaskApplied = AtomicBoolean(false)
    /**
     * Filled from the cached user just before each request. If the cache has no globalId, the
     * previous value, initially empty, is sent.
     */
    private var globalId: String = ""
    private var pendingDialog: g.a? = null

    // never assigned, so the preview of the chosen photo is skipped
    private val profilePictureView: ImageView? = null

    lateinit var injectedHelper : SessionPresenter
    lateinit var presenterLogin : LoginPresenter
    lateinit var appPreferenceHelper: AppPreferences

    override fun showResult(response: LoginResponseHolder) {

        // The new login is stored before the result is set. The caller that started this screen
        // for a result gets RESULT_OK only after that, and the screen then closes.
        appPreferenceHelper.saveCurrentLogin(response)
        setResult(Activity.RESULT_OK)
        this.finish()
    }

    override fun onStateChanged() {
    }

    @Suppress("DEPRECATION")
    private fun saveBitmapAndGetPath(bitmap: Bitmap): String {
        // A null bitmap is rethrown as NoSuchElementException.
        val width = try {
            bitmap.width
        } catch (e: NullPointerException) {
            throw NoSuchElementException("Can't find bitmap on given view/drawable")
        }
        val height = bitmap.height
        val maxSizeDp = 200 // tamanho máximo desejado para a imagem em dp
        // Scales the bitmap so that its longer side equals 200 dp in pixels, keeping the aspect
        // ratio. Example at density 2.0: the limit is 400 px, so a 1200x800 bitmap gets scaleX
        // 0.333 and scaleY 0.5. The smaller value wins and the result is 400x267. A 100x100 bitmap
        // would be scaled up by 4 to 400x400.
        val maxSizeInPx = (maxSizeDp * Resources.getSystem().displayMetrics.density).toInt()
        val scaleX = maxSizeInPx.toFloat() / width
        val scaleY = maxSizeInPx.toFloat() / height
        val scale = if (scaleX <= scaleY) scaleX else scaleY
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        Log.i("Tamanho Bitmap", "width: $width Height: $height")

        val bytes = ByteArrayOutputStream()
        // The resized copy is written as JPEG at quality 70. The Base64 upload in onActivityResult
        // uses the unresized bitmap instead.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes)
        val wallpaperDirectory = File(Environment.getExternalStorageDirectory().toString() + "/plataforma")
        Log.d("fee", wallpaperDirectory.toString())
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }
        try {
            Log.d("heel", wallpaperDirectory.toString())
            val f =
                File(wallpaperDirectory, Calendar.getInstance().timeInMillis.toString() + ".jpg")
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            // Registers the new JPEG with the media scanner so it appears among the device's
            // images.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(f.path),
                arrayOf("image/jpeg"),
                null
            )
            fo.close()
            Log.d("TAG", "File Saved::--->" + f.absolutePath)
            return f.absolutePath
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        // Reached only after an IOException. Callers receive an empty path in that case.
        return ""
    }
    override fun onDataLoaded(error: ErrorMessage) {

        val icon = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
        // The error message is destructured into a title and a body for the dialog builder.
        val (userTitle, userMessage) = error.message
        val dialogBuilder = g.a(this)
            .apply {
                h(R.color.colorPrimary)
                a(R.color.greyish_brown)
                B = icon
                b_3 = userTitle
                k_2 = userMessage
                f(R.string.simple_dialog_text_button)
                e(R.color.colorPrimary)
                w_3 = false
                x_3 = false
            }
        // The builder is always kept in pendingDialog. The call on it below happens only while the
        // window has focus.
        pendingDialog = dialogBuilder

        if (hasWindowFocus()) {
            pendingDialog?.g()
        }
    }

    override fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            progressBar.visibility = View.VISIBLE
            // While loading, the button text is cleared so only the progress bar shows. The false
            // branch restores the label and re-enables the button that the save click disabled.
            bt_update_edit.text = ""
        } else {
            progressBar.visibility = View.GONE
            bt_update_edit.isEnabled = true
            bt_update_edit.text = getString(R.string.salvar)
            bt_update_edit.applyButtonEnabledState(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked. Each branch relies only on whether usable data came back.
        if (requestCode == galleryRequestCode) {
            if (data != null) {
                val contentURI = data.data
                try {
                    val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    // The saved file's path is ignored here. Only the side effect of writing the
                    // resized copy matters.
                    saveBitmapAndGetPath(bitmap)
                    profilePictureView?.setImageBitmap(bitmap)

                    val baos = ByteArrayOutputStream()
                    // The upload copy is the full-size bitmap compressed at quality 10.
                    // Base64.DEFAULT wraps the output with line breaks.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos)
                    val b = baos.toByteArray()
                    encodedPhoto = android.util.Base64.encodeToString(b, Base64.DEFAULT)

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, "Falha!", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == cameraRequestCode) {
            // The camera result is read as a Bitmap from the "data" extra; a cancelled capture
            // brings none and leaves the photo as it was.
            val thumbnail = data?.extras?.get("data") as? Bitmap ?: return
            val path = saveBitmapAndGetPath(thumbnail)
            // If saving failed, the path is empty and decodeFile returns null.
            profilePictureView?.setImageBitmap(BitmapFactory.decodeFile(path))
            val baos = ByteArrayOutputStream()
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 10, baos)
            val b = baos.toByteArray()
            encodedPhoto = android.util.Base64.encodeToString(b, Base64.DEFAULT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // dependency injection
        val componentBuilder = AppComponent.builder()
        // The component has to be built before setContentView. The presenters and preferences it
        // provides are used right after the layout is set.
        componentBuilder.appModule = AppModule(this)
        val component = componentBuilder.build() as AppComponent
        injectedHelper = provideReportRepository(component.sessionPresenterProvider)
        presenterLogin = provideProfileRepository(component.loginPresenterProvider)
        appPreferenceHelper = component.appPreferences()
        presenterLogin = component.provideAuthPresenter()

        setContentView(R.layout.activity_profile_edit)

        // Registers this activity for success and error callbacks before any request can be sent
        // from the save button.
        presenterLogin.onSuccess(this)
        presenterLogin.onError(this)

        val user = appPreferenceHelper.getUser()
        iv_back.setOnClickListener { onBackPressed() }
        if (intent != null) {
            // The flag is read as an int, while layout_cpf below is shown whenever the extra is
            // present, whatever its value.
            val flag = intent.getIntExtra(AppConstants.EDIT_CPF_ACTION, DEFAULT_FLAG)

            if (intent.hasExtra(AppConstants.EDIT_CPF_ACTION)) {
                layout_cpf.visibility = View.VISIBLE
            }

            val name = user?.userName
            // The email field gets user.email and the phone field gets user.cellphone, whatever
            // the local variable names say.
            ed_profile_name.setText(name)
            val phone = user?.email
            ed_email_profile.setText(phone)
            val email = user?.cellphone
            ed_phone_profile.setText(email)
            val cpf = user?.cpf
            ed_cpf_profile.setText(cpf)
            val dob = user?.dob
            edt_dob_profile.setText(dob)
            val cnpj = user?.cnpj
            ed_cnpj_profile.setText(cnpj)
            // The date mask is attached in both modes. In CNPJ mode its flag is then set to true
            // and its field hidden.
            edt_dob_profile.addTextChangedListener(MaskUtils.createWatcher(
                this,
                "##/##/####",
                edt_dob_profile,
                dobMaskApplied,
                this
            ))
            // Requires a stored user. If getUser returns null or isCnpj is null, this throws
            // before any listener is set.
            if (user?.isCnpj!!) {

                ed_cnpj_profile.addTextChangedListener(MaskUtils.createWatcher(
                    this,
                    "##.###.###/####-##",
                    ed_cnpj_profile,
                    cnpjMaskApplied,
                    this
                ))
                ti_cpf.visibility = View.GONE
                ti_calendar.visibility = View.GONE
                dobMaskApplied.set(true)
                ti_cnpj.visibility = View.VISIBLE

                // A CNPJ account shows the CNPJ field with a company-name hint. Otherwise the CPF
                // and birth-date fields are shown.
                ti_name.hint = getString(R.string.name_company)
            }
            else {
                ed_cpf_profile.addTextChangedListener(MaskUtils.createWatcher(
                    this,
                    "###.###.###-##",
                    ed_cpf_profile,
                    cpfMaskApplied,
                    this
                ))
                ti_cpf.visibility = View.VISIBLE
                ti_calendar.visibility = View.VISIBLE
                ti_cnpj.visibility = View.GONE

                ti_name.hint = getString(R.string.name)
            }

            ed_phone_profile.addTextChangedListener(MaskUtils.createWatcher(
                this,
                "(##) #####-####",
                ed_phone_profile,
                phoneMaskApplied,
                this
            ))
            // Field locking applies only when the user may not update freely. The when takes the
            // first match, so a validated CPF overrides any flag, and the photo dialog then does
            // not open. When isEnableToUpdate is true, the fields keep their layout state.
            if (!user.isEnableToUpdate!!) {
                when {
                    user.isCpfValidated!! -> {
                        ed_email_profile.isEnabled = true
                        ed_phone_profile.isEnabled = true
                        ed_profile_name.isEnabled = false
                        ed_cpf_profile.isEnabled = false
                        edt_dob_profile.isEnabled = false
                    }
                    flag == AppConstants.RETRY_COUNT -> {
                       ed_email_profile.isEnabled = true
                       ed_phone_profile.isEnabled = true
                    }
                    flag == AppConstants.PIN_LENGTH -> {
                       ed_email_profile.isEnabled = false
                       ed_phone_profile.isEnabled = false
                    }
                    // In this mode every text field is disabled, and the save button sends a
                    // picture update instead of a profile update. The photo source dialog opens
                    // at once.
                    flag == AppConstants.CODE_LENGTH   -> {
                        // The dialog's two items are handled by PhotoSourceListener, which is
                        // given this activity.
                        val sourceDialog = AlertDialog.Builder(this)
                        sourceDialog.setTitle("Selecionar ação")
                        sourceDialog.setItems(
                            arrayOf("Selecione a foto da galeria", "Capturar foto da câmera"),
                            PhotoSourceListener(this@ProfileEditActivity)
                        )
                        sourceDialog.show()
                        ed_email_profile.isEnabled = false
                        ed_phone_profile.isEnabled = false
                        ed_profile_name.isEnabled = false
                        ed_cpf_profile.isEnabled = false
                        edt_dob_profile.isEnabled = false


                    }
                }
            }



            bt_update_edit.setOnClickListener {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(edt_dob_profile.windowToken, 0)
                // The button stays disabled until the presenter calls setLoading(false).
                bt_update_edit.applyButtonEnabledState(false)
                if (isSubmitting!! || flag == AppConstants.CODE_LENGTH){
                    val cacheData = appPreferenceHelper.getUser()
                    if (cacheData != null) {
                        cacheData.globalId?.let { globalId = it }
                    }
                    val profilePicture =  UpdateProfilePictureRequest(mapOf(
                        Pair("userToken", if(appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken()),
                        Pair("globalid", globalId),
                        Pair("profilePicture", encodedPhoto)
                    ))
                    // If no photo was chosen, profilePicture is an empty string.
                    presenterLogin.loadSession(profilePicture)



                }
                else{
                    val cacheData = appPreferenceHelper.getUser()
                    if (cacheData != null) {
                        cacheData.globalId?.let { globalId = it }
                    }

                    // Both CPF and CNPJ are sent in either mode, taken from the fields exactly as
                    // displayed, along with the stored IMEI.
                    val userRequest = UpdateUserRequest(mapOf(
                        Pair("userToken", if(appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken()),
                        Pair("globalid", globalId),
                        Pair("email", ed_email_profile.text.toString()),
                        Pair("phone", ed_phone_profile.text.toString()),
                        Pair("name", ed_profile_name.text.toString()),
                        Pair("cpf", ed_cpf_profile.text.toString()),
                        Pair("dob", edt_dob_profile.text.toString()),
                        Pair("cnpj", ed_cnpj_profile.text.toString()),
                        Pair("imei", appPreferenceHelper.getImei())

                    ))

                    presenterLogin.loadRecovery(userRequest)
                }

            }

        }
        iv_back.setOnClickListener { finish() }

        // Only the first EDIT_PROFILE entry is applied. With no match or no list, the layout's own
        // title and description stay.
        appPreferenceHelper.getScreenLanguages()?.firstOrNull { it.name == "EDIT_PROFILE" }?.let {
            tv_title.text = it.title
            tv_description.text = it.description
        }

        // The CNPJ field is not given a focus icon.
        applyFocusIconNormal(ed_profile_name, R.drawable.ic_perfil_nome)
        applyFocusIconNormal(ed_phone_profile, R.drawable.ic_perfil_telefone)
        applyFocusIconNormal(ed_email_profile, R.drawable.ic_cadastro_email)
        applyFocusIconNormal(edt_dob_profile, R.drawable.ic_perfil_aniversario)
        applyFocusIconNormal(ed_cpf_profile, R.drawable.ic_perfil_cpf)
    }


    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {

        // Returns true only for the Done action, consuming it. Any other action is left to the
        // default handling.
        return actionId == EditorInfo.IME_ACTION_DONE

    }
}
