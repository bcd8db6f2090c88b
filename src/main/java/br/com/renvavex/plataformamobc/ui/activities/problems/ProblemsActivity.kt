/*
 * Lists the problems stored on the bike project. Tapping one opens ReportProblemsActivity for a
 * result, and an OK from that request closes this list as well. The title and subtitle come from
 * the "BUTTON_REPORT_PROBLEMS" screen-language entry when it exists, and stay as laid out
 * otherwise. A talk button opens BrowserActivity with the configured URL.
 */
package br.com.renvavex.plataformamobc.ui.activities.problems

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contracts.AppComponent
import app.forms.AppConstants
import app.maps.listener.ItemListener
import app.model.Problem
import app.models.AppModule
import app.models.Session
import app.prefs.AppPreferences
import app.ui.adapters.ProblemAdapter
import app.ui.base2.BaseActivity
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.google.android.material.button.MaterialButton

class ProblemsActivity : BaseActivity(), ItemListener<Problem> {

  override fun onItemClick(view: View, problem: Problem) {
    val intent = Intent(this, ReportProblemsActivity::class.java)
    intent.putExtra("problem", problem)
    // The request code is this activity's field (110), which onActivityResult checks for.
    startActivityForResult(intent, requestCode)
  }

  /**
   * Long clicks do nothing.
   */
  override fun onItemLongClick(view: View, element: Problem) {}

  private lateinit var appPreferenceHelper: AppPreferences

  private lateinit var adapter: ProblemAdapter
  private var problems = arrayListOf<Problem>()
  /**
   * The onActivityResult parameter shares this name, so the field is read there as
   * this.requestCode.
   */
  private val requestCode = 110

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    // Both checks are needed. A cancelled report returns here with the list still open, and a
    // result for another request code is ignored.
    if (resultCode == RESULT_OK && requestCode == this.requestCode) {
      finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_problems)

    val component = AppComponent.builder().appModule(AppModule(this)).session(Session()).appModule(AppModule(this)).build()
    appPreferenceHelper = component.appPreferences()

    val rv = findViewById<RecyclerView>(R.id.rv_list)

    val problemReportLabels = appPreferenceHelper.screenLanguages?.find { it.name == "BUTTON_REPORT_PROBLEMS" }
    if (problemReportLabels != null) {
      findViewById<TextView>(R.id.tv_problem_report).text = problemReportLabels.title
      findViewById<TextView>(R.id.tv_subtitle).text = problemReportLabels.description
    }

    findViewById<MaterialButton>(R.id.btn_talk).setOnClickListener {
      val extras = Bundle()
      // The extras carry the configured URL, a permission flag and a localized title, and the
      // request code is AppConstants.STATUS_PENDING.
      extras.putString("url", appPreferenceHelper.configuration.url)
      extras.putBoolean("needPermission", true)
      extras.putString("title", getString(R.string.fala_conosco_option))
      startActivityForResultWithExtras(
        BrowserActivity::class.java,
        AppConstants.STATUS_PENDING,
        extras)
    }

    // This copies the stored problem list, so the adapter holds its own ArrayList rather than the
    // preference object's list.
    problems = ArrayList(appPreferenceHelper.bikeProject.problems)

    adapter = ProblemAdapter(problems, this, this)

    rv.setAdapter(adapter)

    findViewById<ImageButton>(R.id.iv_back).setOnClickListener { finish() }

    rv.itemAnimator = DefaultItemAnimator()
    rv.setHasFixedSize(true)
    rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
  }
}
