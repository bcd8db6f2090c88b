/*
 * Drives the problem-report screens under Robolectric: the category list, the report form with its
 * checkbox items and description dialog, the contact link, and the summary screen. Each test
 * stores a login token, waits for MainActivity and starts ProblemsActivity through AppHost. It
 * then drives the screens by clicks and reads back the problems the gateway stored for that token.
 * A result between screens is handed to the parent through the Robolectric shadow.
 */
package br.com.renvavex.plataformamobc

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import app.model.Item
import app.ui.dialog.ReportProblemsDialog
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.problems.ProblemsActivity
import br.com.renvavex.plataformamobc.ui.activities.problems.ReportProblemsActivity
import br.com.renvavex.plataformamobc.ui.activities.problems.SendReportProblemsActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Problem reports (issue 11): a bike or station problem, reported with ws37. */
@RunWith(RobolectricTestRunner::class)
class ProblemsTest {

    /** Ana's stored login, then the problem categories (Options id 7, which this flavour's grid hides). */
    private fun openProblems(host: AppHost): ProblemsActivity {
        // There is no extra settling after MainActivity here; the categories screen is started
        // right away.
        host.storeLogin("tok-ana-1001")
        host.launch()
        host.runUntilScreen(MainActivity::class.java)
        return host.start(ProblemsActivity::class.java)
    }

    /**
     * Returns the row view at adapter position i; only rows already laid out have a holder, and !!
     * fails for any other.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    private fun openCategory(host: AppHost, problems: ProblemsActivity, i: Int): ReportProblemsActivity {
        problems.findViewById<RecyclerView>(R.id.rv_list).row(i).findViewById<View>(R.id.btn_talk).performClick()
        return host.runUntilScreen(ReportProblemsActivity::class.java)
    }

    private fun describe(host: AppHost, report: ReportProblemsActivity, text: String) {
        // Advance opens a ReportProblemsDialog fragment. The wait captures it once its view
        // exists, then the description is typed and btn_yes sends the report.
        report.findViewById<View>(R.id.btn_advance).performClick()
        var dialog: ReportProblemsDialog? = null
        assertTrue(host.runUntil { dialog = report.supportFragmentManager.fragments.filterIsInstance<ReportProblemsDialog>().firstOrNull(); dialog?.view != null })
        dialog!!.requireView().findViewById<EditText>(R.id.edt_description).setText(text)
        dialog!!.requireView().findViewById<View>(R.id.btn_yes).performClick()
    }

    private fun dialogTexts(host: AppHost): List<String> {
        // Fails the test if the latest dialog never shows, and otherwise returns its visible
        // texts.
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        return AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
    }

    /**
     * Checking rows 0 and 2 stores issues [1,3], together with the bike 101, station 1 and
     * description typed into the form.
     */
    @Test
    fun aBikeProblemIsReportedWithItsItemsAndDescription() = AppHost().use { host ->
        val problems = openProblems(host)
        // Category titles are read from each row's btn_talk view, which is why the contact test
        // must skip the list.
        val categories = problems.findViewById<RecyclerView>(R.id.rv_list)
        assertEquals(listOf("Bicicleta", "Estação"), (0 until categories.adapter!!.itemCount).map {
            categories.row(it).findViewById<TextView>(R.id.btn_talk).text.toString() })

        val report = openCategory(host, problems, 0)
        assertEquals("Problemas com a bicicleta: Bicicleta", report.findViewById<TextView>(R.id.tv_title).text.toString())
        val items = report.findViewById<RecyclerView>(R.id.rv_list)
        items.row(0).findViewById<CheckBox>(R.id.chk_report_problem).performClick()
        items.row(2).findViewById<CheckBox>(R.id.chk_report_problem).performClick()
        report.findViewById<EditText>(R.id.tiedit_number_bike).setText("101")
        report.findViewById<EditText>(R.id.tiedit_number_station).setText("1")
        describe(host, report, "Pneu e freio ruins")

        val said = dialogTexts(host)
        assertTrue(said.toString(), said.any { it.startsWith("Problema registrado. Protocolo nº") })
        val stored = host.gateway.state.tokens["tok-ana-1001"]!!.problems.single()
        assertEquals("[1,3]", stored.get("issues").toString())
        assertEquals("Pneu e freio ruins", stored.get("description").asString)
        assertEquals("101", stored.get("bike").asString)
        assertEquals("1", stored.get("station").asString)

        // Confirming closes the report with RESULT_OK, and the categories close with it.
        (host.latestDialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(host.runUntil { report.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(report).resultCode)
        // As the platform does, the result goes back to the categories.
        shadowOf(problems).receiveResult(report.intent, shadowOf(report).resultCode, shadowOf(report).resultIntent)
        // The categories screen finishes as soon as it receives the OK result.
        assertTrue(problems.isFinishing)
    }

    /**
     * Category 1 is submitted with nothing checked and an empty description. A dialog asks for one
     * or the other, nothing is stored and the form stays open.
     */
    @Test
    fun aReportWithNothingCheckedAndNoDescriptionIsRefused() = AppHost().use { host ->
        val report = openCategory(host, openProblems(host), 1)
        describe(host, report, "")
        val said = dialogTexts(host)
        assertTrue(said.toString(), said.contains("Selecione ao menos um problema ou descreva o ocorrido."))
        assertTrue(host.gateway.state.tokens["tok-ana-1001"]!!.problems.isEmpty())
        assertTrue(!report.isFinishing)
    }

    @Test
    fun talkToUsOpensTheContactPage() = AppHost().use { host ->
        val problems = openProblems(host)
        // The screen's own "talk to us" button (the category rows reuse its id).
        val list = problems.findViewById<View>(R.id.rv_list)
        // Searches depth-first for the first view with id btn_talk, skipping the list's subtree so
        // that a category row's button is never taken.
        fun talk(v: View): View? = if (v.id == R.id.btn_talk) v else if (v is ViewGroup && v !== list)
            (0 until v.childCount).firstNotNullOfOrNull { talk(v.getChildAt(it)) } else null
        talk(problems.window.decorView)!!.performClick()
        val page = host.runUntilScreen(BrowserActivity::class.java)
        // The URL is the gateway base URL followed by page/contato.
        assertEquals(host.gateway.url + "page/contato", page.intent.getStringExtra("url"))
        assertEquals("Fale conosco", page.intent.getStringExtra("title"))
    }

    @Test
    fun theSummaryScreenListsTheReportedItems() = AppHost().use { host ->
        // Nothing in the tree opens it: started with the extra its code reads.
        val items = arrayListOf(Item(1, "Pneu furado", "1"), Item(3, "Freio com defeito", "3"))
        val summary = host.start(SendReportProblemsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SendReportProblemsActivity::class.java).putParcelableArrayListExtra("problemList", items))
        // The item names are joined with no separator at the end of the title, so the two items
        // end it as Pneu furadoFreio com defeito.
        assertTrue(summary.findViewById<TextView>(R.id.tv_title).text.endsWith("Pneu furadoFreio com defeito"))
    }
}
