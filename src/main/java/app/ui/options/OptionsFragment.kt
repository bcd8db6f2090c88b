/*
 * Builds the grid of menu options shown on the options screen and routes a tap on any tile to a
 * fragment or activity. The fragment prepares the preference helper when its view is inflated,
 * then in onViewCreated builds all twenty options, picks which ones to show and in what order from
 * the user type and the build flavor, and binds them to a three-column grid. Titles for most tiles
 * come from journey actions built from stored preferences, and the messages tile gets a badge with
 * the inbox count. Activities started for a result with the pending-status request code can send
 * the host activity to its parking navigation item when they finish with RESULT_OK.
 */
package app.ui.options

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.about.AboutAppFragment
import app.about.AboutFragment
import app.cards.ui.CityWalletTabsFragment
import app.cards.ui.WalletTabsFragment
import app.contracts.AppComponent
import app.forms.AppConstants
import app.forms.MessageRouter
import app.forms.SharedViewModel
import app.forms.isBikesanja
import app.forms.isBicicletar
import app.forms.isBraganca
import app.forms.isCuritiba
import app.forms.isFortaleza
import app.forms.isMarica
import app.forms.isMobfacil
import app.forms.isPelotas
import app.forms.isPesqueira
import app.forms.isRecife
import app.forms.isRioBranco
import app.forms.isSantos
import app.forms.isSaoJoseDosCampos
import app.forms.isSaoPaulo
import app.forms.isZaePelotas
import app.history.ui.TabHistoryFragment
import app.maps.listener.ItemListener
import app.models.AppModule
import app.model.JourneyActionMenu
import app.model.Option
import app.parking.model.ScreenName
import app.prefs.AppPreferences
import app.profile.ProfileFragment
import app.ticket.adapter.OptionGridAdapter
import app.ui.base.NavigationFragment
import app.vehicle.list.VehicleTabFragment
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity
import br.com.renvavex.plataformamobc.ui.activities.elderly.ElderlyActivity
import br.com.renvavex.plataformamobc.ui.activities.history.HistoricoCompraActivity
import br.com.renvavex.plataformamobc.ui.activities.history.HistoricoUtilizadosActivity
import br.com.renvavex.plataformamobc.ui.activities.history.TabHistoryActivity
import br.com.renvavex.plataformamobc.ui.activities.irregularity.IrregularityActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.message.MessageActivity
import br.com.renvavex.plataformamobc.ui.activities.problems.ProblemsActivity
import br.com.renvavex.plataformamobc.ui.activities.promotionalcode.PromotionalCodeActivity
import br.com.renvavex.plataformamobc.ui.activities.status.StatusBlockActivity
import br.com.renvavex.plataformamobc.ui.activities.wallet.SaldoRenvavexActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import br.com.renvavex.plataformamobc.ui.fragments.rate.RateActivity
import br.com.renvavex.plataformamobc.ui.fragments.wallet.SubTabTicketActivity
import com.squareup.picasso.Picasso as ImageLoader

/**
 * Acts as the click listener of its own grid adapter, so taps arrive in onItemClick with the
 * tapped Option.
 */
class OptionsFragment : NavigationFragment(), ItemListener<Option> {

    companion object {
        /**
         * Base offset for the wallet tab index passed to addFragment; with the value 0, option 14
         * passes the index 14.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Options actually shown, in grid order; the adapter is built over this list, so its contents
     * decide what the grid holds.
     */
    private val visibleOptions: MutableList<Option> = arrayListOf()
    /**
     * Every option the screen knows, where the position in the list equals the option id from 0 to
     * 19, so a position picks the option with that id.
     */
    private var allOptions: List<Option> = arrayListOf()

    private lateinit var rootView: View
    private lateinit var adapter: OptionGridAdapter
    /**
     * Host activity, set in onViewCreated by a cast; the fragment works only inside that activity
     * type.
     */
    private lateinit var main: MainActivity

    /**
     * Assigned in onCreateView, so it must not be read before the view is inflated.
     */
    private lateinit var appPreferenceHelper: AppPreferences

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from a screen started with the pending-status request code
        // leads here: the support and FAQ browser (ids 8 and 19), the elderly screen (9) and the
        // promotional code screen (13).
        if ((Activity.RESULT_OK == resultCode) && (AppConstants.STATUS_PENDING == requestCode)) {
            main.clickNavigationItem(R.id.nav_park)
        }
    }

