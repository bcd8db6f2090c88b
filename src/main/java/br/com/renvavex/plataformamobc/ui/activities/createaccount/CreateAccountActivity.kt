/*
 * Runs the account registration screen: each input field gets a watcher that records whether its
 * content is acceptable, and every change ends in updateSubmitButton, which combines those flags
 * into formValid and enables or disables the create button. Submitting builds a
 * UserRegistrationRequest from the fields and hands it to the injected presenter, which answers
 * through setLoading, showResult on success or onDataLoaded with an ErrorMessage. Document photos
 * go through launchCamera and createImageFile, which store the file path in cameraPhotoPath, and
 * return in onActivityResult as a Base64 string kept in documentImage. A country chosen in
 * FlagActivity also returns through onActivityResult and swaps the phone mask and the CPF or
 * passport fields. Injection in onCreate must run before the presenter or preferences are used.
 */
package br.com.renvavex.plataformamobc.ui.activities.createaccount

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import app.ui.helpers.applyFocusIconSelect
import app.ui.helpers.decodeScaledBitmap
import app.ui.helpers.getFilePathFromUri
import app.ui.helpers.setButtonEnabledStyle
import app.ui.helpers.setColorFilterMultiply
import app.model.Country
import app.model.NamedToken as Enterprise
import app.model.ErrorMessage
import app.api.model.LoginResponseHolder
import app.network.payload.UserRegistrationRequest
import app.prefs.AppPreferences
import app.contracts.AppComponent as DaggerActivityComponent
import app.models.AppModule as ActivityModule
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import br.com.renvavex.plataformamobc.ui.helpers.UiHelper
import app.login.model.LoginPresenter
import app.login.model.LoginPresenterImpl
import app.login.model.LoginView
import app.ui.base2.BaseActivity
import app.createaccount.dialog.CreateAccountDialogListener
import br.com.renvavex.plataformamobc.utils.DeviceChecker
import app.forms.MaskUtils
import app.forms.MaskWatcher
import app.forms.ReportDialogListener
import app.forms.SafetyNetAttestation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Picasso
import f0.a.a.c
import kotlinx.android.synthetic.main.activity_create_account.*
import x.a.a.g
import x.a.a.h
import z.a.p.a
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/**
 * Acts as its own listener for mask refreshes, keyboard actions, spinner selections and presenter
 * results, so the watchers, the spinner and injectPresenter all receive this same object.
 */
