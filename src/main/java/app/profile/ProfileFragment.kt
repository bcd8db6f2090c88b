/*
 * Shows the signed-in user's profile and lets the user refresh it, replace the photo and start
 * email, SMS or CPF verification. The screen is filled from the user stored in
 * appPreferenceHelper: onResume draws it first, then asks presenterUserUpdate to refresh the user,
 * and showUserUpdate saves the answer and draws again. A new photo comes back through
 * onActivityResult, where it is scaled, JPEG-compressed and Base64-encoded, shown at once, sent
 * through presenterLogin and written to the stored image cache. currentPhotoPath links
 * launchCamera to onActivityResult and is kept across recreation through the saved state. Views
 * are looked up through getCachedView, whose cache is emptied when the view is destroyed.
 */
package app.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.address.ProfileAddressActivity
import br.com.renvavex.plataformamobc.ui.fragments.profile.ProfileEditActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import app.login.model.LoginPresenter
import app.login.model.LoginView
import app.login.model.UserInteractorImpl
import app.login.model.LoginPresenter2 as UserUpdatePresenter
import app.login.model.UserPresenter as UserUpdatePresenterImpl
import app.login.model.UserView
import app.model.ApiError
import app.model.ErrorMessage
import app.model.User
import app.api.model.LoginResponseHolder
import app.api.model.PaymentResponse
import app.network.payload.UpdateProfilePictureRequest
import app.network.payload.UserUpdateRequest
import app.network.payload.ValidateEmailRequest
import app.network.payload.ValidateSMSRequest
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import app.prefs.AppPreferences as AppPreferenceHelper
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.ui.base.NavigationFragment
import app.ui.helpers.provideProfileRepository as createAuthPresenter
import app.ui.helpers.decodeScaledBitmap
import app.ui.helpers.getDataColumn
import app.ui.helpers.toggleVisibility
import pub.devrel.easypermissions.EasyPermissions
import x.a.a.b
import x.a.a.g
import x.a.a.h
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as the view for both presenters and receives the EasyPermissions callbacks for the camera
 * and storage request.
 */
