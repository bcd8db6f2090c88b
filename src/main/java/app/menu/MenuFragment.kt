/*
 * Builds a navigation menu whose entries depend on the signed-in user and the build flavor.
 * onCreateView inflates the layout and obtains AppPreferences, and onViewCreated and onResume both
 * rely on that helper. onViewCreated builds the full Option list, copies a subset into
 * selectedItems and gives that subset to an OptionAdapter, which reports taps back to onItemClick.
 * onItemClick maps each option id to a fragment or an activity, while MenuClickListener handles
 * the profile picture, the profile header and the logout text. onResume fills in the profile
 * picture from the stored user or from a saved file path.
 */
package app.menu

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R

import br.com.renvavex.plataformamobc.ui.activities.chatbot.ChatBotActivity
import br.com.renvavex.plataformamobc.ui.activities.elderly.ElderlyActivity
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.selfie.SelfieActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity

import de.hdodenhof.circleimageview.CircleImageView

import app.model.Option
import app.model.User
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.about.AboutFragment
import app.ticket.adapter.OptionAdapter
import app.ui.base.NavigationFragment
import app.history.ui.TabHistoryFragment
import app.ui.inbox.NotificationTabsFragment
import app.profile.ProfileFragment
import app.vehicle.list.VehicleTabFragment
import app.cards.ui.CityWalletTabsFragment
import app.forms.AppConstants
import app.maps.listener.ItemClickListener

import java.io.File
import java.util.ArrayList

import x.g.a.q
import x.g.a.r
import x.g.a.u_2

class MenuFragment : NavigationFragment(), ItemClickListener<Option> {
    /**
     * Filled in onViewCreated, where each option sits at the index equal to its id. Before that
     * call the list is empty, and any lookup by id would fail.
     */
    var menuItems: List<Option> = ArrayList()

    private lateinit var adapter: OptionAdapter

    private lateinit var user: User

    private lateinit var rootView: View

    lateinit var appPreferenceHelper: AppPreferences