class CreateAccountActivity : BaseActivity(),
    MaskUtils.RefreshListener,
    c,
    TextView.OnEditorActionListener,
    LoginView,
    AdapterView.OnItemSelectedListener {

    /**
     * The plain Boolean flags are written only by listeners defined in this class; the
     * AtomicBoolean ones are also handed as objects to mask watchers, so a watcher and
     * updateSubmitButton work on the same holder.
     */
    private var nameValid = false
    private var emailValid = false
    private var passwordValid = false
    private var dobValid = AtomicBoolean(false)
    private var cpfValid = AtomicBoolean(false)
    private var passportValid = false
    private var cnpjValid = AtomicBoolean(false)
    private var phoneValid =  AtomicBoolean(false)
    private var termsAccepted = false
    private var formValid = false
    private var hasStreet = false
    /**
     * Sent in the request; the agree checkbox in onCreate switches it between "N" and "S".
     */
    private var personType = "N"
    /**
     * Both defaults are replaced later: the spinner sets the enterprise, and the first active
     * country, or the one returned by FlagActivity, sets the country.
     */
    private var selectedEnterprise = Enterprise()
    private var selectedCountry = Country()
    /**
     * True after the second radio option is chosen; sent as the text "true" or "false".
     */
    private var isCompany = false

    @Inject
    lateinit var uiHelper: UiHelper

    @Inject
    lateinit var presenter: LoginPresenter

    @Inject
    lateinit var appPreferenceHelper: AppPreferences

    private val permissionRequestCode = 100
    /**
     * Absolute path of the last file made by createImageFile; onActivityResult reads it for
     * request code 2 and checks whether it exists.
     */
    private var cameraPhotoPath = ""
    /**
     * Base64 JPEG of the chosen document photo, or empty if none was loaded or decoding failed;
     * sent as it stands in the request.
     */
    private var documentImage = ""
    /**
     * Stays empty unless the configuration holds an attestation key, in which case onCreate fills
     * it once.
     */
    private var attestationToken = ""
    private var alertBuilder: g.a? = null
    private var phoneWatcher: TextWatcher? = null
    private var cpfMaskWatcher: TextWatcher? = null
    private var cnpjMaskWatcher: TextWatcher? = null
    /**
     * Name field text sizes in sp, switched at 18 characters by the name watcher.
     */
    private var nameTextSize = 24f
    private var nameTextSizeLong = 20f

    /**
     * Starts a capture with request code 2; the result is decoded in onActivityResult from
     * cameraPhotoPath.
     */
    fun takeImage() = launchCamera(this)

    companion object {

        fun launchCamera(activity: CreateAccountActivity) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // When no app can handle the capture intent, nothing happens and no file is created.
            if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
                val photoFile: File
                try {
                    // Creating the file also records its path in cameraPhotoPath, which the result
                    // handler reads later.
                    photoFile = activity.createImageFile()
                } catch (ex: IOException) {
                    Toast.makeText(activity, "Photo file can't be created, please try again", Toast.LENGTH_SHORT).show()
                    return
                }

                // The camera app writes through this FileProvider content URI, whose authority
                // comes from a string resource, instead of a raw file path; the two grant flags
                // let it read and write that URI.
                val uri = FileProvider.getUriForFile(activity, activity.getString(R.string.content_provider), photoFile)

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                activity.startActivityForResult(takePictureIntent, 2)
            }
        }

        fun toggleBottomSheet(activity: CreateAccountActivity, bottomSheetBehavior: BottomSheetBehavior<*>) { // Accordingly changing the sheet state
            // Hidden or expanded collapse and collapsed expands; transient states such as dragging
            // or settling match no branch, so a click during an animation does nothing.
            when (bottomSheetBehavior.state) {
                BottomSheetBehavior.STATE_HIDDEN,
                BottomSheetBehavior.STATE_EXPANDED -> bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                BottomSheetBehavior.STATE_COLLAPSED -> bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    // Method injection: keeps the presenter and hands it this view
    @Inject
    fun injectPresenter(presenter: LoginPresenterImpl) {
        this.presenter = presenter
        presenter.setView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the synthetic view lookups below, and presenter.onAttach
        // can only run after injection has filled presenter.
        setContentView(R.layout.activity_create_account)
        DaggerActivityComponent.builder()
            .activityModule(ActivityModule(this))
            .build()
            .inject(this)
        presenter.onAttach(this)

        // Requested once at start; the returned token is stored and sent with the registration
        // request.
        val att = appPreferenceHelper.getConfiguration().attestationKey
        if (att != null) {
            val safetyData = SafetyNetAttestation(this, att)
            attestationToken = safetyData.requestAttestation()
        }

        // The person or company radio group is visible in one build flavor only; elsewhere it is
        // hidden and its change handler cannot be triggered by the user.
        if (BuildConfig.FLAVOR == "curitiba") {
            rg_pessoas.visibility = View.VISIBLE
        } else {
            rg_pessoas.visibility = View.GONE
        }

        // The messaging token arrives asynchronously and is saved to preferences only when the
        // task succeeds; a failed task saves nothing.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val msg = task.result.toString()
                appPreferenceHelper.setFirebaseToken(task.result.toString())
            }
        }

        listOf(
            tie_name to R.drawable.ic_cadastro_cpf_copy,
            tie_email to R.drawable.ic_cadastro_email_copy,
            tie_senha to R.drawable.ic_login_senha_copy,
            tie_telefone to R.drawable.ic_celular_copy,
            tie_cpf to R.drawable.ic_register_cpf_user_copy,
            tie_cnpj to R.drawable.ic_register_cpf_user_copy,
            tie_passaport to R.drawable.ic_register_cpf_user_copy,
            tie_dob to R.drawable.ic_register_date_of_birth_copy,
            tie_rua to R.drawable.ic_home_copy

        ).forEach { (view, drawable) ->
            view.applyFocusIconSelect(drawable)
        }

        // Builds a #rrggbb string for the HTML text: the colour int is ARGB, masking with
        // 0x00ffffff drops alpha, and %06x pads to six hex digits, so 0xFF1A2B3C becomes "1a2b3c"
        // and the string resource receives "#1a2b3c".
        val hexString = String.format("%06x", ContextCompat.getColor(this, R.color.term_button_color) and 0x00ffffff)
        val src = getString(R.string.criar_conta, "#$hexString")
        // Html.fromHtml with flags exists only from API 24; older devices use the deprecated
        // one-argument form. The same split repeats for the terms text.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(src, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(src)
        }
        tv_do_create.text = result

        val srcTerm = getString(R.string.termo, "#$hexString")
        val resultTerm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(srcTerm, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(srcTerm)
        }
        tv_term.text = resultTerm

        val srcAgree = appPreferenceHelper.getConfiguration().agreeCollectDataText
        // A null or empty data-collection text hides the agree block instead of showing an empty
        // label.
        if (srcAgree == null || srcAgree.isEmpty()){
            cl_agree.visibility = View.GONE
        } else {
            cl_agree.visibility = View.VISIBLE
            tv_agree_collect_data.text = srcAgree
        }

        // Runs before any input, so with every flag false the create button starts disabled.
        updateSubmitButton()

        // The default country is the first entry in the stored list whose active flag is true.
        selectedCountry = appPreferenceHelper.getCountries()?.filter { it.active == true }?.firstOrNull()!!

        selectedCountry.flag?.let { flagUrl ->
            if (flagUrl.isNotEmpty()) {
                try {
                    Picasso.get().load(flagUrl).into(iv_flag, null)
                } catch (e: Exception) {
                    // The flag image is optional; loading failures are ignored
                }
            }
        }

        // A country without a mask gets no phone watcher, so nothing here changes phoneValid.
        phoneWatcher = selectedCountry.mask?.let { mask ->
            MaskWatcher(mask, tie_telefone, phoneValid, this)
        }

        phoneWatcher?.let { tie_telefone.addTextChangedListener(it) }

        // Request code 3; the chosen country comes back in onActivityResult under the extra
        // "country".
        iv_flag.setOnClickListener {
            startActivityForResult(Intent(this, FlagActivity::class.java), 3)
        }

        tie_name.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-blank name counts as valid; its length is not checked.
                nameValid = !s.isNullOrBlank()
                updateSubmitButton()
                // More than 18 characters switches to the smaller size: 19 characters give 20sp,
                // 18 give 24sp.
                if (s?.length!! > 18){
                    tie_name.textSize = nameTextSizeLong
                } else {
                    tie_name.textSize = nameTextSize
                }

            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        tie_dob.addTextChangedListener(object : TextWatcher {

            // dobValid is not touched here; it is the holder handed to the date mask watcher added
            // further down.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        tie_passaport.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-blank passport text counts; it matters only where the alternative clause
                // of updateSubmitButton applies.
                passportValid = !s.isNullOrBlank()
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        tie_cpf.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // CPF validity is not decided here; cpfValid is the holder passed to the CPF mask
                // watcher.
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        tie_rua.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A street is required only by the flavor branch of updateSubmitButton that reads
                // hasStreet.
                hasStreet = !s.isNullOrBlank()
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        tie_email.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank or non-matching input sets emailValid false and puts the invalid-email
                // error on the field; a matching address only sets the flag.
                if (!s.isNullOrBlank()) {
                    val email = tie_email.text.toString()
                    if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        emailValid = true
                    } else {
                        emailValid = false
                        tie_email.error = getString(R.string.email_invalido)
                    }
                } else {
                    emailValid = false
                    tie_email.error = getString(R.string.email_invalido)
                }
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        tie_telefone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // phoneValid is the holder passed to the country's MaskWatcher; this watcher only
                // re-evaluates the button.
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        tie_senha.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-blank password is accepted; no length or strength rule applies.
                passwordValid = !s.isNullOrBlank()
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        // Gets the date pattern, the shared dobValid holder and this activity, which implements
        // the RefreshListener whose onStateChanged reruns updateSubmitButton.
        tie_dob.addTextChangedListener(
            MaskUtils.ValidatingMaskWatcher(
                    "##/##/####",
                    tie_dob,
                    dobValid,
                    this,
                    this
            )
        )

        bt_back.setOnClickListener(ActionClickListener(this))

        tv_mostrar_senha.setOnCheckedChangeListener(CheckChangeListener(this))

        // Only sets the value sent as personType; it plays no part in form validity.
        cb_agree.setOnCheckedChangeListener { _, isChecked ->
            personType = if (isChecked) {
                "S"
            } else {
                "N"
            }
        }

        // Flips termsAccepted on each click. updateSubmitButton never reads this flag, which is
        // why the create-button handler below checks termsAccepted and formValid together.
        cb_term.setOnClickListener {
            termsAccepted = !termsAccepted
            bt_create_account.isEnabled = termsAccepted
            setButtonEnabledStyle(bt_create_account, termsAccepted && formValid)
        }

        bt_create_account.setOnClickListener {
            // Both conditions true submits; an incomplete form shows the fill-in message even when
            // the terms are also unaccepted, otherwise the terms message is shown.
            if (termsAccepted && formValid) {
                submitRegistration()
            } else if (!formValid){
                showToast2(this, getString(R.string.preencha_campos), Toast.LENGTH_SHORT)
            }else {
                showToast2(this, getString(R.string.termo_uso_button), Toast.LENGTH_SHORT)
            }
        }

        tv_term.setOnClickListener {
            val bundle = Bundle()
            // Passes the configured terms URL to BrowserActivity under the key "url".
            bundle.putString("url", appPreferenceHelper.getConfiguration().termsUrl)
            openActivityWithExtras(BrowserActivity::class.java, bundle)
        }

        // The primary-colour multiply filter on the background applies to every flavor except the
        // four listed.
        if (!(BuildConfig.FLAVOR == "recife" || BuildConfig.FLAVOR == "fortaleza" || BuildConfig.FLAVOR == "saojosedoscampos" || BuildConfig.FLAVOR == "zaepelotas")){
            iv_background.setColorFilterMultiply(ContextCompat.getColor(this, R.color.colorPrimary))
        }

        // Installed at start so the CPF mask works before any radio choice; the reference is kept
        // so the radio handler can remove it.
        cpfMaskWatcher = MaskUtils.ValidatingMaskWatcher(
                    "###.###.###-##",
                    tie_cpf,
                    cpfValid,
                    this,
                    this
            )
        tie_cpf.addTextChangedListener(cpfMaskWatcher)

        rg_pessoas.setOnCheckedChangeListener {
            // Any switch clears every document flag and the date text, so a CPF or CNPJ that was
            // valid before must be re-entered to count. The old watcher is removed before a new
            // one is added, so the field never carries two mask watchers.
            _, checkedId ->
            cpfValid.set(false)
            cnpjValid.set(false)
            dobValid.set(false)
            tie_dob.setText("")
            if (checkedId == R.id.rb_pessoa_fisica){
                isCompany = false
                textInputLayout_dob.visibility = View.VISIBLE
                textInputLayout_cpf.visibility = View.VISIBLE
                textInputLayout_cnpj.visibility = View.GONE
                textInputLayout_name.hint = getString(R.string.name_complete)
                tie_cpf.removeTextChangedListener(cpfMaskWatcher)
                cpfMaskWatcher = MaskUtils.ValidatingMaskWatcher(
                            "###.###.###-##",
                            tie_cpf,
                            cpfValid,
                            this,
                            this
                    )
                tie_cpf.addTextChangedListener(cpfMaskWatcher)

            } else {
                isCompany = true
                // The company path hides the date field, so dobValid is forced true to keep it
                // from blocking updateSubmitButton.
                dobValid.set(true)
                textInputLayout_dob.visibility = View.GONE
                textInputLayout_cpf.visibility = View.GONE
                textInputLayout_cnpj.visibility = View.VISIBLE
                textInputLayout_name.hint = getString(R.string.name_company)
                tie_cnpj.removeTextChangedListener(cnpjMaskWatcher)
                cnpjMaskWatcher = MaskUtils.ValidatingMaskWatcher(
                            "##.###.###/####-##",
                            tie_cnpj,
                            cnpjValid,
                            this,
                            this
                    )
                tie_cnpj.addTextChangedListener(cnpjMaskWatcher)
            }
        }

        // In this flavor the enterprise spinner and street field are shown, and the spinner lists
        // the enterprises of the stored bike project.
        if (BuildConfig.FLAVOR == "mobfacil") {
            cl_empreendimento.visibility = View.VISIBLE
            textInputLayout_rua.visibility = View.VISIBLE
            cl_image.visibility = View.GONE
            sp_empreendimento.onItemSelectedListener = this
            val bikeProjects = appPreferenceHelper.getBikeProject().enterprises
            val adapter1 = ArrayAdapter(this, R.layout.spinner_item, bikeProjects)
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            sp_empreendimento.adapter = adapter1

            // Getting the instance of Bottom Sheet behavior
            val bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet)

            cl_image.setOnClickListener(BottomSheetClickListener(this, bottomSheetBehavior))
            // Setting onClickListener for the button
            ib_close.setOnClickListener(BottomSheetClickListener(this, bottomSheetBehavior))
        }
        bt_add_photo.setOnClickListener {

            val requiredPermissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Both results must be true to show the source chooser; otherwise a.O is called with
            // the rationale text, permissionRequestCode and both permission names.
            val hasCamera = a.A(this, requiredPermissions[0])
            val hasWrite = a.A(this, requiredPermissions[1])

            if (hasCamera && hasWrite) {
                AlertDialog.Builder(this@CreateAccountActivity).apply {
                    setTitle(getString(R.string.select_action))
                    val options = arrayOf(
                        getString(R.string.select_photo_camera),
                        getString(R.string.captura_photo_camera)
                    )
                    // The two option labels are handled by CreateAccountDialogListener, which
                    // receives this activity.
                    setItems(options, CreateAccountDialogListener(this@CreateAccountActivity))
                }.show()
            } else {
                a.O(
                    this,
                    getString(R.string.rationale_camera),
                    permissionRequestCode,
                    requiredPermissions[0], requiredPermissions[1]
                )
            }
        }


        if (BuildConfig.FLAVOR == "saojosedoscampos"){
            tv_do_create.setTextColor(ContextCompat.getColor(this, R.color.color_project))
        }

    }
    override fun onItemSelected(parant: AdapterView<*>, arg1: View, position: Int, id: Long) {
        // The spinner holds Enterprise items, so the cast matches the adapter built in onCreate;
        // the choice is kept for its token in the request.
        val selectedItem = parant.getItemAtPosition(position) as Enterprise
        selectedEnterprise = selectedItem
    }

    override fun onNothingSelected(arg0: AdapterView<*>) { /* No action */ }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the keyboard submits directly and consumes the event; other actions return false
        // so default handling continues.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitRegistration()
            true
        } else {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so documentImage and cameraPhotoPath keep their earlier
        // values.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1 || requestCode == 2) {
                val imagePath = File(cameraPhotoPath)
                val imageUri = if (imagePath.exists()) {
                    Uri.fromFile(imagePath)
                } else {
                    null
                }
                val ivDoc: ImageView = this.iv_document

                val encodedString = try {
                    val uri = data?.data
                    // Code 2 reads the file the camera wrote at cameraPhotoPath; code 1 resolves a
                    // file path from the returned URI.
                    val imagem = when(requestCode) {
                        2 -> cameraPhotoPath
                        else -> getFilePathFromUri(this, uri)
                    }
                    // A null path or bitmap yields an empty string, clearing documentImage. A
                    // decoded bitmap is shown in the preview as decoded, while the uploaded copy
                    // is JPEG at quality 10, Base64-encoded with Base64.DEFAULT, which wraps
                    // lines.
                    val bitmap = if (imagem != null) decodeScaledBitmap(imagem) else null
                    if (bitmap != null) {
                        ivDoc.clearColorFilter()
                        ivDoc.setImageBitmap(bitmap)
                        val outputStream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream)
                        val img: ByteArray? = outputStream.toByteArray()
                        Base64.encodeToString(img, Base64.DEFAULT)
                    } else {
                        ""
                    }
                } catch (e: IOException) {
                    Toast.makeText(this, getString(R.string.falha_image), Toast.LENGTH_SHORT).show()
                    ""
                } catch (e: Exception) {
                    Toast.makeText(this, getString(R.string.falha_image), Toast.LENGTH_SHORT).show()
                    ""
                }
                documentImage = encodedString
                // Atualiza a interface do usuário e o botão de envio após carregar a imagem
                afterImage()
            }
            // Result code 3 comes from FlagActivity. An active country shows CPF, hides the
            // passport field and marks the passport as not given. An inactive one shows the passport
            // field and forces cpfValid true, so the hidden CPF field does not block the form. A
            // null active flag leaves both fields as they are.
            if(requestCode == 3) {
                val country = data?.getParcelableExtra<Country>("country")
                country?.let { c ->
                    selectedCountry = c
                    c.flag?.let { flagUrl ->
                        val ivFlag: ImageView = this.iv_flag
                        if (flagUrl.isNotEmpty()) {
                            try {
                                Picasso.get().load(flagUrl).into(ivFlag, null)
                            } catch (e: Exception) {
                                // The flag image is optional; loading failures are ignored
                            }
                        }
                    }
                    c.active?.let { isActive ->
                        if (isActive) {
                            passportValid = false
                            textInputLayout_passaport.visibility = View.GONE
                            textInputLayout_cpf.visibility = View.VISIBLE
                        } else {
                            cpfValid.set(true)
                            textInputLayout_passaport.visibility = View.VISIBLE
                            textInputLayout_cpf.visibility = View.GONE
                        }
                    }

                    // The phone text is cleared while the old mask watcher is still attached, then
                    // that watcher is replaced by one built from the new country's mask; a country
                    // without a mask leaves no mask watcher on the field.
                    tie_telefone.setText("")
                    tie_telefone.removeTextChangedListener(phoneWatcher)

                    phoneWatcher = c.mask?.let { mask ->
                        MaskWatcher(mask, tie_telefone, phoneValid, this)
                    }

                    phoneWatcher?.let { tie_telefone.addTextChangedListener(it) }
                }
            }
        }
    }

    private fun afterImage() {
        bt_add_photo.text = getString(R.string.trocar_imagem)
        tv_image.text = getString(R.string.trocar_imagem)
        updateSubmitButton()
    }

    fun submitRegistration() {
        // The button is disabled first so repeated taps do not send twice; onDataLoaded enables it
        // again.
        bt_create_account.isEnabled = false
        setButtonEnabledStyle(bt_create_account, false)
        hideKeyboard()

        // Phone, CPF, CNPJ and passport go through MaskUtils.stripSymbols; name, email, password,
        // date and address are sent as typed, and every field is read whether visible or hidden.
        val request = UserRegistrationRequest(
            tie_name.text.toString(),
            tie_email.text.toString(),
            MaskUtils.stripSymbols(tie_telefone.text.toString()),
            MaskUtils.stripSymbols(tie_cpf.text.toString()),
            MaskUtils.stripSymbols(tie_cnpj.text.toString()),
            0.toString(),
            tie_senha.text.toString(),
            tie_dob.text.toString(),
            personType,
            selectedEnterprise.token.toString(),
            tie_rua.text.toString(),
            tie_quadra.text.toString(),
            tie_lote.text.toString(),
            documentImage,
            isCompany.toString(),
            selectedCountry.countryCode.toString(),
            MaskUtils.stripSymbols(tie_passaport.text.toString()),
            attestationToken
        )

        try {
            val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connMgr.activeNetworkInfo

            // Without an active connected network nothing is sent; an ErrorMessage with the alert
            // title and the no-connection text goes to onDataLoaded, which re-enables the button.
            if (networkInfo != null && networkInfo.isConnected) {
                presenter.createAccount(request)
            } else {
                val msg = ErrorMessage()
                msg.message.userTitle = getString(R.string.alert)
                msg.message.userMessage = getString(R.string.message_internet_connection)
                onDataLoaded(msg)
            }

        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val title = ""
            val message = ""
            // Both strings are empty, so this path always shows the alert title and the
            // internet-error message.
            val displayTitle = if (title.isEmpty()) {
                getString(R.string.alert)
            } else {
                title
            }

            val displayMessage = if (message.isNotEmpty()) {
                message
            } else {
                getString(R.string.message_internet_error)
            }
            val msg = ErrorMessage()
            msg.message.userTitle = displayTitle
            msg.message.userMessage = displayMessage
            onDataLoaded(msg)
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val imageFileName = "RENVAVEX_$timeStamp"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts a generated number between prefix and suffix, so two captures in
        // the same second still get distinct names.
        val image =  File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )
        // Recorded before returning so onActivityResult can find the capture even when the result
        // intent carries no URI.
        cameraPhotoPath = image.absolutePath
        return image
    }

    override fun J(requestCode: Int, perms: List<String>) {}

    override fun C(requestCode: Int, perms: List<String>) {
        // Shows the image-sending problem message; the callback J above does nothing.
        showToast2(this, getString(R.string.problemas_enviar_imagem))
    }

    override fun onResume() {
        super.onResume()
        // When DeviceChecker.isValid fails, its builder is kept in alertBuilder and g() is called
        // on it only if the window already has focus.
        if (!DeviceChecker.isValid(this)) {
            alertBuilder = DeviceChecker.buildDialog(this)
            if (hasWindowFocus()) {
                alertBuilder?.g()
            }
        }
    }

    fun hideKeyboard(){
        // Any view in the window supplies the same token; the password field is used.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(tie_senha.windowToken, 0)
    }

    /**
     * Reruns the button check whenever a mask listener reports a change.
     */
    override fun onStateChanged() = updateSubmitButton()

    fun updateSubmitButton() {
        // One flavor needs CPF, date, street and the rest; the others accept any one of CNPJ,
        // passport or CPF. Example: a company sign-up elsewhere with a valid CNPJ has dobValid
        // forced true by the radio handler, so email, name, password and phone decide the result.
        formValid = if (BuildConfig.FLAVOR == "mobfacil") {
            cpfValid.get() && dobValid.get() && emailValid && nameValid && hasStreet && passwordValid && phoneValid.get()

        } else {
            (cnpjValid.get() || passportValid || cpfValid.get()) && dobValid.get() && emailValid && nameValid && passwordValid && phoneValid.get()
        }

        // isClickable and isEnabled follow formValid; the terms are checked later in the click
        // handler.
        if (formValid) {
            bt_create_account.isClickable = true
            bt_create_account.isEnabled = true
            setButtonEnabledStyle(bt_create_account, true)
        } else {
            bt_create_account.isClickable = false
            bt_create_account.isEnabled = false
            setButtonEnabledStyle(bt_create_account, false)
        }
    }

    override fun onDataLoaded(error: ErrorMessage) {
        // Re-enables the button so the user can retry after an error.
        bt_create_account.isEnabled = true
        setButtonEnabledStyle(bt_create_account, true)

        val fragment = Fragment()
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
        val message = error.message
        val title = message.userTitle
        val msg = message.userMessage
        val btn = getString(R.string.ok)
        val dialogListener = ReportDialogListener(error, fragment, this)

        // The builder's fields are filled from the error's userTitle, its userMessage parsed as
        // HTML, the OK label and colour resources; ReportDialogListener gets the error, a new
        // empty Fragment and this activity. g() runs only when the window has focus.
        val builder = g.a(this)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = drawable
        builder.b_3 = title
        builder.k_2 = Html.fromHtml(msg)
        builder.l = btn
        builder.e(R.color.colorPrimary)
        builder.p = h.c(builder.a_4, R.color.greyish_brown)
        builder.S = true
        builder.t = dialogListener
        builder.w_3 = false
        builder.x_3 = false
        alertBuilder = builder
        if (hasWindowFocus()) {
            alertBuilder?.g()
        }
        // The label is restored because setLoading(true) blanks it.
        bt_create_account.text = getString(R.string.prosseguir)
    }

    override fun showResult(loginResponse: LoginResponseHolder) {
        // The user token first becomes the access token; when present it is then stored as the
        // user token and the access token is reset to an empty string.
        appPreferenceHelper.saveCurrentLogin(loginResponse)
        appPreferenceHelper.setAccessToken(loginResponse.response?.user?.userToken)
        loginResponse.response?.user?.userToken?.let {
            appPreferenceHelper.setUserToken(it)
            appPreferenceHelper.setAccessToken("")
        }

        startActivityIfResolvable(MainActivity::class.java)
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so Back from MainActivity does not return to registration.
        finishAffinity()
    }

    override fun setLoading(loading: Boolean) {
        // While loading, the button text is blanked so the progress bar shows alone; finishing
        // restores the label and enabled style but does not set isEnabled.
        if (loading) {
            progressBar.visibility = View.VISIBLE
            bt_create_account.text = ""
        } else {
            progressBar.visibility = View.GONE
            bt_create_account.text = getString(R.string.prosseguir)
            setButtonEnabledStyle(bt_create_account, true)
        }
    }

}