    /**
     * Turns a list of positions into the shown options, keeping the order given; for example [2,
     * 4, 8] shows history, messages and support in that order. Every position must lie in 0..19,
     * and allOptions must already be filled, or the lookup throws IndexOutOfBoundsException.
     */
    private fun setVisibleIndexes(visibleIndexes: ArrayList<Int>) {
        // Empties the list before refilling it, so a second call replaces the selection instead of
        // adding to it.
        this.visibleOptions.removeAll(visibleOptions)
        visibleIndexes.forEach { this.visibleOptions.add(allOptions[it]) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_option, container, false)

        // Builds the component from this fragment's context to obtain the preference helper that
        // every later step reads.
        val appComponent: AppComponent = AppComponent.builder().appModule(
            AppModule(
                context
            )
        ).build() as AppComponent

        this.appPreferenceHelper = appComponent.appPreferences()

        return rootView
    }

    /**
     * Shows the number of inbox messages as a badge on the notifications tile. It does nothing
     * when the inbox is null or empty, so an existing badge is kept, not cleared. The tile is
     * found by comparing its title with the notifications string resource, so the badge appears
     * only when the journey-action title of option 4 equals that text. It needs the adapter to be
     * set, and assumes the adapter's positions match the order of visibleOptions.
     */
    private fun refreshNotificationCount() {
        val messageList = appPreferenceHelper.getInboxMessages()
        if (messageList != null && messageList.size > 0) {
            val messageSize = messageList.size
            for (i in 0 until visibleOptions.size) {
                if (visibleOptions[i].title == getString(R.string.notificacoes_option)) {
                    // With three stored messages the badge becomes "3"; only the changed row is
                    // redrawn.
                    adapter.options[i].badge = messageSize.toString()
                    adapter.notifyItemChanged(i)
                }
            }

        }
    }

