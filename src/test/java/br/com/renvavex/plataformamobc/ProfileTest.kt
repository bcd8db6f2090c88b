/*
 * Drives the profile screens under Robolectric against the gateway stub inside AppHost, and checks
 * what the screens show as well as what the stub's account record and the stored preferences end
 * up holding. Each test builds a fresh AppHost in a use block. Most tests store a login, run until
 * MainActivity, then open the profile through the menu's first list row and wait for its progress
 * bar to hide. Photo tests grant permissions, pick an entry in the source chooser, take the
 * activity the screen started, and answer it with a result as a camera or gallery would.
 * Assertions poll with runUntil because the screens finish their gateway calls asynchronously.
 */
package br.com.renvavex.plataformamobc

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.forms.AppConstants
import app.profile.ProfileFragment
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.address.ProfileAddressActivity
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.selfie.SelfieActivity
import br.com.renvavex.plataformamobc.ui.fragments.profile.ProfileEditActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import gateway.stub.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Issue 5: the profile (Main → menu → Perfil), photo, personal data, verifications, address, selfie prompt. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * A getter, so every use reads the application Robolectric has set up for the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * first throws NoSuchElementException if the stub holds no account with that globalId. Changes
     * made on the returned object act as server-side edits that the app sees on its next request.
     */
    private fun ana(host: AppHost): Account = host.gateway.state.accounts.first { it.globalId == "1001" }

    /** Ana's stored login: Splash → ws4 → MainActivity. */
    private fun reachMain(host: AppHost): MainActivity {
        // The token has to be stored before launch, because the launched app must find it and
        // route past the splash to MainActivity.
        host.storeLogin("tok-ana-1001")
        host.launch()
        return host.runUntilScreen(MainActivity::class.java)
    }

    /** Menu tab → "Perfil"; returns the profile once its ws27 refresh has come back. */
    private fun openProfile(host: AppHost, main: MainActivity): ProfileFragment {
        // Opens the menu tab, whose list holds the profile entry in its first row.
        main.findViewById<View>(R.id.nav_renvavex).performClick()
        var item: View? = null
        // The menu list fills asynchronously, so the first row's view is polled for. check throws
        // IllegalStateException if runUntil gives up.
        check(host.runUntil { item = main.findViewById<RecyclerView>(R.id.rv_list)?.findViewHolderForAdapterPosition(0)?.itemView; item != null })
        assertEquals("Perfil", item!!.findViewById<TextView>(R.id.tv_title).text.toString())
        // Counts the profile fragments already present. The wait below can then take only one
        // added by this click, not one left from an earlier opening, as in tests that go back and
        // reopen.
        val before = main.supportFragmentManager.fragments.count { it is ProfileFragment }
        item!!.findViewById<View>(R.id.cl_option).performClick()
        var profile: ProfileFragment? = null
        check(host.runUntil {
            profile = main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().drop(before).firstOrNull()
            // A GONE progress bar is taken as the sign that the refresh has answered. While the
            // fragment, its view or the bar is still null, the comparison is false and the loop
            // keeps waiting.
            profile?.view?.findViewById<View>(R.id.progressBar)?.visibility == View.GONE
        })
        // Safe to force-unwrap only because the check above passed with profile set.
        return profile!!
    }

    /**
     * Also reads EditText fields, since EditText extends TextView.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Reads every visible text in the most recent dialog's window. The !! throws if no dialog or
     * window exists yet.
     */
    private fun dialogTexts(host: AppHost) = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)

    /**
     * Casts to MaterialDialog, so calling it while the latest dialog is a plain AlertDialog throws
     * ClassCastException.
     */
    private fun confirm(host: AppHost) =
        (host.latestDialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

    @Test
    fun profileShowsTheUserAsTheServerHasItNow() = AppHost().use { host ->
        val main = reachMain(host)
        // Changed on the server after the app stored the user: the profile's ws27 brings it.
        ana(host).profile.addProperty("name", "Ana Maria Teste")
        val root = openProfile(host, main).requireView()
        assertEquals("Ana Maria Teste", text(root, R.id.tv_profile_name))
        assertEquals("ana@teste.example", text(root, R.id.tv_email_profile))
        assertEquals("11999990000", text(root, R.id.tv_phone_profile))
        assertEquals("52998224725", text(root, R.id.tv_cpf_profile))
        assertEquals("15/04/1990", text(root, R.id.tv_calendar_profile))
        // Everything is verified: no "verify" prompt is offered.
        for (id in listOf(R.id.tv_verifity_email, R.id.tv_verifity_phone, R.id.tv_verifity_cpf))
            // isShown is false when the view or any ancestor is not VISIBLE, so a prompt inside a
            // hidden block also counts as absent.
            assertFalse(root.findViewById<View>(id).isShown)
        // The address block belongs to other flavors.
        assertFalse(root.findViewById<View>(R.id.relative_data_user_address).isShown)
        // The refresh must also have rewritten the user kept in preferences, not only the views.
        assertEquals("Ana Maria Teste", AppPreferences(app, "renvavex_pref").user!!.name)
    }

    /** "Alterar foto" with the permissions the user grants, then the chooser's entry [which]; returns what was started. */
    private fun choosePhotoSource(host: AppHost, main: MainActivity, profile: ProfileFragment, which: Int, action: String): Intent {
        // Both permissions are granted first, so the click goes straight to the chooser without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        profile.requireView().findViewById<View>(R.id.tv_image_profile).performClick()
        val list = (host.latestDialog as AlertDialog).listView
        // Entry 0 is the gallery and entry 1 the camera, so callers pass which as 0 or 1 to match
        // the action they expect.
        assertEquals(listOf("Escolher da galeria", "Tirar foto"), (0..1).map { list.adapter.getItem(it).toString() })
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.adapter.getView(which, null, list), which, which.toLong())
        // nextStartedActivityForResult returns null once the queue is empty, which ends the
        // sequence. first skips any other started activity and throws NoSuchElementException if
        // none carries the expected action.
        return generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.action == action }.intent
    }

    private fun writeJpeg(file: File) {
        // Creates missing parent folders so ImageIO can write into them.
        file.parentFile!!.mkdirs()
        // Sets one pixel per column at y = x % 48. For example, x = 50 lands at y = 2, so the 64
        // by 48 image is a decodable photo that is not blank.
        val photo = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 64) setRGB(x, x % 48, 0xCC3300) }
        // ImageIO.write returns false when no writer exists for the format, and the assertion
        // turns that into a failure instead of a missing file.
        assertTrue(ImageIO.write(photo, "jpg", file))
    }

    @Test
    fun aPhotoFromTheCameraBecomesTheProfilePicture() = AppHost().use { host ->
        val main = reachMain(host)
        val profile = openProfile(host, main)
        val image = profile.requireView().findViewById<ImageView>(R.id.profile_image)
        // Kept so the last assertion can tell a replaced picture from the placeholder still in
        // place.
        val placeholder = image.drawable
        // The device has a camera app.
        val camera = ComponentName("com.android.camera", "com.android.camera.Camera")
        // A camera activity that answers IMAGE_CAPTURE in the DEFAULT category is registered, so
        // the capture intent resolves to something.
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        val capture = choosePhotoSource(host, main, profile, 1, MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera writes its JPEG where EXTRA_OUTPUT points (the app's FileProvider file in its
        // Pictures folder), then answers RESULT_OK.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output Uri must come from the provider authority named in the app's string
        // resources.
        assertEquals(app.getString(R.string.content_provider), output.authority)
        // The file is named by the Uri's last path segment only, so this expects the provider to
        // map that Uri directly into the Pictures folder.
        writeJpeg(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!))
        // A camera given EXTRA_OUTPUT returns no data Intent, hence null.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)

        // Waits until the stored user carries imageVersion "2". The stub's account must report the
        // same value after the upload, as checked two lines below.
        assertTrue(host.runUntil { AppPreferences(app, "renvavex_pref").user?.imageVersion == "2" })
        assertNotNull(ana(host).picture)
        assertEquals("2", ana(host).profile.get("imageVersion").asString)
        // Requires a decoded bitmap and a different drawable instance, not just a non-null one.
        assertTrue(image.drawable is BitmapDrawable && image.drawable !== placeholder)
    }

    /** The device's media store, which resolves the gallery's answer to the picture's file. */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with one row that holds only the DATA column, filled with the path
         * mapped to the queried Uri. An unmapped Uri gives a null cell.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(pictures[uri])) }
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        /**
         * Kept in the companion so the test can fill it before Robolectric creates the provider
         * instance.
         */
        companion object { val pictures = HashMap<Uri, String>() }
    }

    @Test
    fun aPictureFromTheGalleryBecomesTheProfilePicture() = AppHost().use { host ->
        val main = reachMain(host)
        val profile = openProfile(host, main)
        // The picture sits in the app's DCIM folder, and its path is what the provider hands back.
        val picture = File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "IMG_0001.jpg").also { writeJpeg(it) }
        val chosen = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")
        MediaStoreProvider.pictures[chosen] = picture.path
        // Registered under MediaStore.AUTHORITY so the resolver's query for the chosen Uri reaches
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)

        val pick = choosePhotoSource(host, main, profile, 0, Intent.ACTION_PICK)
        // The gallery's answer carries only the chosen Uri as its data, and the app must resolve
        // it to a file itself.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(chosen))

        assertTrue(host.runUntil { ana(host).picture != null })
        // The stored profile image is the file path resolved through the DATA column, not the
        // content Uri.
        assertEquals(picture.path, AppPreferences(app, "renvavex_pref").imageProfile)
    }

    @Test
    fun editorInPhotoModeLocksTheDataAndRefusesToSendNoPicture() = AppHost().use { host ->
        ana(host).profile.addProperty("isEnableToUpdate", false)
        ana(host).profile.addProperty("isCpfValidated", false)
        reachMain(host)
        // No screen of this flavor passes the photo mode: started as the host would, with the extra the editor reads.
        val edit = host.start(ProfileEditActivity::class.java,
            Intent(app, ProfileEditActivity::class.java).putExtra(AppConstants.EDIT_CPF_ACTION, AppConstants.CODE_LENGTH))
        // It asks for the photo's source at once; a camera closed without a photo leaves it open.
        val list = (host.latestDialog as AlertDialog).listView
        assertEquals(listOf("Selecione a foto da galeria", "Capturar foto da câmera"), (0..1).map { list.adapter.getItem(it).toString() })
        // Picks the second entry, the camera.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        val capture = shadowOf(edit).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // A cancelled capture carries no data.
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        // Checked after the cancel, so closing the camera must leave every data field disabled.
        for (id in listOf(R.id.ed_profile_name, R.id.ed_email_profile, R.id.ed_phone_profile, R.id.ed_cpf_profile, R.id.edt_dob_profile))
            assertFalse(edit.findViewById<View>(id).isEnabled)
        edit.findViewById<View>(R.id.bt_update_edit).performClick()
        // Save sends the picture (ws19), not the data; with no picture chosen the server refuses it.
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Imagem inválida."))
        assertFalse(edit.isFinishing)
        // No picture reached the stub.
        assertEquals(null, ana(host).picture)
    }

    @Test
    fun editedPersonalDataIsSavedAndShown() = AppHost().use { host ->
        val main = reachMain(host)
        openProfile(host, main).requireView().findViewById<View>(R.id.tv_edit).performClick()
        val edit = host.runUntilScreen(ProfileEditActivity::class.java)
        // The editor opens filled with the stored user's data.
        assertEquals("Ana Teste", edit.findViewById<EditText>(R.id.ed_profile_name).text.toString())
        assertEquals("ana@teste.example", edit.findViewById<EditText>(R.id.ed_email_profile).text.toString())
        // CPF and CNPJ are edited only from "verify CPF".
        assertFalse(edit.findViewById<View>(R.id.layout_cpf).isShown)
        edit.findViewById<EditText>(R.id.ed_profile_name).setText("Ana Souza")
        edit.findViewById<EditText>(R.id.ed_email_profile).setText("ana.souza@teste.example")
        edit.findViewById<View>(R.id.bt_update_edit).performClick()

        // A successful save finishes the editor with RESULT_OK.
        assertTrue(host.runUntil { edit.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("Ana Souza", ana(host).profile.get("name").asString)
        assertEquals("ana.souza@teste.example", ana(host).email)
        // A new e-mail has to be verified again.
        assertFalse(ana(host).profile.get("isEmailValidated").asBoolean)

        // Back on the profile (opened again from the menu), the new data and the e-mail prompt.
        main.onBackPressedDispatcher.onBackPressed()
        val root = openProfile(host, main).requireView()
        assertEquals("Ana Souza", text(root, R.id.tv_profile_name))
        assertEquals("ana.souza@teste.example", text(root, R.id.tv_email_profile))
        // The e-mail verification prompt shows again for the changed address.
        assertTrue(root.findViewById<View>(R.id.tv_verifity_email).isShown)
    }

    @Test
    fun editRefusesAnEmailOfAnotherAccountAndAnEmptyName() = AppHost().use { host ->
        reachMain(host)
        // Started with no extras, so the editor is in its plain data mode.
        val edit = host.start(ProfileEditActivity::class.java)
        val name = edit.findViewById<EditText>(R.id.ed_profile_name)
        val email = edit.findViewById<EditText>(R.id.ed_email_profile)
        val save = edit.findViewById<View>(R.id.bt_update_edit)

        // The test's name says this address belongs to another account in the stub, so the server
        // refuses it.
        email.setText("bruno@teste.example")
        save.performClick()
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Este e-mail já está cadastrado."))
        // Dismissed so that the next wait only passes on a newly shown dialog.
        host.latestDialog!!.dismiss()

        // Restores the account's own address so the empty name is the only fault left.
        email.setText("ana@teste.example")
        name.setText("")
        save.performClick()
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Informe o seu nome."))

        assertFalse(edit.isFinishing)
        // The save button is usable again after both refusals.
        assertTrue(save.isEnabled)
        // Neither attempt changed the stub's record.
        assertEquals("Ana Teste", ana(host).profile.get("name").asString)
        assertEquals("ana@teste.example", ana(host).email)
    }

    @Test
    fun verifyCpfOpensTheCpfEditorWhichChecksTheCpfAndTheServerRefusesOneAnotherAccountHolds() = AppHost().use { host ->
        ana(host).profile.addProperty("isCpfValidated", false)
        val main = reachMain(host)
        openProfile(host, main).requireView().findViewById<TextView>(R.id.tv_verifity_cpf).apply { assertTrue(isShown) }.performClick()
        assertTrue(dialogTexts(host).contains("Deseja validar seu CPF?"))
        // Confirming the question opens the editor with the CPF field visible.
        confirm(host)

        val edit = host.runUntilScreen(ProfileEditActivity::class.java)
        assertTrue(edit.findViewById<View>(R.id.layout_cpf).isShown)
        val cpf = edit.findViewById<EditText>(R.id.ed_cpf_profile)
        // Eleven digits with wrong check digits get both the error and the mask as they are typed:
        // 12345678900 becomes 123.456.789-00.
        cpf.setText("12345678900")
        assertEquals("CPF inválido", cpf.error?.toString())
        assertEquals("123.456.789-00", cpf.text.toString())
        // Passes the local check, so the error clears, and is left for the server to refuse.
        cpf.setText("11144477735")
        assertEquals(null, cpf.error)
        edit.findViewById<View>(R.id.bt_update_edit).performClick()
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true && dialogTexts(host).contains("Este CPF já está cadastrado.") })
        // The refused CPF left the stored one unchanged.
        assertEquals("52998224725", ana(host).profile.get("cpf").asString)
    }

    @Test
    fun aCompanyAccountEditsItsCnpjUnderTheCnpjMask() = AppHost().use { host ->
        ana(host).profile.addProperty("isCnpj", true)
        ana(host).profile.addProperty("isCpfValidated", false)
        val main = reachMain(host)
        openProfile(host, main).requireView().findViewById<View>(R.id.tv_verifity_cpf).performClick()
        confirm(host)
        val edit = host.runUntilScreen(ProfileEditActivity::class.java)
        assertFalse(edit.findViewById<View>(R.id.ti_cpf).isShown)
        assertEquals("Razão social", edit.findViewById<TextInputLayout>(R.id.ti_name).hint.toString())
        val cnpj = edit.findViewById<EditText>(R.id.ed_cnpj_profile)
        assertTrue(cnpj.isShown)
        cnpj.setText("11222333000181")
        // Fourteen digits are grouped 2.3.3/4-2 by the mask.
        assertEquals("11.222.333/0001-81", cnpj.text.toString())
        edit.findViewById<View>(R.id.bt_update_edit).performClick()
        assertTrue(host.runUntil { edit.isFinishing })
        // The CNPJ is stored without the mask, and the CPF stays as it was.
        assertEquals("11222333000181", ana(host).profile.get("cnpj").asString)
        assertEquals("52998224725", ana(host).profile.get("cpf").asString)
    }

    @Test
    fun emailAndPhoneAreVerifiedFromTheProfile() = AppHost().use { host ->
        ana(host).profile.addProperty("isEmailValidated", false)
        ana(host).profile.addProperty("isCellphoneValidated", false)
        val main = reachMain(host)
        val root = openProfile(host, main).requireView()

        root.findViewById<TextView>(R.id.tv_verifity_email).apply { assertTrue(isShown) }.performClick()
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).containsAll(listOf("Validação", "Deseja validar seu e-mail? Enviaremos um link de confirmação.")))
        // Confirming sends the request. The stored user and the stub are both checked after it
        // answers.
        confirm(host)
        assertTrue(host.runUntil { AppPreferences(app, "renvavex_pref").user?.isEmailValidated == true })
        assertTrue(ana(host).profile.get("isEmailValidated").asBoolean)

        root.findViewById<TextView>(R.id.tv_verifity_phone).apply { assertTrue(isShown) }.performClick()
        assertTrue(dialogTexts(host).contains("Deseja validar seu telefone? Enviaremos um código por SMS."))
        confirm(host)
        assertTrue(host.runUntil { AppPreferences(app, "renvavex_pref").user?.isCellphoneValidated == true })
        assertTrue(ana(host).profile.get("isCellphoneValidated").asBoolean)

        // The profile is reopened to check that both prompts are gone once the fields are
        // validated.
        main.onBackPressedDispatcher.onBackPressed()
        val again = openProfile(host, main).requireView()
        assertFalse(again.findViewById<View>(R.id.tv_verifity_email).isShown)
        assertFalse(again.findViewById<View>(R.id.tv_verifity_phone).isShown)
    }

    @Test
    fun addressIsRefusedWithABadZipcodeThenSaved() = AppHost().use { host ->
        reachMain(host)
        // The profile's "Endereço" choice is a dead flavor branch: started as the host would.
        val address = host.start(ProfileAddressActivity::class.java)
        fun field(id: Int) = address.findViewById<EditText>(id)
        // The form opens filled from the stored address.
        assertEquals("Praça da Sé", field(R.id.ed_address_profile).text.toString())
        assertEquals("01001000", field(R.id.ed_zipcode_profile).text.toString())

        // A four-digit zip code is refused with a dialog, and the screen stays open.
        field(R.id.ed_zipcode_profile).setText("0131")
        address.findViewById<View>(R.id.bt_update_edit).performClick()
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        assertTrue(dialogTexts(host).contains("CEP inválido."))
        assertFalse(address.isFinishing)
        // Dismissed so that the later wait is not satisfied by this dialog.
        host.latestDialog!!.dismiss()

        // The hyphenated form is accepted and stored without the hyphen, as 01310100.
        field(R.id.ed_zipcode_profile).setText("01310-100")
        field(R.id.ed_address_profile).setText("Avenida Paulista")
        field(R.id.ed_number_profile).setText("1578")
        field(R.id.ed_district_profile).setText("Bela Vista")
        field(R.id.ed_addinfo_profile).setText("Apto 12")
        address.findViewById<View>(R.id.bt_update_edit).performClick()
        assertTrue(host.runUntil { address.isFinishing })
        val saved = ana(host).profile.getAsJsonObject("address")
        assertEquals("01310100", saved.get("zipcode").asString)
        assertEquals("Avenida Paulista", saved.get("address").asString)
        assertEquals("Apto 12", saved.get("additionalInformation").asString)
        // The saved number also reaches the user kept in preferences.
        assertEquals("1578", AppPreferences(app, "renvavex_pref").user!!.address!!.number)
    }

    @Test
    fun selfiePromptShowsTheServerTextsAndNotNowClosesThePurchase() = AppHost().use { host ->
        ana(host).selfieRequired = true
        reachMain(host)
        // ConfirmBuyActivity refreshes the user (ws27) on resume and asks for the selfie when required.
        val buy = host.start(ConfirmBuyActivity::class.java)
        val selfie = host.runUntilScreen(SelfieActivity::class.java)
        val texts = AppHost.visibleTexts(selfie.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Validação por selfie", "Regularizar agora", "Agora não",
            "Para continuar comprando passes, envie uma selfie para confirmar a sua identidade.")))

        // "Agora não" finishes the selfie screen at once.
        selfie.findViewById<View>(R.id.tv_resume_button_not_now).performClick()
        assertTrue(selfie.isFinishing)
        // Robolectric does not deliver a finished activity's result back on its own. The request
        // the purchase screen started is taken and answered with the selfie screen's result by
        // hand.
        val request = shadowOf(buy).nextStartedActivityForResult
        assertNotNull(request)
        shadowOf(buy).receiveResult(request.intent, shadowOf(selfie).resultCode, shadowOf(selfie).resultIntent)
        // That answer makes the purchase screen close too.
        assertTrue(buy.isFinishing)
    }
}
