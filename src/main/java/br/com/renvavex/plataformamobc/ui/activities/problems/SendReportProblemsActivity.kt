/*
 * Shows the problem items passed in as "problemList" by appending each description to the title
 * text, and closes when the back button is pressed.
 */
package br.com.renvavex.plataformamobc.ui.activities.problems

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import app.model.ErrorMessage
import app.model.Item
import app.api.model.EmptyResponse
import app.api.model.StationInsertProblemResponseHolder
import app.ui.base2.BaseActivity
import app.problems.ProblemsView
import br.com.renvavex.mobfacil.R

class SendReportProblemsActivity : BaseActivity(),ProblemsView {
    private var problemItems = arrayListOf<Item>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_report_problem)
        val value = intent
        val bundle = value.extras

        if (bundle != null) {
            // If any extras are present, "problemList" must be among them, or the non-null
            // assertion throws.
            problemItems =
                bundle.getParcelableArrayList("problemList")!!

            problemItems.forEach {
                // Descriptions are appended with no separator onto the existing title text, e.g.
                // "Brake" and "Chain" add "BrakeChain".
                findViewById<TextView>(R.id.tv_title).append(it.description)
            }
        }

        findViewById<ImageButton>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun showProblems(response: EmptyResponse) {

    }

    override fun showProblemsInsert(response: StationInsertProblemResponseHolder) {
    }

    override fun showError(error: ErrorMessage) {

    }

    override fun setLoading(z: Boolean) {
    }
}
