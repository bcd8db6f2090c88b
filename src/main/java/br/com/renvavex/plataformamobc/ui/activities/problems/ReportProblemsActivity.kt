/*
 * Runs the screen where a user picks the items of one reported problem and sends them as a ticket.
 * onCreate reads the "problem" and optional "ticket" extras, fills the list adapter with the
 * problem's items and registers this activity as the presenter's success and error callbacks. Item
 * clicks grow or shrink selectedItems. The ErrorListener callback onError takes a description and
 * packs form fields, the selected ids and the ticket token into TicketParams, then passes them to
 * the presenter once a network connection is confirmed. Results come back through
 * showProblemsInsert, showError and setLoading.
 */
package br.com.renvavex.plataformamobc.ui.activities.problems

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.forms.ReportDialogListener
import app.maps.listener.ItemListener
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.dialog.ReportProblemsDialog
import app.model.ErrorMessage
import app.model.Item
import app.model.Problem
import app.model.Ticket
import app.api.model.EmptyResponse
import app.api.model.StationInsertProblemResponseHolder
import app.prefs.AppPreferences
import app.request.ticket.TicketParams
import app.ui.adapters.ReportProblemAdapter
import app.ui.base2.BaseActivity
import app.problems.ErrorListener
import app.problems.ProblemsInteractorImpl
import app.problems.ProblemsPresenter
import app.problems.ProblemsPresenterImpl
import app.problems.ProblemsView
import br.com.renvavex.mobfacil.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import w.t.b.c
import w.t.b.i
import x.a.a.g
import x.a.a.h

class ReportProblemsActivity : BaseActivity(), ItemListener<Item>, ErrorListener, ProblemsView {

    private lateinit var adapter: ReportProblemAdapter
    private var problemItems = arrayListOf<Item>()
    /**
     * Holds each selected item at most once, in order of first click; only their ids are sent.
     */
    private var selectedItems = arrayListOf<Item>()
    /**
     * Replaced in onCreate by the "problem" extra, which may be null; onCreate then throws when it
     * asserts problem is non-null to read its items.
     */
    private var problem: Problem? = Problem()
    /**
     * onError asserts ticketToken is non-null, so a submission needs a ticket with a token, which
     * can only come from the "ticket" extra.
     */
    private var ticket = Ticket()
    lateinit var appPreferenceHelper: AppPreferences
    lateinit var presenterProblems: ProblemsPresenter


    override fun showError(error: ErrorMessage) {
        val builder = setupError(error)
        // The builder from setupError is used only while this window has focus; otherwise nothing
        // more is done with it.
        if (hasWindowFocus()) {
            builder.g()
        }
    }

    // Builds the alert dialog that shows the error's title and message
    private fun setupError(error: ErrorMessage): g.a {
        // A new, unattached Fragment whose only use is being passed to the listener.
        val fragment = Fragment()
        val drawable = getDrawable(R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val content = error.message.userMessage
        val positiveText = getString(R.string.ok)
        val listener =
            ReportDialogListener(
                error,
                fragment,
                this
            )
        val builder = g.a(this)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = drawable
        builder.b = title
        // The user message goes through Html.fromHtml, so its HTML tags are rendered rather than
        // shown as text.
        builder.k = Html.fromHtml(content)
        builder.l = positiveText
        builder.e(R.color.colorPrimary)
        builder.p = h.c(builder.a, R.color.greyish_brown)
        builder.S = true
        builder.t = listener
        builder.w = false
        builder.x = false
        return builder
    }

    override fun setLoading(z: Boolean) {
        if (z) {
            findViewById<View>(R.id.progressBar).visibility = View.VISIBLE

        } else {
            // GONE also removes the progress bar from layout, unlike INVISIBLE.
            findViewById<View>(R.id.progressBar).visibility = View.GONE
        }
    }

    override fun onError(description: String) {
        val user = appPreferenceHelper.getUser()
        // With no stored user the ticket carries an empty user id.
        val userId = user?.globalId ?: ""
        val items = selectedItems.map { it.id.toString() }
        // The last argument is the Kotlin list text of the ids, e.g. selected ids 3 and 7 give
        // "[3, 7]".
        val params = TicketParams(
            appPreferenceHelper.getUserToken(),
            userId,
            ticket.ticketToken!!,
            findViewById<TextInputEditText>(R.id.tiedit_number_bike).text.toString(),
            findViewById<TextInputEditText>(R.id.tiedit_number_station).text.toString(),
            "",
            description,
            items.toString()
        )

        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            // activeNetworkInfo is null when there is no default network, so both null and
            // disconnected show the internet message and return before any request is made.
            if (!(info != null && info.isConnected)) {
                val error = ErrorMessage()
                error.message.userTitle = getString(R.string.alert)
                error.message.userMessage = getString(R.string.message_internet_connection)
                showError(error)
                return
            }
            presenterProblems.requestProblems(params)
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val error = ErrorMessage()
            error.message.userTitle =
                if ("".isEmpty()) this.getString(R.string.alert) else ""
            error.message.userMessage =
                if ("".isNotEmpty()) ""
                else this.getString(R.string.message_internet_error)
            showError(error)
            return
        }
    }