    /**
     * The options actually shown, and the same list that is given to the adapter.
     */
    private  val selectedItems: MutableList<Option> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_renvavex, container, false)
        // AppPreferences must be built here, before onViewCreated and onResume, because both read
        // appPreferenceHelper.
        val appComponent = AppComponent.builder()
        appComponent.module = AppModule(context)
        appPreferenceHelper = appComponent.build().appPreferences()

        return rootView
    }
    /**
     * Each value is used as an index into menuItems. This works only because the option ids run
     * from 0 to 10 in list order, so PERFIL_OPTION_ID 3 selects menuItems[3], the profile entry.
     */
    private fun addSelectedItems(list: ArrayList<Int>) {
        for (integer in list) {
            selectedItems.add(menuItems[integer])
        }
    }

    /**
     * Routes a tapped adapter row by its option id. Ids that are never put into selectedItems
     * cannot be tapped, but the code still has a branch for them.
     */
    override fun onItemClick(view: View, element: Option) {
        when (element.id) {
            VEICULOS_OPTION_ID -> showFragment(VehicleTabFragment(), "TabVehicleFragment")
            CARTEIRA_OPTION_ID -> showFragment(CityWalletTabsFragment(), "TabWalletFragment")
            HISTORICO_OPTION_ID -> showFragment(TabHistoryFragment(), "TabHistoryFragment")
            PERFIL_OPTION_ID -> showFragment(ProfileFragment(), "ProfileFragment")
            NOTIFICACOES_OPTION_ID -> showFragment(NotificationTabsFragment(), "TabNotificationFragment")
            CHAT_OPTION_ID -> launchActivity(ChatBotActivity::class.java)
            FALA_CONOSCO_OPTION_ID -> {
                // The browser activity gets the configured URL and a needPermission flag through
                // the bundle.
                var url = appPreferenceHelper.configuration.url
                val bundle = Bundle()
                bundle.putString("url", url)
                bundle.putBoolean("needPermission", true)
                launchImplicitActivity(BrowserActivity::class.java, bundle)
            }
            IDOSO_OPTION_ID -> {
                var bundle = Bundle()
                // Starts the activity with AppConstants.STATUS_PENDING as the request code and an
                // empty bundle.
                launchImplicitActivityForResult(
                    ElderlyActivity::class.java,
                    AppConstants.STATUS_PENDING,
                    bundle
                )
            }
            SOBRE_OPTION_ID -> showFragment(AboutFragment())
            CARTOES_OPTION_ID -> showFragment(CityWalletTabsFragment(), "TabWalletFragment")
            SELFIE_OPTION_ID -> {
                val user = appPreferenceHelper.user
                // The comparison with true also covers a null user or a null selfie, so nothing is
                // launched in those cases. Request code 111 identifies this launch when the result
                // comes back.
                if (user?.selfie?.hasSelfie == true) {
                    launchActivityForResult(SelfieActivity::class.java, 111)
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A non-empty profileImage on the stored user takes priority. Otherwise the code falls
        // back to a file path saved under PREF_KEY_IMAGE_PROFILE, and an empty path loads nothing.
        var image = appPreferenceHelper.user?.profileImage
        if(image.isNullOrEmpty()){
            var profileImage = appPreferenceHelper.prefs.getString("PREF_KEY_IMAGE_PROFILE", "").toString()
            // The file branch draws into iv_profile, while the base64 branch below draws into
            // profile_image, which is a different view.
            val imgProfile = requireView().findViewById<CircleImageView>(R.id.iv_profile)
            if (profileImage.isNotEmpty()) {
                val myImageFile = File(profileImage)

                val request = u_2.d().e(Uri.fromFile(myImageFile))
                request.apply {
                    d(r.NO_CACHE)
                    c(q.NO_CACHE)
                    b.a(100, 100)
                    c = R.drawable.ic_broken_image_black_24dp
                    b(imgProfile, null)
                }
            }
        }else{
            val view = rootView.findViewById<CircleImageView>(R.id.profile_image)
            // Removes a data-URI style prefix up to the first comma. For
            // "data:image/png;base64,AAAA" only "AAAA" is decoded. If there is no comma, indexOf
            // returns -1, the start index becomes 0, and the whole string is decoded.
            val uri = image?.substring(image.indexOf(",") + 1)
            val imageBytes = Base64.decode(uri, Base64.DEFAULT)
            val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            view.setImageBitmap(decodedImage)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must be a MainActivity, or this cast throws.
        val mainActivity = activity as MainActivity
        requireView().findViewById<CircleImageView>(R.id.iv_profile).setOnClickListener(MenuClickListener(PROFILE, this))
        requireView().findViewById<ConstraintLayout>(R.id.ll_perfil).setOnClickListener(MenuClickListener(PERFIL, this))

        val recyclerview: RecyclerView = requireView().findViewById(R.id.rv_list)
        menuItems = listOf(
            Option(R.drawable.ic_veiculo, VEICULOS_OPTION_ID, getString(R.string.veiculos_option), ""),
            Option(R.drawable.ic_nav_carteira, CARTEIRA_OPTION_ID, getString(R.string.carteira_option), ""),
            Option(R.drawable.ic_historico, HISTORICO_OPTION_ID, getString(R.string.historico_option), ""),
            Option(R.drawable.ic_nav_perfil, PERFIL_OPTION_ID, getString(R.string.perfil_option), ""),
            Option(R.drawable.ic_notificacao, NOTIFICACOES_OPTION_ID, getString(R.string.notificacoes_option), ""),
            Option(R.drawable.ic_attendance, CHAT_OPTION_ID, getString(R.string.chat_option)),
            Option(R.drawable.ic_attendance, FALA_CONOSCO_OPTION_ID, getString(R.string.fala_conosco_option), ""),
            Option(R.drawable.ic_idoso, IDOSO_OPTION_ID, getString(R.string.idoso_option), ""),
            Option(R.drawable.ic_nav_sobre, SOBRE_OPTION_ID, getString(if (BuildConfig.FLAVOR == "saojosedoscampos") R.string.sobre_option_eysa else R.string.sobre_option),""),
            Option(R.drawable.ic_cartoes_option, CARTOES_OPTION_ID, getString(R.string.cartoes),""),
            Option(R.drawable.ic_camera, SELFIE_OPTION_ID, getString(R.string.validar_selfie),"","1"),
        )
        // Clears the entries from an earlier view creation, so that recreating the view does not
        // add the options twice.
        selectedItems.removeAll(selectedItems)
        // The user type is read here but the value is not used
        appPreferenceHelper.user?.userType?.toInt()
        // Items shown depend on the user type and on the build flavor
        when {
            // User type 2 sees only Perfil and Sobre, whatever the flavor.
            appPreferenceHelper.user?.userType == 2 -> {
                addSelectedItems(
                    arrayListOf(
                        PERFIL_OPTION_ID,
                        SOBRE_OPTION_ID
                    )
                )
            }
            else -> {
                when {
                    // For other users the flavor decides. For example, "marica" adds menuItems[3],
                    // [9] and [8], in that order: Perfil, Cartões, Sobre.
                    BuildConfig.FLAVOR == "saojosedoscampos" -> {
                        addSelectedItems(
                            arrayListOf(
                            SOBRE_OPTION_ID
                        )
                        )
                    }
                    BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica" -> {
                        addSelectedItems(
                            arrayListOf(
                            PERFIL_OPTION_ID,
                            CARTOES_OPTION_ID,
                            SOBRE_OPTION_ID
                        )
                        )
                    }
                    else -> {
                        addSelectedItems(arrayListOf(
                            PERFIL_OPTION_ID,
                            CARTEIRA_OPTION_ID,
                            SOBRE_OPTION_ID
                        ))
                    }
                }
            }
        }

        // Built only after selectedItems is filled, so the first layout already shows the chosen
        // options.
        adapter = OptionAdapter(selectedItems, requireContext(), this)
        recyclerview.adapter = adapter
        recyclerview.setHasFixedSize(true)
        recyclerview.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL, false
        )

        requireView().findViewById<TextView>(R.id.tv_logout)
            .setOnClickListener(MenuClickListener(LOGOUT, this))
        // A user must be stored at this point. Otherwise the lateinit field stays unset, and
        // reading userName below throws.
        appPreferenceHelper.user?.let { this.user = it }
        val data = appPreferenceHelper.images
        val user = appPreferenceHelper.user
        var nameProfile = requireView().findViewById<TextView>(R.id.name_profile)
        nameProfile.text = this.user.userName

    }
    override fun onDestroyView() {
        super.onDestroyView()

    }
    /**
     * Bound to one of PROFILE, PERFIL or LOGOUT. It keeps a reference to the fragment so that it
     * can navigate and clear preferences.
     */
    class MenuClickListener internal constructor(
        private val index: Int,
        private val fragment: MenuFragment
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            when(index) {
                PROFILE -> {
                    fragment.showFragment(ProfileFragment())
                }
                // Clears the user token, the current login, the access token, the cards and the
                // vehicles before leaving. NEW_TASK together with CLEAR_TASK empties the back
                // stack, so Back cannot return to this menu.
                LOGOUT -> {
                    val intent = Intent(fragment.context, IntroductionActivity::class.java)
                    fragment.appPreferenceHelper.userToken = ""
                    fragment.appPreferenceHelper.saveCurrentLogin(null)
                    fragment.appPreferenceHelper.accessToken = ""
                    fragment.appPreferenceHelper.creditCards = arrayListOf()
                    fragment.appPreferenceHelper.vehicles = arrayListOf()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    fragment.startActivity(intent)
                }
                PERFIL -> {
                    fragment.showFragment(ProfileFragment())
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }


    }

    /**
     * Two separate numbering schemes share these values. PROFILE, PERFIL and LOGOUT are
     * MenuClickListener indices, while the *_OPTION_ID values must match the positions in
     * menuItems, so a value from one set must not be used as the other.
     */
    companion object {
        const val PROFILE = 0
        const val PERFIL = 1
        const val LOGOUT = 2
        const val VEICULOS_OPTION_ID = 0
        const val CARTEIRA_OPTION_ID = 1
        const val HISTORICO_OPTION_ID = 2
        const val PERFIL_OPTION_ID = 3
        const val NOTIFICACOES_OPTION_ID = 4
        const val CHAT_OPTION_ID = 5
        const val FALA_CONOSCO_OPTION_ID = 6
        const val IDOSO_OPTION_ID = 7
        const val SOBRE_OPTION_ID = 8
        const val CARTOES_OPTION_ID = 9
        const val SELFIE_OPTION_ID = 10
    }
}
