/*
 * Lists the stored bike project's problems in a dialog and opens ReportProblemsActivity for the
 * chosen one, together with the ticket read from the fragment arguments. onCreate builds the
 * preferences helper and reads the ticket; onViewCreated then relies on both to fill the list. The
 * title and subtitle come from the stored screen-language entry for the reported-problem screen
 * when one exists. The cancel button only dismisses the dialog.
 */
package app.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contracts.AppComponent
import app.forms.AppConstants
import app.maps.listener.ItemListener
import app.model.Problem
import app.model.Ticket
import app.models.AppModule
import app.parking.model.ScreenName
import app.prefs.AppPreferences
import app.ui.adapters.ProblemAdapter
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.problems.ReportProblemsActivity

class ProblemsDialogFragment : DialogFragment(), ItemListener<Problem> {
    private lateinit var appPreferenceHelper: AppPreferences
    private lateinit var adapter: ProblemAdapter
    private var problems: ArrayList<Problem> = ArrayList()
    private var ticket: Ticket = Ticket()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = AppComponent.builder()
            .appModule(AppModule(context))
            .build() as AppComponent

        appPreferenceHelper = appComponent.appPreferences()
        // The arguments must hold a Ticket parcelable under VEHICLE_KEY; without one, creation
        // throws here.
        ticket = arguments!!.getParcelable(AppConstants.VEHICLE_KEY)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_problems_dialog, container)
    }

    /**
     * Each tapped problem starts the report screen, passing the problem and the ticket under the
     * extras "problem" and "ticket".
     */
    override fun onItemClick(view: View, element: Problem) {
        val it = Intent(requireContext(), ReportProblemsActivity::class.java).apply {
            putExtra("problem", element)
            putExtra("ticket", ticket)
        }
        startActivity(it)
    }

    /**
     * Long presses are ignored.
     */
    override fun onItemLongClick(view: View, element: Problem) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rvAttractions = view.findViewById<RecyclerView>(R.id.rv_list)

        val screensLanguages = appPreferenceHelper.getScreenLanguages()
        // Only the first entry whose name equals REPORTED_PROBLEM is used; if none matches, the
        // layout's own texts stay in place.
        val screenLanguages = screensLanguages?.firstOrNull { item -> item.name == ScreenName.REPORTED_PROBLEM.name }
        if (screenLanguages != null) {
            view.findViewById<TextView>(R.id.tv_problem_report).text = screenLanguages.title
            view.findViewById<TextView>(R.id.tv_subtitle).text = screenLanguages.description
        }

        // The project's problems are copied into a new ArrayList, which is handed to the adapter
        // and also kept in the problems field.
        problems = appPreferenceHelper.getBikeProject().problems?.let { ArrayList(it) }!!
        adapter = ProblemAdapter(problems, requireContext(), this)
        rvAttractions.adapter = adapter
        rvAttractions.itemAnimator = DefaultItemAnimator()
        // Fixed size tells RecyclerView that item changes never alter the list view's own
        // dimensions.
        rvAttractions.setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(requireContext())
        rvAttractions.layoutManager = linearLayoutManager

        view.findViewById<Button>(R.id.btn_cancel).run {
            setOnClickListener { dismiss() }
        }
    }
}