    override fun onItemClick(view: View, model: Item) {
        // contains uses Item equality, so clicking an equal item twice does not add a duplicate.
        if (!selectedItems.contains(model)) selectedItems.add(model)
    }

    override fun onItemLongClick(view: View, model: Item) {
        // Removes one equal item; long-clicking an unselected item changes nothing.
        selectedItems.remove(model)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_problem)
        val builder = AppComponent.builder()
        builder.appModule = AppModule(this)
        val component = builder.build() as AppComponent
        appPreferenceHelper = component.appPreferenceHelper()
        presenterProblems = ProblemsPresenterImpl()
        presenterProblems = ProblemsPresenterImpl(ProblemsInteractorImpl())
        // Both registrations point at this activity, so results and errors come back through its
        // ProblemsView and ErrorListener overrides.
        presenterProblems.onSuccess(this)
        presenterProblems.onError(this)

        val value = intent
        val bundle = value.extras
        val intent = intent
        // Without extras the title is left unset and problem keeps its default instance.
        if (bundle != null) {
            problem = bundle.getParcelable("problem")
            val title = findViewById<TextView>(R.id.tv_title)
            title.text = getString(R.string.problemas_com_bicicleta, problem?.title)
            if (intent.hasExtra("ticket")) {
                ticket = intent.getParcelableExtra("ticket") as Ticket
                // Layout only changes when a ticket is present: problem id 1 hides the
                // cv_board_back card, any other id hides the bike-number field.
                if (problem?.id == 1) {
                    findViewById<MaterialCardView>(R.id.cv_board_back).visibility = View.GONE
                } else {
                    findViewById<TextInputLayout>(R.id.til_number_bike).visibility = View.GONE
                }
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_list)
        // Copies the items so the adapter works on this activity's own list, not the problem's.
        problemItems = ArrayList(problem!!.items)
        adapter = ReportProblemAdapter(problemItems, this, this)
        recyclerView.addItemDecoration(i(this, 1))
        recyclerView.itemAnimator = c()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        findViewById<ImageButton>(R.id.iv_back).setOnClickListener {
            // Closes without setting a result.
            finish()
        }
        findViewById<FloatingActionButton>(R.id.btn_advance).setOnClickListener {
            val dialog = ReportProblemsDialog()
            dialog.setupArguments()
            dialog.show(supportFragmentManager, "Remove_vehicle")
        }
    }

    override fun showProblems(response: EmptyResponse) {

    }

    override fun showProblemsInsert(response: StationInsertProblemResponseHolder) {
        var errorDialog: g.a? = null
        // A dialog is built only when the response carries an error; a null response or a null
        // error leaves errorDialog null and shows nothing.
        response.response?.let {
            if (it.error != null) errorDialog = setupError(
                it.error
            )
        }
        errorDialog?.let {
            // Confirming the dialog closes the screen with RESULT_OK
            it.t = g.f { _, _ ->
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        if (hasWindowFocus())
            errorDialog?.g()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the presenter registration made in onCreate.
        presenterProblems.detachView()
    }
}
