/*
 * Hosts the app's bottom navigation and swaps the content area between the park map, bike map,
 * options and menu screens. onCreate attaches the selection listener and picks the starting tab by
 * build flavor, which runs the listener at once and places the first fragment. It then retitles
 * and hides tabs from stored screen texts and city checks. Badge counts come from stored inbox
 * messages and the vehicle list, refreshed on each resume and on each change of the shared plate
 * selection. A layout listener, added in onResume and removed in onPause, hides the bar while the
 * soft keyboard is open, and the phone-state permission flow ends by saving the device id.
 */
package br.com.renvavex.plataformamobc.ui.activities.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.forms.MessageRouter
import app.forms.SharedViewModel
import app.forms.isBicicletar
import app.forms.isBikesanja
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
import app.parking.model.ParkingVehicle
import app.model.ScreenLanguages
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.helpers.switchFragment
import app.ui.base2.BaseActivity
import app.garnoro.GarnoRoInteractor
import app.garnoro.GarnoRoPresenterImpl
import app.garnoro.PermissionDialogListener
import app.map.MapFragment
import app.menu.MenuFragment
import app.ui.options.OptionsFragment
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import f0.a.a.c
import kotlinx.android.synthetic.main.activity_main.navigation
import x.a.a.g

class MainActivity : BaseActivity(), c {

  /**
   * Last keyboard state seen by layoutListener, so the bar's visibility is only written when that
   * state flips.
   */
  private var keyboardOpen: Boolean = false

  private lateinit var appPreferenceHelper: AppPreferences
  /**
   * Screen texts read from preferences in onCreate; when null, every tab keeps its string resource
   * title.
   */
  private var menuOptions: ArrayList<ScreenLanguages>? = null

  private var permissionDialog: g.a? = null

  private var homeFragment: Fragment = MapFragment()
  /**
   * The options and menu fragments are created once with the activity, and the same instances are
   * passed to switchFragment on each selection of their tabs.
   */
  private var optionFragment: Fragment = OptionsFragment()
  private var renvavexFragment: Fragment = MenuFragment()

  /**
   * Only the entry at index ZERO is checked in onCreate.
   */
  val requiredPermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

  // As in LoginActivity: the rationale request, then the plain permission request.
  val permissionRequestCode = 100
  val defaultRequestCode = 1

  private var fragmentManager = supportFragmentManager

  /**
   * Handles taps on the bottom bar, including the ones made by setSelectedItemId and
   * clickNavigationItem. Returning true lets the bar show the item as selected. Any exception is
   * swallowed and falls through to false, so the previously selected item stays selected.
   */
  private val navigationListener = object :
    BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
      try {
        // Pops at most one back stack entry, so with two or more entries the lower ones remain.
        // popBackStack only queues the pop, which runs with the next pending fragment
        // transactions.
        if (supportFragmentManager.backStackEntryCount > 0) {
          supportFragmentManager.popBackStack()
        }

        // The negated attribute matches any state without state_checked, so unchecked items use
        // light_gray_nav and the checked item uses colorPrimary; the first matching row wins.
        // colorStateListBlack below holds the same two colors.
        val colorStateList = ColorStateList(
          arrayOf(intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
          ), intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.light_gray_nav),
            ContextCompat.getColor(this@MainActivity, R.color.colorPrimary)
          )
        )


        val colorStateListBlack = ColorStateList(
          arrayOf(intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
          ), intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.light_gray_nav),
            ContextCompat.getColor(this@MainActivity, R.color.colorPrimary)
          )
        )

        // Park and bike each keep their own MapFragment (tags "ParkMapsFragment" and "MapsFragment"),
        // built for the chosen vehicle type on its first selection and shown again afterwards.
        when (item.itemId) {
          R.id.nav_park -> {
            navigation.itemIconTintList = colorStateList
            navigation.itemTextColor = colorStateListBlack
            fragmentManager.switchFragment(
                R.id.content,
                MapFragment.newInstance(
                    ParkingVehicle.CAR
                    ),
                    "ParkMapsFragment"
            )
            return true
          }
          R.id.nav_bike -> {
            navigation.itemIconTintList = colorStateList
            navigation.itemTextColor = colorStateListBlack
            fragmentManager.switchFragment(
                R.id.content,
                MapFragment.newInstance(
                    ParkingVehicle.BIKE
                    ),
                    "MapsFragment"
            )
            return true
          }
          R.id.nav_option -> {
            navigation.itemIconTintList = colorStateList
            navigation.itemTextColor = colorStateListBlack
            fragmentManager.switchFragment(
                R.id.content,
                optionFragment,
                "OptionFragment"
            )
            return true
          }
          R.id.nav_renvavex -> {
            // In every flavor except saojosedoscampos the checked label turns renvavex_color. In
            // that flavor the text colors set by the last other tab stay in place.
            if (BuildConfig.FLAVOR != "saojosedoscampos") {
              val colorStateListRenvavexMenu = ColorStateList(
                arrayOf(
                  intArrayOf(-android.R.attr.state_checked),
                  intArrayOf(android.R.attr.state_checked)
                ), intArrayOf(
                  ContextCompat.getColor(this@MainActivity, R.color.light_gray_nav),
                  ContextCompat.getColor(this@MainActivity, R.color.renvavex_color)

                )
              )
              navigation.itemTextColor = colorStateListRenvavexMenu
            }
            // A null tint makes the bar draw each icon in its drawable's own colors; the other
            // three branches set the gray/primary tint again.
            navigation.itemIconTintList = null
            fragmentManager.switchFragment(
                R.id.content,
                renvavexFragment,
                "RenvavexFragment"
            )
            return true
          }
        }
      } catch (e: Exception) {
      }

      // Reached for an unknown item id or after a caught exception.
      return false
    }
  }

  /**
   * Runs on every global layout pass while registered. It reads the visible window frame of the
   * content view and compares the frame's bottom with the root view's height.
   */
  private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
    val r = Rect()
    val contentViewTop = ZERO
    contentView.getWindowVisibleDisplayFrame(r)
    val rootViewLayout = contentView.rootView

