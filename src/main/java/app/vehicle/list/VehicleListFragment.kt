/*
 * Shows the vehicles saved in preferences in a RecyclerView and lets the user pick or remove one.
 * Picking publishes the vehicle through the activity-scoped VehicleViewModel and switches the main
 * navigation to the park item. Removing opens RemovePlateDialog with this fragment as target; its
 * result arrives in onActivityResult, which builds a PlateQuery, stores it and asks the presenter
 * to delete it. showError(String) starts a session with the IMEI, and setSessionActive then
 * re-sends the stored delete request. onCreateView must run before onViewCreated, because
 * refreshVehicleList reads preferenceHelper.
 */
package app.vehicle.list

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.model.VehicleResponseHolder
import app.contracts.AppComponent
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.forms.VehicleViewModel
import app.model.ErrorMessage
import app.model.Vehicle
import app.models.AppModule
import app.prefs.AppPreferences
import app.session.SessionPresenter
import app.session.SessionView
import app.ticket.adapter.SpacingItemDecoration
import app.ticket.adapter.VehicleAdapter2
import app.ui.base.NavigationFragment
import app.ui.dialog.RemovePlateDialog
import app.ui.helpers.provideReportRepository
import app.vehicle.api.PlateQuery
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import w.l.b.E0

class VehicleListFragment : NavigationFragment(), VehicleView, SessionView,
    VehicleAdapter2.VehicleListener {
    private lateinit var preferenceHelper: AppPreferences
    lateinit var presenter: VehiclePresenter
    private lateinit var presenterSession: SessionPresenter
    private lateinit var recyclerView: RecyclerView
    /**
     * Tags the removal dialog's target so that onActivityResult acts only on that dialog's result.
     */
    private val requestCode = 12
    private lateinit var mainActivity: MainActivity
    private lateinit var adapter: VehicleAdapter2

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Only onActivityResult assigns this, so setSessionActive before any removal throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deleteCardRequest: PlateQuery

    /**
     * The result flag is ignored: every call re-sends the last stored delete request.
     */
    override fun setSessionActive(result: Boolean) {
        presenter.deleteVehicle(deleteCardRequest)
    }

    override fun showError(throwable: String) {
        presenterSession.startSession(preferenceHelper.getImei())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(
            R.layout.fragment_tab_plate, container, false
        )

        val componentBuilder = AppComponent.builder()
        componentBuilder.appModule = AppModule(context)
        val appComponent = componentBuilder.build() as AppComponent
        preferenceHelper = appComponent.appPreferences()
        presenter = VehiclePresenterImpl()
        presenterSession = provideReportRepository(appComponent.sessionModule)

        val interactor = VehicleInteractorImpl()

        presenter = VehiclePresenterImpl(interactor)
        // Both presenters get this view and the host activity before anything can call back into
        // them.
        presenterSession.attachView(this)
        presenterSession.onError(requireActivity())
        presenter.attachView(this)
        presenter.onError(requireActivity())

        // Throws ClassCastException if the host activity is not MainActivity; onVehicleSelected
        // depends on this reference.
        mainActivity = (activity as MainActivity)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun showError(error: ErrorMessage) {
        // A fragment no longer attached to an activity shows no dialog.
        val activity = this.activity ?: return
        val parent = Fragment()
        val icon = activity.getDrawable(R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val message = error.message.userMessage
        val positiveText = activity.getString(R.string.ok)

        val listener = ReportDialogListener(
            error,
            parent,
            activity
        )

        val builder = x.a.a.g.a(activity)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = icon
        builder.b = title
        // The user message is parsed as HTML, so markup in it is rendered rather than shown
        // literally.
        builder.k = Html.fromHtml(message)
        builder.l = positiveText
        builder.e(R.color.colorPrimary)
        builder.p = x.a.a.h.c(builder.a, R.color.greyish_brown)
        builder.S = true
        builder.t = listener
        builder.w = false
        builder.x = false
        // The builder is always configured, but the dialog appears only while the fragment is
        // added.
        if (isAdded)
            builder.g()
    }


    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    override fun showLoading(isLoading: Boolean) {
        if (isLoading)
            (requireView().findViewById(R.id.progressBar) as ProgressBar).visibility =
                View.VISIBLE
        else
            (requireView().findViewById(R.id.progressBar) as ProgressBar).visibility = View.GONE
    }


    /**
     * A null response leaves the stored vehicles untouched, yet the list is still refreshed and
     * the holder still published.
     */
    override fun showVehicle(vehicleResponse: VehicleResponseHolder) {
        vehicleResponse.response?.let {
            preferenceHelper.setVehicles(it.vehicles)
        }
        refreshVehicleList()

        ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java).vehicleList.value = vehicleResponse
        ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java).messageText.setValue("")    }


    override fun onVehicleSelected(vehicle: Vehicle) {
        // At most one back-stack entry is popped before switching tabs.
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0)
            requireActivity().supportFragmentManager.popBackStack()

        // The chosen vehicle reaches other screens through the shared model's loadingState.
        ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java).loadingState.setValue(vehicle)
        mainActivity.clickNavigationItem(R.id.nav_park)

    }

    override fun onVehicleDelete(position: Int, vehicle: Vehicle) {
        requireActivity().supportFragmentManager.let { fragmentManager ->
            val removePlateDialog = RemovePlateDialog()
            val bundle = Bundle()
            bundle.putParcelable(AppConstants.VEHICLE_KEY, vehicle)
            removePlateDialog.arguments = bundle
            // Setting the target with requestCode is what routes the dialog's result to
            // onActivityResult here.
            removePlateDialog.setTargetFragment(this, requestCode)
            removePlateDialog.E0()
            removePlateDialog.show(fragmentManager, "Remove_vehicle")
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.plate_list_recyclerview)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Starts empty; refreshVehicleList fills it from preferences.
        adapter = VehicleAdapter2(mutableListOf(), view.context, this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacingItemDecoration(5))

        refreshVehicleList()

        val model =
            ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)
        // Any vehicleChoice emission reloads from preferences; its payload is ignored. Observation
        // ends with this fragment's view lifecycle.
        model.vehicleChoice.observe(
            viewLifecycleOwner, Observer<VehicleResponseHolder> {
                refreshVehicleList()
            }
        )
    }


    @SuppressLint("CheckResult")
    fun refreshVehicleList() {
        val list = preferenceHelper.getVehicleList()
        // The size is captured before clearing, so the removal notice covers the old rows; three
        // old rows give notifyItemRangeRemoved(0, 3).
        val removedCount = adapter.vehicles.size
        adapter.vehicles.clear()
        adapter.notifyItemRangeRemoved(
            0,
            removedCount
        )
        // The panel choice uses the unfiltered list, so if every stored vehicle has type "B" the
        // with-vehicle panel shows with no rows.
        if (list.isNotEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_without_vehicle).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_with_vehicle).visibility =
                View.VISIBLE
            // Vehicles of type "B" are never listed, and each added vehicle triggers a full
            // notifyDataSetChanged.
            list.filter {
                it.type != "B"
            }.forEach {
                adapter.vehicles.add(it)
                adapter.notifyDataSetChanged()
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_with_vehicle).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_without_vehicle).visibility =
                View.VISIBLE

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored.
        if (requestCode == this.requestCode) {
            val result = data?.getParcelableExtra<Vehicle>(AppConstants.VEHICLE_KEY)
            // Without a stored user, globalid is sent as an empty string.
            val result_globalid = preferenceHelper.getUser()?.globalId ?: ""
            // The intent must carry a vehicle with a plate and a token, or the !! operators throw
            // NullPointerException; userToken falls back to the access token when the stored user
            // token equals "".
            deleteCardRequest  = PlateQuery(
                map = mapOf(
                        "plate" to result?.licensePlate!!,
                        "vehicleToken" to result?.vehicleToken!!,
                        "userToken" to if (preferenceHelper.getUserToken() == "") preferenceHelper.getAccessToken() else
                            preferenceHelper.getUserToken(),
                        "globalid" to result_globalid
                        )
            )
            // The request is stored before sending, so a later setSessionActive can re-send the
            // same query.
            presenter.deleteVehicle(
                deleteCardRequest

            )

        }
    }
}
