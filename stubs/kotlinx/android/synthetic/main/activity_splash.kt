// Stand-in for the kotlin-android-extensions accessors generated for layout activity_splash.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import br.com.renvavex.mobfacil.R

/**
 * Every read calls findViewById; the plugin's accessors instead cache views per activity.
 */
val Activity.iv_background: ImageView get() = findViewById(R.id.iv_background)
val Activity.iv_logo_company: ImageView get() = findViewById(R.id.iv_logo_company)
val Activity.iv_logo_compary_project: ImageView get() = findViewById(R.id.iv_logo_compary_project)
val Activity.iv_logo_prefeitura: ImageView get() = findViewById(R.id.iv_logo_prefeitura)
val Activity.iv_logo_project: ImageView get() = findViewById(R.id.iv_logo_project)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.tv_telefone: TextView get() = findViewById(R.id.tv_telefone)
val Activity.tv_title_erro: TextView get() = findViewById(R.id.tv_title_erro)