class ProfileFragment : NavigationFragment(),
    LoginView,
    UserView,
    EasyPermissions.PermissionCallbacks {

    /**
     * Shows or hides the progress bar, and does nothing when the fragment is not added. Any
     * exception from the lookup or the visibility change is caught and ignored.
     */
    override fun setLoading(isLoading: Boolean) {
        if (isAdded) {
            try {
                if (isLoading) {
                    getCachedView(R.id.progressBar)?.visibility = View.VISIBLE
                } else {
                    getCachedView(R.id.progressBar)?.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Set in onCreateView from the component. Every other method reads the stored user, tokens and
     * image cache through it, so none of them may run before onCreateView.
     */
    lateinit var appPreferenceHelper: AppPreferenceHelper
    /**
     * Handles the picture upload and the email and SMS validation. This fragment is attached to it
     * as its LoginView.
     */
    private lateinit var presenterLogin: LoginPresenter
    /**
     * Refreshes the user in onResume, and its answers arrive in showUserUpdate.
     */
    private lateinit var presenterUserUpdate: UserUpdatePresenter

    /**
     * Copy of the stored user, taken in onCreateView and replaced by showUserUpdate. showProfile
     * reads the address from it, and the phone click handler reads its picture.
     */
    private lateinit var user: User
    private lateinit var rootView: View
    private var profileImageView: ImageView? = null
    /**
     * Request code passed to EasyPermissions when camera or storage permission is missing.
     */
    private val permissionRequestCode = 100

    /**
     * Last request built by the email validation dialog, kept after it is passed to
     * presenterLogin.
     */
    lateinit var validateEmailRequest: ValidateEmailRequest
    /**
     * Last request built by the SMS validation dialog, kept after it is passed to presenterLogin.
     */
    lateinit var validateSMSRequest: ValidateSMSRequest

    /**
     * Identifier of the stored user, refreshed from appPreferenceHelper before each request that
     * sends it. It stays at its previous value, first empty, when the stored user has none.
     */
    private var globalId = ""

    /**
     * Map from globalId to a Base64 picture, loaded in showProfile and written back under
     * PREF_KEY_IMAGES after a new picture. It is null until showProfile has run, and in that case
     * the put in onActivityResult is skipped.
     */
    private var imageCache: HashMap<String, String>? = null

    /**
     * Absolute path of the file handed to the camera. It is read in onActivityResult for request
     * code 2 and saved in onSaveInstanceState, since the fragment can be recreated while the
     * camera app is in front.
     */
    private var currentPhotoPath: String = ""

    /**
     * A response without user data leaves both the stored user and the screen unchanged.
     */
    override fun showUserUpdate(userResponse: PaymentResponse) {
        val updatedUser = userResponse.data?.user
        updatedUser?.let {
            // This is saved before showProfile because showProfile reads most fields from
            // appPreferenceHelper.user, not from user.
            appPreferenceHelper.saveUser(it)
            user = it
            showProfile()
        }
    }

    fun launchCamera() = Companion.launchCamera(this)

    companion object {

        // Starts the camera with an output file. Nothing happens when no app handles
        // ACTION_IMAGE_CAPTURE. If creating the file fails, a toast is shown and the method
        // returns before any intent is sent.
        @JvmStatic
        fun launchCamera(fragment: ProfileFragment) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                val photoFile: File? = try {
                    fragment.createImageFile()
                } catch (ioException: IOException) {
                    Toast.makeText(
                        fragment.requireActivity(),
                        "Photo file can't be created, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                photoFile?.also {
                    // The authority comes from R.string.content_provider and must match a
                    // FileProvider declared for the app; otherwise getUriForFile throws
                    // IllegalArgumentException.
                    val photoURI= FileProvider.getUriForFile(
                        fragment.requireActivity(),
                        fragment.getString(R.string.content_provider),
                        it
                    )

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The grant flags let the camera app write the picture into the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    // Request code 2 is the one that onActivityResult treats as a camera capture,
                    // reading currentPhotoPath.
                    fragment.startActivityForResult(intent, 2)
                }
            }
        }

        // Offers the two photo sources only when both camera and storage-write permission are
        // held. Otherwise it asks for both through EasyPermissions with permissionRequestCode.
        // onPermissionsGranted is empty, so after a grant the user has to tap again to see the
        // choice.
        @JvmStatic
        fun pickProfileImage(fragment: ProfileFragment) {
            val perms =
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            val cameraAllowed = ActivityCompat.checkSelfPermission(fragment.requireContext(), perms[0]) == PackageManager.PERMISSION_GRANTED
            val writeTo = ActivityCompat.checkSelfPermission(fragment.requireContext(), perms[1]) == PackageManager.PERMISSION_GRANTED

            if (cameraAllowed && writeTo) {
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setTitle(fragment.getString(R.string.select_action))
                val choices = arrayOf(
                    fragment.getString(R.string.select_photo_camera),
                    fragment.getString(R.string.captura_photo_camera)
                )
                // PhotoSourceFragmentListener receives the index of the chosen entry, 0 or 1, in
                // the order of choices.
                builder.setItems(
                    choices,
                    PhotoSourceFragmentListener(fragment)
                )
                builder.show()
            } else {
                EasyPermissions.requestPermissions(
                    fragment, fragment.getString(R.string.rationale_camera),
                    fragment.permissionRequestCode, *perms
                )
            }
        }
    }

    /**
     * The pattern yyyyMMddHHmmss gives a 14-digit stamp. createTempFile adds its own unique digits
     * between the prefix and the .jpg suffix, so two shots in the same second still get separate
     * files. The file lives in the app's external Pictures directory, and as a side effect its
     * path is stored in currentPhotoPath.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val imageFileName = "PROFILEPIC_" + timeStamp
        val storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir).apply {
            currentPhotoPath = absolutePath
        }
    }

    /**
     * Handles request codes 1 and 2 only, and only with RESULT_OK. For 2 the picture is the file
     * at currentPhotoPath; for 1 the path is read from the returned content Uri with
     * getDataColumn. If no path or no bitmap comes out, or decoding throws, pictureReady stays
     * false and nothing is sent or cached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 1 || requestCode == 2) {
            val f = File(currentPhotoPath)
            if (f.exists()) Uri.fromFile(f)

            var photoPath: String? = null
            var pictureReady = false
            try {
                val contentUri: Uri? = data?.data

                photoPath = if (requestCode == 2) currentPhotoPath else getDataColumn(
                    requireContext(),
                    contentUri
                )

                val bitmapPhoto =
                    photoPath?.let {
                        val bitmap = it.decodeScaledBitmap()
                        // The source path is stored as imageProfile whenever decodeScaledBitmap
                        // returns, even if it returns null.
                        appPreferenceHelper.imageProfile = it
                        bitmap
                    }

                bitmapPhoto?.let { bitmap ->
                    val baos = ByteArrayOutputStream()
                    // Quality 10 on the 0–100 JPEG scale keeps the Base64 string sent to the
                    // server small. The bitmap shown on screen is the uncompressed one.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos)
                    val b = baos.toByteArray()
                    // Kept in the field because the request map, the image cache and the stored
                    // user all read it below.
                    profilePictureBase64 = Base64.encodeToString(b, Base64.DEFAULT)
                    pictureReady = true
                    rootView.findViewById<CircleImageView>(R.id.profile_image)
                        .setImageBitmap(bitmap)
                }
            } catch (ie: IOException) {
                // An IOException and any other exception end the same way: a toast and no upload.
                Toast.makeText(context, requireContext().getString(R.string.falha_image), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, requireContext().getString(R.string.falha_image), Toast.LENGTH_SHORT).show()
            }

            if (!pictureReady) return

            // Refreshed from the stored user. If that user has no globalId, the value left from
            // earlier calls is sent.
            appPreferenceHelper.user?.globalId?.let { globalId = it }

            // userToken falls back to getCurrentToken() when accessToken is the empty string. The
            // same fallback is used for every request built in this class.
            val map = mapOf(
                "userToken" to if (appPreferenceHelper.accessToken == "") {
                    appPreferenceHelper.getCurrentToken()
                } else {
                    appPreferenceHelper.accessToken
                },
                "globalid" to globalId,
                "profilePicture" to profilePictureBase64
            )
            // This runs outside the try, and only after a new picture was decoded and encoded
            // above.
            presenterLogin.updateProfilePicture(UpdateProfilePictureRequest(map))

            // The cache is keyed by globalId and serialised with the helper's Gson into
            // PREF_KEY_IMAGES. apply writes asynchronously, so the call does not block the UI
            // thread.
            imageCache?.put(globalId, profilePictureBase64)
            // Atualizar o cache de imagens no SharedPreferences usando o Gson
            val editor = appPreferenceHelper.mPrefs.edit()
            editor.putString("PREF_KEY_IMAGES", appPreferenceHelper.gson.toJson(imageCache))
            editor.apply()
            // Also sets the new Base64 picture on the user object returned by
            // appPreferenceHelper.user.
            appPreferenceHelper.user?.profilePicture = profilePictureBase64
        }
    }

    /**
     * Memo of findViewById results keyed by view id. It is created on first use and cleared in
     * onViewCleanup.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Last Base64 picture produced in onActivityResult, empty until one succeeds.
     */
    private var profilePictureBase64: String = ""

    /**
     * Returns null, and caches nothing, when the fragment has no view or the id is not found. A
     * hit is returned without checking that it still belongs to the current view, which is why
     * onDestroyView clears the map.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            cachedView = view?.findViewById(viewId) ?: return null
            viewCache!![viewId] = cachedView
        }
        return cachedView!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new component is built on each onCreateView, so the helper and both presenters are
        // created again with each new view.
        DaggerAppComponent.builder().appModule(AppModule(this.context))
            .build().let { appComponent ->
                appPreferenceHelper = appComponent.appPreferenceHelper()
                presenterLogin = createAuthPresenter(appComponent.authRepository)
                presenterUserUpdate = UserUpdatePresenterImpl()
                presenterLogin = appComponent.provideAuthPresenter()

                val stationFactoryUserUpdate = UserInteractorImpl()
                presenterUserUpdate = UserUpdatePresenterImpl(stationFactoryUserUpdate)
                // Both presenters get this fragment as their view and, when a context is present,
                // that context. Callbacks such as showUserUpdate, showResult and onDataLoaded come
                // back through these attachments.
                presenterLogin.attachView(this)
                presenterUserUpdate.attachView(this)
                context?.let { context ->

                    presenterLogin.setContext(context)
                    presenterUserUpdate.setContext(context)
                }
            }
        rootView = inflater.inflate(R.layout.fragment_profile, container, false)
        // user is assigned here only when a stored user exists.
        appPreferenceHelper.user?.let { user = it }
        // Restores the camera output path saved in onSaveInstanceState, so a capture that finishes
        // during recreation still finds its file.
        savedInstanceState?.getString("currentPhotoPath")?.let { currentPhotoPath = it }
        return rootView
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    /**
     * Called by EasyPermissions after the user denies the request from pickProfileImage. It only
     * shows a toast and leaves the photo unchanged.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        context?.let { ctx ->
            showToast(ctx.getString(R.string.problemas_enviar_imagem))
        }
    }


    /**
     * Fills the text fields and verification badges from the stored user, then the picture, then
     * the address from the user field.
     */
    fun showProfile() {
        val profileView = rootView
        val currentUser = appPreferenceHelper.user
        currentUser?.let {
            profileView.findViewById<TextView>(R.id.tv_profile_name)?.text = it.name ?: ""
            profileView.findViewById<TextView>(R.id.tv_email_profile)?.text = it.email ?: ""
            profileView.findViewById<TextView>(R.id.tv_phone_profile)?.text = it.phone ?: ""
            // Foreign users get the passport in the CPF field, with the birth-date row and the
            // divider below the email hidden. Other users get the CPF, with both views shown. The
            // birth-date text is set in both cases.
            if (it.isForeigner == true) {
                profileView.findViewById<TextView>(R.id.tv_cpf_profile)?.text = it.passport ?: ""
                profileView.findViewById<TextView>(R.id.tv_calendar_profile)?.visibility = View.GONE
                profileView.findViewById<View>(R.id.view_below_email)?.visibility = View.GONE
            } else {
                profileView.findViewById<View>(R.id.view_below_email)?.visibility = View.VISIBLE
                profileView.findViewById<TextView>(R.id.tv_cpf_profile)?.text = it.cpf ?: ""
                profileView.findViewById<TextView>(R.id.tv_calendar_profile)?.visibility = View.VISIBLE
            }
            profileView.findViewById<TextView>(R.id.tv_calendar_profile)?.text = it.birthDate ?: ""
            // Each badge is toggled only when its flag is non-null; a null flag leaves the badge
            // as it was.
            it.emailVerified?.let { isVerified ->
                profileView.findViewById<TextView>(R.id.tv_verifity_email).toggleVisibility(isVerified)
            }
            it.phoneVerified?.let { isVerified ->
                profileView.findViewById<TextView>(R.id.tv_verifity_phone).toggleVisibility(isVerified)
            }
            it.cpfVerified?.let { isVerified ->
                profileView.findViewById<TextView>(R.id.tv_verifity_cpf).toggleVisibility(isVerified)
            }
        }

        // Ler o cache de imagens do SharedPreferences usando o Gson
        imageCache = appPreferenceHelper.imagesCache
        appPreferenceHelper.user?.globalId?.let { globalId = it }

        val profilePicture = appPreferenceHelper.user?.profilePicture
        // An empty or missing Base64 picture falls back to the file path stored under
        // PREF_KEY_IMAGE_PROFILE. With neither, the image view keeps whatever it showed before.
        if (profilePicture.isNullOrEmpty()) {
            val filepath = appPreferenceHelper.mPrefs.getString(
                "PREF_KEY_IMAGE_PROFILE", "").toString()

            val imageView = profileView.findViewById<CircleImageView>(R.id.profile_image)

            if (filepath.isNotEmpty()) {
                // Carregar a imagem no CircleImageView
                Picasso.get()
                    .load(File(filepath))
                    .memoryPolicy(MemoryPolicy.NO_CACHE) // Evitar o cache em memória
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .resize(100, 100) // Redimensionar a imagem para 100x100 pixels
                    .error(R.drawable.ic_broken_image_black_24dp)
                    .into(imageView)
            }
        } else {
            val imageView = profileView.findViewById<CircleImageView>(R.id.profile_image)
            // Everything up to the first comma is dropped, so a data URI such as
            // data:image/jpeg;base64,AAAA decodes only AAAA. With no comma, indexOf gives -1, the
            // start becomes 0 and the whole string is decoded.
            val imageBytes = Base64.decode(profilePicture.substring(profilePicture.indexOf(",") + 1), Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            imageView.setImageBitmap(bitmap)
        }

        // The address section is only shown for some app flavors
        val secondaryAddress = getCachedView(R.id.relative_data_user_address) as? ConstraintLayout
        secondaryAddress?.visibility = if ("mainapp" == "cyclego" || "mainapp" == "seatown"
            || "mainapp" == "pedalhill") View.VISIBLE else View.GONE

        // Address fields come from user, the field that showUserUpdate refreshes, not from
        // appPreferenceHelper.user. With no address, they keep their previous text.
        user.address?.let { addressProfile ->
            profileView.findViewById<TextView>(R.id.tv_address_profile)?.text = addressProfile.address ?: ""
            profileView.findViewById<TextView>(R.id.tv_city_profile)?.text = addressProfile.city ?: ""
            profileView.findViewById<TextView>(R.id.tv_state_profile)?.text = addressProfile.state ?: ""
            profileView.findViewById<TextView>(R.id.tv_number_profile)?.text = addressProfile.number ?: ""
            profileView.findViewById<TextView>(R.id.tv_zipcode_profile)?.text = addressProfile.zipcode ?: ""
            profileView.findViewById<TextView>(R.id.tv_info_profile)?.text = addressProfile.additionalInformation ?: ""
            profileView.findViewById<TextView>(R.id.tv_district_profile)?.text = addressProfile.district ?: ""
        }
    }

    /**
     * Draws the stored profile first, so the screen is filled even without a network, then asks
     * for a fresh user when a network is connected. The answer reaches showUserUpdate, which saves
     * it and draws again. Without a connection, or if the check throws, an alert explains the
     * problem and the stored data stays on screen.
     */
    override fun onResume() {
        super.onResume()
        showProfile()
        // Keeps the previous globalId when the stored user has none.
        globalId = appPreferenceHelper.user?.globalId ?: globalId

        val body = UserUpdateRequest(
            globalId,
            if (appPreferenceHelper.accessToken == "") {
                appPreferenceHelper.getCurrentToken()
            } else {
                appPreferenceHelper.accessToken
            }
        )

        try {
            val cm: ConnectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no network, and isConnected is then false.
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            val isConnected: Boolean = activeNetwork?.isConnected == true
            if (isConnected) {
                presenterUserUpdate.updateUser(body)
            } else {
                showError(ApiError().apply {
                    errorMessage.title = getString(R.string.alert)
                    errorMessage.message = getString(R.string.message_internet_connection)
                })
            }
        } catch (e: Exception) {

            Log.e("Plataforma", "Error: ", e)
            showError(ApiError().apply {
                errorMessage.title = getString(R.string.alert)
                errorMessage.message = getString(R.string.message_internet_error)
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Wires all click handlers once the view exists. Each lookup goes through getCachedView,
        // so a view that is missing only skips its handler.
        getCachedView(R.id.tv_edit)?.let { button ->
            button as MaterialTextView
            button.setOnClickListener {
                // Only some app flavors also offer editing the address
                if ("mainapp" != "cyclego" && "mainapp" != "pedalhill" && "mainapp" != "seatown") {
                    launchActivity(ProfileEditActivity::class.java)
                } else {
                    val selectionModes = mutableListOf<String>().apply {
                        add(getString(R.string.usuario))
                        add(getString(R.string.endereco))
                    }.toCollection(ArrayList())
                    val sequences = selectionModes.toMutableList().toTypedArray<CharSequence>()
                    // Starts at DialogInterface.BUTTON_POSITIVE, which is -1, so pressing OK
                    // without choosing an item takes the else branch. Choosing an item sets it to
                    // 0 for the user entry or 1 for the address entry.
                    var checkedItem: Int = DialogInterface.BUTTON_POSITIVE

                    MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogStyle)
                        .setTitle(getString(R.string.editar))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.ok)) { _, _ ->
                            when (checkedItem) {
                                0 -> {
                                    launchActivity(ProfileEditActivity::class.java)
                                }

                                else -> {
                                    launchActivity(ProfileAddressActivity::class.java)
                                }
                            }
                        }
                        .setSingleChoiceItems(sequences, -1) { _, which ->
                            checkedItem = which
                        }
                        .show()
                }
            }
        }

        // Both the picture and its label open the same photo-source choice.
        getCachedView(R.id.profile_image)?.setOnClickListener {
            pickProfileImage(this)
        }
        getCachedView(R.id.tv_image_profile)?.setOnClickListener {
            pickProfileImage(this)
        }

        // globalId is refreshed when the link is tapped, before the dialog opens. The request map
        // is built only when the user confirms.
        getCachedView(R.id.tv_verifity_email)?.setOnClickListener {
            appPreferenceHelper.user?.globalId?.let { globalId = it }

            userValidationDialogue(
                bodyRes = R.string.text_dialog_valited_email,
                onConfirmListener = {
                    val map = mapOf(
                        "userToken" to if (appPreferenceHelper.accessToken == "") {
                            appPreferenceHelper.getCurrentToken()
                        } else {
                            appPreferenceHelper.accessToken
                        },
                        "globalid" to globalId
                    )
                    validateEmailRequest = ValidateEmailRequest(map)
                    presenterLogin.validateEmail(validateEmailRequest)
                }
            )
        }

        getCachedView(R.id.tv_verifity_phone)?.setOnClickListener {
            appPreferenceHelper.user?.globalId?.let { globalId = it }
            userValidationDialogue(
                bodyRes = R.string.text_dialog_valited_phone,
                onConfirmListener = {
                    val map = mapOf(
                        "userToken" to if (appPreferenceHelper.accessToken == "") {
                            appPreferenceHelper.getCurrentToken()
                        } else {
                            appPreferenceHelper.accessToken
                        },
                        "globalid" to globalId
                    )
                    validateSMSRequest = ValidateSMSRequest(map)
                    presenterLogin.validateSms(validateSMSRequest)
                }
            )

            // Tapping the phone link also sets the profile image's click handler again. If user
            // has a non-empty picture, its UTF-8 bytes are decoded as plain Base64 and shown. A
            // string that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
            profileImageView = getCachedView(R.id.profile_image) as CircleImageView
            profileImageView?.setOnClickListener {
                pickProfileImage(this)
            }

            when {
                !user.profilePicture.isNullOrEmpty() -> {
                    val imageBytes: ByteArray? = user.profilePicture?.toByteArray(Charsets.UTF_8)?.let { Base64.decode(it, Base64.DEFAULT) }
                    if (imageBytes != null) {
                        if (imageBytes.isNotEmpty()) {
                            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                            bitmap?.let {
                                (getCachedView(R.id.profile_image) as CircleImageView).setImageBitmap(it)
                            }
                        }
                    }
                }
            }
        }

        // Confirming opens ProfileEditActivity for a result. AppConstants.PIN_LENGTH is used both
        // as the value under EDIT_CPF_ACTION and as the request code.
        getCachedView(R.id.tv_verifity_cpf)?.setOnClickListener {

            userValidationDialogue(
                bodyRes = R.string.text_dialog_valited_cpf,
                onConfirmListener = {
                    val action = Bundle().apply {
                        putInt(AppConstants.EDIT_CPF_ACTION, AppConstants.PIN_LENGTH)
                    }
                    launchActivityForResult(ProfileEditActivity::class.java, AppConstants.PIN_LENGTH, action)
                }
            )
        }

        getCachedView(R.id.iv_top_background)?.let { button ->
            button as ImageView
            // Tints the top background with colorPrimary using MULTIPLY, which multiplies the
            // image's colour channels by that colour rather than replacing them.
            button.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                ), PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Shows a confirmation dialog with a shared title, the body from bodyRes rendered as HTML, and
     * yes and cancel labels. Both callbacks dismiss the dialog, but only the positive one then
     * runs onConfirmListener, so no request is built unless the user confirms. It throws
     * IllegalArgumentException when the fragment has no context.
     */
    private fun userValidationDialogue(
        bodyRes: Int,
        onConfirmListener: () -> Unit
    ) {
        val ctx = context ?: throw IllegalArgumentException("The context cannot be null.")
        val title = getString(R.string.valited_title)
        val body = getString(bodyRes)
        val positiveText = getString(R.string.text_button_yes)
        val negativeText = getString(R.string.cancel)
        val builder = g.a(ctx)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.b = title
        builder.k = Html.fromHtml(body)
        builder.l = positiveText
        builder.m = negativeText
        builder.e(R.color.colorPrimary)
        builder.p = h.c(builder.a, R.color.greyish_brown)
        builder.S = true
        builder.t = object : g.f {
            override fun a(dialog: g, which: b) {
                dialog.dismiss()
                onConfirmListener()
            }
        }
        builder.u = object : g.f {
            override fun a(dialog: g, which: b) {
                dialog.dismiss()
            }
        }
        builder.w = false
        builder.x = false
        builder.g()
    }

    /**
     * Cached views belong to the destroyed layout. Without clearing them, getCachedView would hand
     * back views from the old layout after the view is recreated.
     */
    override fun onViewCleanup() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewCleanup()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreateView.
        outState.putString("currentPhotoPath", currentPhotoPath)
    }

    /**
     * Stores the login response, then shows its picture if it is non-empty, dropping any prefix up
     * to the first comma in the same way as showProfile.
     */
    override fun showResult(loginResponse: LoginResponseHolder) {
        appPreferenceHelper.saveCurrentLogin(loginResponse)
        loginResponse.data?.user?.profilePicture?.let { photo ->
            if (photo.isNotEmpty()) {
                val imageView = rootView.findViewById<CircleImageView>(R.id.profile_image)
                val imageBytes = Base64.decode(photo.substring(photo.indexOf(",") + 1), Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                imageView.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Forwards the ApiError held in the message to showError.
     */
    override fun onDataLoaded(error: ErrorMessage) = showError(error.message)

    /**
     * Builds an alert dialog with the alert icon, the error's title and HTML message, and a single
     * OK button whose callback is a ReportDialogListener. It returns without doing anything when
     * the fragment has no activity. The listener receives a new, unattached Fragment instance, not
     * this fragment.
     */
    fun showError(error: ApiError) {
        val activity = getActivity() ?: return
        val fragment = Fragment()
        val drawable = activity.getDrawable(R.drawable.ic_alert_message)
        val errorMessage = error.errorMessage
        val messageTitle = errorMessage.title
        val message = errorMessage.message
        val buttonText = activity.getString(R.string.ok)
        val listener = ReportDialogListener(ErrorMessage().apply { this.message = error }, fragment, activity)
        val mDialog = g.a(activity)
        mDialog.h(R.color.colorPrimary)
        mDialog.a(R.color.greyish_brown)
        mDialog.B = drawable
        mDialog.b = messageTitle
        mDialog.k = Html.fromHtml(message)
        mDialog.l = buttonText
        mDialog.e(R.color.colorPrimary)
        mDialog.p = h.c(mDialog.a, R.color.greyish_brown)
        mDialog.S = true
        mDialog.t = listener
        mDialog.w = false
        mDialog.x = false
        // The dialog is built whenever an activity is present, but it is shown only while the
        // fragment is added.
        if (isAdded) {
            mDialog.g()
        }
    }
}