//    r will be populated with the coordinates of your view that area still visible.
    val heightDiff = rootViewLayout.height - r.bottom
    // Example: root height 2000 px and visible bottom 1200 give heightDiff 800, above 2000 × 0.15
    // = 300, so the keyboard counts as open and the bar is hidden. With bottom 1950 the diff of 50
    // keeps the bar shown.
    val isKeyboardOpen = heightDiff > rootViewLayout.height * 0.15

    // Visibility is written only on a change between open and closed, not on every layout pass.
    if (keyboardOpen != isKeyboardOpen) {
      navigation.visibility = if (isKeyboardOpen) View.GONE else View.VISIBLE
    }

    keyboardOpen = isKeyboardOpen
  }

  // PermissionsResults listener section section
  override fun J(requestCode: Int, perms: MutableList<String>) {
    // Forwards the request code to the added map fragments as RESULT_OK with null data, then
    // stores the device id.
    forwardToMapFragments(requestCode, Activity.RESULT_OK, null)
    storeDeviceId()
  }

  override fun C(requestCode: Int, perms: MutableList<String>) {
    //Do nothing
  }

  /**
   * Sends the result to every MapFragment attached to the support fragment manager, whatever its
   * tag; with none attached nothing happens. Only top-level fragments are listed, not the children
   * of other fragments.
   */
  private fun forwardToMapFragments(requestCode: Int, resultCode: Int, data: Intent?) {
    supportFragmentManager.fragments.filterIsInstance<MapFragment>().forEach {
      it.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    z.a.p.a.N(
      requestCode,
      permissions,
      grantResults,
      this
    )
  }

  /**
   * Recomputes the three badges from stored data. If no inbox list is stored, the method returns
   * before touching any badge, so earlier badges stay as they were.
   */
  private fun updateBadges() {

    val messagesUnread = appPreferenceHelper.getInboxMessages() ?: return
    val messageBadgeCount = messagesUnread.size
    // Vehicles with an active usage are counted per tab: types C, M, D and F for park, B for bike,
    // and a null usage counts as inactive. Example: two active C vehicles, one inactive M and one
    // active B give a park badge of 2 and a bike badge of 1.
    val vehicles = appPreferenceHelper.getVehicleList()

    // Update park count badge
    val vehiclesUsageParkList = vehicles.filter {
      // Elvis binds tighter than &&, so this reads as (actived ?: false) && the type check.
      it.usage?.actived ?: false
      &&
      (it.type == "C" || it.type == "M" || it.type == "D" || it.type == "F")
    }

    val parkBadgeCount = vehiclesUsageParkList.size

    // Update bike count badge
    val vehiclesUsageBikeList = vehicles.filter {
      it.usage?.actived ?: false && it.type == "B"
    }

    val bikeBadgeCount = vehiclesUsageBikeList.size


    // Update message count badge
    if (!messagesUnread.isNullOrEmpty() && messageBadgeCount > 0) {
      val badge = navigation.getOrCreateBadge(R.id.nav_option)
      badge.backgroundColor = ContextCompat.getColor(this, R.color.colorPrimary)
      badge.isVisible = true
      // Parsing the string form returns the same count, so the badge number equals
      // messageBadgeCount.
      badge.number = Integer.parseInt(messageBadgeCount.toString())
    } else {
      navigation.removeBadge(R.id.nav_option)
    }

    if (parkBadgeCount > 0) {
      val badge = navigation.getOrCreateBadge(R.id.nav_park)
      badge.backgroundColor = ContextCompat.getColor(this, R.color.colorPrimary)
      badge.isVisible = true
      badge.number = Integer.parseInt(parkBadgeCount.toString())
    } else {
      navigation.removeBadge(R.id.nav_park)
    }

    if (bikeBadgeCount > 0) {
      val badge = navigation.getOrCreateBadge(R.id.nav_bike)
      badge.backgroundColor = ContextCompat.getColor(this, R.color.colorPrimary)
      badge.isVisible = true
      badge.number = Integer.parseInt(bikeBadgeCount.toString())
    } else {
      navigation.removeBadge(R.id.nav_bike)
    }
  }

  /**
   * The window's content frame, looked up again on each access; layoutListener measures it and the
   * lifecycle methods register and remove the listener on its tree observer.
   */
  val contentView: View
    get() = findViewById(android.R.id.content)

  fun storeDeviceId() {
    // Within this class it runs after the phone-state permission is found granted, when J runs, or
    // directly below Android M; the id is saved with setImei.
    val deviceId = MessageRouter.DeviceIdProvider.getDeviceId(this)
    appPreferenceHelper.setImei(deviceId)
  }

  /**
   * Performs a click on the navigation item with the given id on the UI thread.
   */
  fun clickNavigationItem(itemId: Int) {
    runOnUiThread {
      // Bottom navigation item views carry their menu item's id, so this finds the tab's view, and
      // the click goes through navigationListener just like a user tap.
      navigation.findViewById<View>(itemId).performClick()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Results with request code 122, or result code 1 or 123, go to the added map fragments
    // instead of the default handling.
    if (requestCode == 122 || resultCode == 1 || resultCode == 123) {
      // Post to home
      forwardToMapFragments(requestCode, resultCode, data)
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    // The listener runs through the main-thread executor, so it cannot run before onCreate
    // returns; by then appPreferenceHelper has been assigned further down. A failed task stores
    // nothing.
    FirebaseMessaging.getInstance().token.addOnCompleteListener(TaskExecutors.MAIN_THREAD, object : OnCompleteListener<String> {
      override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful) {
        } else {
          task.result.toString()
          appPreferenceHelper.setFirebaseToken(task.result.toString())
        }
      }
    })

    val appComponent = AppComponent.builder()
      .appModule(AppModule(this))
      .build()

    // Must be assigned before anything reads it: updateBadges, storeDeviceId and the token
    // callback all use it.
    appPreferenceHelper = appComponent.appPreferenceHelper()

    val presenter = GarnoRoPresenterImpl(GarnoRoInteractor())

    navigation.setOnNavigationItemSelectedListener(navigationListener)
    // Selecting an item calls navigationListener right away, so this places the first screen: the
    // bike map for the listed flavors, the park map for all others.
    if (BuildConfig.FLAVOR == "pelotas" || BuildConfig.FLAVOR == "bikesanja" || BuildConfig.FLAVOR == "mobfacil" || BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica") {
      navigation.setSelectedItemId(R.id.nav_bike)
    }
    else
    {
      navigation.setSelectedItemId(R.id.nav_park)
    }

    // Update menu UI
    menuOptions = appPreferenceHelper.getScreenLanguages()
    // Each tab title takes the stored text whose name matches, falling back to the string resource
    // when the list is null or has no such entry.
    val screenMenuPark: ScreenLanguages? = menuOptions?.find { it.name == "MENU_PARK" }
    val screenMenuBike: ScreenLanguages? = menuOptions?.find { it.name == "MENU_BIKE" }
    val screenMenuPayments: ScreenLanguages? = menuOptions?.find { it.name == "MENU_USAGE" }
    val screenMenuMobc: ScreenLanguages? = menuOptions?.find { it.name == "MENU_MOBC" }


    navigation.menu.findItem(R.id.nav_park).title =
        screenMenuPark?.title ?: getString(R.string.title_nav_park)

    navigation.menu.findItem(R.id.nav_bike).title =
        screenMenuBike?.title ?: getString(R.string.title_nav_bike)

    navigation.menu.findItem(R.id.nav_option).title =
        screenMenuPayments?.title ?: getString(R.string.title_nav_tickets)

    navigation.menu.findItem(R.id.nav_renvavex).title =
        screenMenuMobc?.title ?: getString(R.string.renvavex)

    // Bike-first cities get the bike icon, the resource title (replacing any MENU_BIKE text set
    // above) and no park tab. The other two groups only hide the bike tab, and a city matching
    // none keeps all four tabs.
    if (isPelotas() || isBikesanja() || isMobfacil() || isBicicletar() || isMarica()) {
      navigation.menu.findItem(R.id.nav_bike)?.let {
        it.icon = ContextCompat.getDrawable(this,
          R.drawable.ic_nav_bike
        )
      }
      navigation.menu.findItem(R.id.nav_bike)?.let { it.title = getString(R.string.title_nav_bike) }
      navigation.menu.findItem(R.id.nav_park)?.let { it.isVisible = false }
    } else if (isPesqueira() || isRioBranco() || isZaePelotas()) {
      navigation.menu.findItem(R.id.nav_bike)?.let { it.isVisible = false }
    } else if (isRecife() || isSantos() || isSaoPaulo() || isSaoJoseDosCampos() || isFortaleza() || isCuritiba() || isBraganca()) {
      navigation.menu.findItem(R.id.nav_bike)?.let { it.isVisible = false }
    }

    // Check permissions
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Check SDK version for runtime permissions
      if (ContextCompat.checkSelfPermission(this, requiredPermissions[ZERO]) != PackageManager.PERMISSION_GRANTED) {
        // Reached only on Android M and above while READ_PHONE_STATE is not granted, so the device
        // id is not stored on this path.
        val subtitle = getString(R.string.permissao)
        val title = getString(R.string.seguranca)
        val permissionDialogListener = PermissionDialogListener(this)
        permissionDialog = g.a(this).apply {
          h(R.color.colorPrimary)
          a(R.color.greyish_brown)
          b = subtitle
          k = title
          t = permissionDialogListener
          f(R.string.simple_dialog_text_button)
          e(R.color.colorPrimary)
          w = false
          x = false
        }

        permissionDialog?.let {
          // The dialog is shown only if the window already has focus at this point. Otherwise it
          // is built and kept in permissionDialog but not shown here.
          if (this.hasWindowFocus()) {
            it.g()
          }
        }

      } else {
        storeDeviceId()
      }
    } else {
      // Store the device id without asking for the permission
      storeDeviceId()
    }

    // Observer
    val plateSelectionObserver = Observer<String> {
      // Every new plate selection value, whatever it holds, triggers a full badge recount.
      updateBadges()
    }

    // Observed with the activity as lifecycle owner, so updates arrive only while it is started,
    // and the observer is dropped on destroy.
    ViewModelProvider(this).get(
        SharedViewModel::class.java).plateSelection.observe(
            this,
            plateSelectionObserver
            )
  }

  override fun onPause() {
    super.onPause()
    // Pairs with the add in onResume, so keyboard measuring stops while paused and each resume
    // registers the listener exactly once.
    contentView.viewTreeObserver.removeOnGlobalLayoutListener(
        layoutListener
    )
  }

  override fun onResume() {
    super.onResume()
    contentView.viewTreeObserver.addOnGlobalLayoutListener(
        layoutListener
    )
    // Update all badge when resumes the app
    updateBadges()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    Log.d("Tag", "onSaveInstanceState Called")
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")
    super.onSaveInstanceState(outState)
  }

  companion object {
    const val ZERO = 0
  }
}