    /**
     * Dispatches on the option id, not on the grid position, so a tile leads to the same screen
     * wherever it sits in the grid; an id without a branch does nothing. One bundle is shared by
     * all branches, and most branches pass it empty.
     */
    override fun onItemClick(view: View, element: Option) {
        val bundle = Bundle()
        when (element.id) {
            0 -> {
                showFragment(VehicleTabFragment(), "TabVehicleFragment")
            }

            1 -> {
                showFragment(CityWalletTabsFragment(), "TabWalletFragment")
            }

            2 -> {
                // The usage-history screen depends on the build flavor: two flavors open it as an
                // activity, one opens a different history activity, and all others show it as a
                // fragment with the same fragment-name argument.
                when {
                    BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica" -> {
                        bundle.putString("MY_FRAGMENT", "TabUsageBikeStationFragment");
                        launchImplicitActivity(TabHistoryActivity::class.java, bundle)
                    }
                    BuildConfig.FLAVOR == "bikesanja" -> {
                        bundle.putString("MY_FRAGMENT", "TabUsageBikeStationFragment");
                        launchImplicitActivity(HistoricoUtilizadosActivity::class.java, bundle)
                    }
                    else -> {
                        val fragment = TabHistoryFragment()
                        val myFragment = bundleOf("MY_FRAGMENT" to "TabUsageBikeStationFragment")
                        fragment.arguments = myFragment

                        showFragment(fragment, "TabHistoryFragment")
                    }
                }
            }

            3 -> {
                showFragment(ProfileFragment(), "ProfileFragment")
            }

            4 -> {
                launchImplicitActivity(MessageActivity::class.java, bundle)
            }

            5 -> {
                // When the configuration has no layout or no buy-popup setting, the safe calls
                // yield null and the purchase-confirmation screen opens; only an explicit true
                // opens the status-block screen.
                val buyPopupScreen = appPreferenceHelper.getConfiguration().layout?.buyPopupScreen
                when {
                    buyPopupScreen?.showScreen == true -> {
                        launchImplicitActivity(StatusBlockActivity::class.java, bundle)
                    }
                    else -> {
                        launchImplicitActivity(ConfirmBuyActivity::class.java, bundle)
                    }
                }
            }

            6 -> {
                launchImplicitActivity(SubTabTicketActivity::class.java, bundle)
            }

            7 -> {
                launchActivity(ProblemsActivity::class.java)
            }

            8 -> {
                // The browser receives the contact URL, a flag asking for permission and the
                // title, and is started for a result so that a successful return moves the host to
                // the parking item.
                bundle.putString("url", appPreferenceHelper.getConfiguration().contactUrl);
                bundle.putBoolean("needPermission", true);
                bundle.putString("title", getString(R.string.fala_conosco_option)); // Adiciona o título aqui
                launchImplicitActivityForResult(BrowserActivity::class.java, AppConstants.STATUS_PENDING, bundle)
            }

            9 -> {
                launchImplicitActivityForResult(
                    ElderlyActivity::class.java,
                    AppConstants.STATUS_PENDING,
                    bundle
                )
            }

            10 -> {
                showFragment(AboutFragment())
            }

            11 -> {
                bundle.putString("MY_FRAGMENT", "TabPurchasesStationHistoryFragment");
                launchImplicitActivity(HistoricoCompraActivity::class.java, bundle)
            }

            12 -> {
                bundle.putString("MY_FRAGMENT", "TabPurchasesStationHistoryFragment");
                launchImplicitActivity(RateActivity::class.java, bundle)
            }

            13 -> {
                launchImplicitActivityForResult(
                    PromotionalCodeActivity::class.java,
                    AppConstants.STATUS_PENDING, bundle
                )
            }

            14 -> {
                // Adds the wallet tabs instead of replacing the current screen, passing the index
                // 14 (DEFAULT_INDEX plus 14).
                addFragment(CityWalletTabsFragment(), "TabWalletFragment", DEFAULT_INDEX + 14)
            }

            15 -> {
                showFragment(AboutAppFragment())
            }

            16 -> {
                showFragment(WalletTabsFragment(), "TabCardFragment")
            }

            17 -> {
                launchActivity(SaldoRenvavexActivity::class.java)
            }

            18 -> {
                launchImplicitActivity(IrregularityActivity::class.java, bundle)
            }

            19 -> {
                // Same browser launch as the contact option, but with the FAQ URL and title from
                // the stored configuration.
                bundle.putString("url", appPreferenceHelper.getConfiguration().faqUrl);
                bundle.putBoolean("needPermission", true);
                bundle.putString("title", getString(R.string.faq)); // Adiciona o título aqui
                launchImplicitActivityForResult(BrowserActivity::class.java, AppConstants.STATUS_PENDING, bundle)
            }
        }
    }

    override fun onItemLongClick(view: View, element: Option) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        main = activity as MainActivity
        val projectImageView: ImageView = requireView().findViewById(R.id.iv_project)
        // Tapping the project image opens the browser with only the project URL, without the
        // permission flag or title that the menu browser launches send.
        projectImageView.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("url", appPreferenceHelper.getConfiguration().projectUrl);
            launchImplicitActivity(BrowserActivity::class.java, bundle)
        }
        val projectBackgroundImageView: ImageView =
            requireView().findViewById(R.id.iv_background_project)
        // MULTIPLY blends the primary color into the background image, so the image takes on the
        // app color while keeping its shading.
        projectBackgroundImageView.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.colorPrimary),
            PorterDuff.Mode.MULTIPLY
        );

        appPreferenceHelper.getUser()

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_list);

        // Each journey action below is created from the stored preferences for one screen name;
        // any of them may be null, and the options then use an empty title and description.
        val journeyMenuFactory = MessageRouter.DeviceIdProvider
        var useHistoryJourneyAction: JourneyActionMenu? = null
        var prePaidBalanceHistoryJourneyAction: JourneyActionMenu? = null
        var messagesJourneyAction: JourneyActionMenu? = null
        var supportJourneyAction: JourneyActionMenu? = null
        var paymentWantedPrePaidBalanceJourneyAction: JourneyActionMenu? = null
        var paymentTripJourneyAction: JourneyActionMenu? = null
        var errorProblemsJourneyAction: JourneyActionMenu? = null
        var paymentRatesJourneyAction: JourneyActionMenu? = null
        var promotionalCodeJourneyAction: JourneyActionMenu? = null
        var aboutTheProjectJourneyAction: JourneyActionMenu? = null
        var faqJourneyAction: JourneyActionMenu? = null
        var irregularityJourneyAction: JourneyActionMenu? = null

        useHistoryJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_USE_HISTORY)
        prePaidBalanceHistoryJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_BUY_HISTORY)
        messagesJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_MESSAGES)
        supportJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_SUPPORT)
        paymentWantedPrePaidBalanceJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_BUY_PASS)
        paymentTripJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_TRIP)
        errorProblemsJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_REPORT_PROBLEMS)
        paymentRatesJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_PAYMENT_FARES)
        promotionalCodeJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_PROMOTIONALL_CODE)
        aboutTheProjectJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_ABOUT_PROJECT)
        faqJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_FAQ)
        irregularityJourneyAction =
            journeyMenuFactory.createJourneyAction(appPreferenceHelper, ScreenName.BUTTON_IRREGULARITY)


        // Positions in this list must equal the ids given to each Option, because
        // setVisibleIndexes looks options up by position while onItemClick dispatches by id.
        allOptions = listOf(
            Option(
                R.drawable.ic_car_option,
                0,
                getString(R.string.veiculos_option),
                ""
            ),
            Option(
                R.drawable.ic_wallet_option,
                1,
                getString(R.string.carteira_option),
                ""
            ),
            Option(
                R.drawable.ic_historico_option,
                2,
                useHistoryJourneyAction?.title ?: "",
                useHistoryJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_user_option,
                3,
                getString(R.string.perfil_option),
                ""
            ),
            Option(
                R.drawable.ic_chat,
                4,
                messagesJourneyAction?.title ?: "",
                messagesJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_ticket,
                5,
                paymentWantedPrePaidBalanceJourneyAction?.title ?: "",
                paymentWantedPrePaidBalanceJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_nav_bike,
                6,
                paymentTripJourneyAction?.title ?: "",
                paymentTripJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_problema,
                7,
                errorProblemsJourneyAction?.title ?: "",
                errorProblemsJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_message_option,
                8,
                supportJourneyAction?.title ?: "",
                supportJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_idoso,
                9,
                getString(R.string.idoso_option),
                ""
            ),
            Option(
                R.drawable.ic_about_option,
                10,
                getString(R.string.sobre_project_option),
                ""
            ),
            Option(
                R.drawable.ic_historico_de_pagamento_option,
                11,
                prePaidBalanceHistoryJourneyAction?.title ?: "",
                prePaidBalanceHistoryJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_pagamento_option,
                12,
                paymentRatesJourneyAction?.title ?: "",
                paymentRatesJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_qrcode_option,
                13,
                promotionalCodeJourneyAction?.title ?: "",
                promotionalCodeJourneyAction?.description ?: ""
            ),
            Option(
                R.drawable.ic_saldo_,
                14,
                getString(R.string.saldo_eysa),
                ""
            ),
            Option(
                R.drawable.ic_about_option,
                15,
                getString(R.string.about_project),
                ""
            ),

            Option(
                R.drawable.ic_cartoes_option,
                16,
                getString(R.string.cartoes),
                ""
            ),
            Option(
                R.drawable.ic_renvavex,
                17,
                getString(R.string.saldo_Renvavex),
                ""
            ),
           Option(
                R.drawable.ic_irregularity_option,
                18,
                irregularityJourneyAction?.title ?: "",
               irregularityJourneyAction?.description ?: "",
               appPreferenceHelper.getUser()?.irregularityPopup?.irregularity?.totalQuantity.toString()
            ),
            Option(
                R.drawable.ic_faq,
                19,
                faqJourneyAction?.title ?: "",
                faqJourneyAction?.description ?: ""
            ),
        )

        // The first matching branch wins: user type 2 gets history, messages and support whatever
        // the flavor, and only then are the flavor checks tried in order. When no branch matches,
        // visibleOptions stays empty and the grid shows nothing.
        if (appPreferenceHelper.getUser()?.userType == 2) {
            setVisibleIndexes(arrayListOf(2, 4, 8))
        } else if (isMarica()) {
            setVisibleIndexes(arrayListOf(5, 6, 2, 4, 7, 8, 15,19))
        }else if (isBicicletar()) {
            setVisibleIndexes(arrayListOf(5, 12, 6,2, 11, 4, 7, 8, 13,  15, 19))
        } else if (isPelotas()) {
            setVisibleIndexes(arrayListOf(2, 4, 8))
        } else if (isMobfacil()) {
            setVisibleIndexes(arrayListOf(2, 4))
        }else if (isBikesanja()) {
            setVisibleIndexes(arrayListOf(
                2, 11, 4, 8, 15))
        }else if (isSaoJoseDosCampos()) {
            // Without a known wallet value no option is shown
            appPreferenceHelper.getUser()?.walletRenvavex?.value?.let {
                if (it.toDouble() <= 0)
                  setVisibleIndexes(arrayListOf(0, 14,16,2, 4, 8,  15))
                else
                    setVisibleIndexes(arrayListOf(0, 14, 17, 16, 2, 4, 8,  15))
            }
        }
        else if (isPesqueira() || isRioBranco() || isSantos() || isSaoPaulo()
            || isFortaleza() || isCuritiba() || isSaoJoseDosCampos() || isBraganca()) {
            setVisibleIndexes(arrayListOf(0, 2, 4, 8,  15))
        } else if (isRecife()) {
            setVisibleIndexes(arrayListOf(0, 2, 4, 8, 9))
        } else if (isZaePelotas()) {
            setVisibleIndexes(arrayListOf(0, 2, 4, 18,  8, 15))
        }
        // The adapter is created after the selection is made, so the grid starts with the chosen
        // options in the chosen order.
        adapter = OptionGridAdapter(visibleOptions, requireContext(), this)

        recyclerView.apply { // InÃ­cio do recyclerView
            adapter = this@OptionsFragment.adapter
            itemAnimator = DefaultItemAnimator()
            // Fixed size lets the grid skip relayout of the list itself when single items such as
            // the badge tile change.
            setHasFixedSize(true)
            // Three columns, so with eight options the grid fills two full rows and a third row of
            // two tiles.
            layoutManager =
                GridLayoutManager(this@OptionsFragment.context, 3)
        }

        // The view model is scoped to this fragment, and the observer is tied to the view
        // lifecycle, so it stops when the view is destroyed; each plate-selection update re-reads
        // the inbox and refreshes the badge.
        val viewModel = ViewModelProvider(this).get(SharedViewModel::class.java)
        viewModel.plateSelection.observe(viewLifecycleOwner, {
            refreshNotificationCount()
        })

        // Sets the badge once right away, without waiting for the first plate-selection update.
        refreshNotificationCount()

        val url: String? = appPreferenceHelper.getConfiguration().projectImageUrl

        // The project image is loaded only when the configured URL is present and not empty;
        // otherwise the image view keeps what the layout gives it.
        if (url != null) {
            val img: ImageView = requireView().findViewById(R.id.img_project)
            if (url.isNotEmpty()) {
                try {
                    // Passes no callback, and any exception raised while starting the load is
                    // caught and ignored, so a failed load leaves the screen usable.
                    ImageLoader.get()
                        .load(url)
                        .into(img,null)
                } catch (e: Exception) {
                }
            }
        }

    }
}
