// Stand-in for the kotlin-android-extensions accessors generated for layout activity_profile_edit.
package kotlinx.android.synthetic.main.activity_profile_edit

import android.app.Activity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Every accessor here calls findViewById on each read and keeps no cache, unlike
 * kotlin-android-extensions, which holds found views in a map on the activity. Each read searches
 * the view hierarchy again.
 */
val Activity.bt_update_edit: MaterialButton get() = findViewById(R.id.bt_update_edit)
val Activity.ed_cnpj_profile: TextInputEditText get() = findViewById(R.id.ed_cnpj_profile)
val Activity.ed_cpf_profile: TextInputEditText get() = findViewById(R.id.ed_cpf_profile)
val Activity.ed_email_profile: TextInputEditText get() = findViewById(R.id.ed_email_profile)
val Activity.ed_phone_profile: TextInputEditText get() = findViewById(R.id.ed_phone_profile)
val Activity.ed_profile_name: TextInputEditText get() = findViewById(R.id.ed_profile_name)
val Activity.edt_dob_profile: TextInputEditText get() = findViewById(R.id.edt_dob_profile)
val Activity.iv_back: ImageButton get() = findViewById(R.id.iv_back)
val Activity.layout_cpf: LinearLayout get() = findViewById(R.id.layout_cpf)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.ti_calendar: TextInputLayout get() = findViewById(R.id.ti_calendar)
val Activity.ti_cnpj: TextInputLayout get() = findViewById(R.id.ti_cnpj)
val Activity.ti_cpf: TextInputLayout get() = findViewById(R.id.ti_cpf)
val Activity.ti_name: TextInputLayout get() = findViewById(R.id.ti_name)
val Activity.tv_description: TextView get() = findViewById(R.id.tv_description)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
