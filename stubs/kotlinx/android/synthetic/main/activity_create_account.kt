// Stand-in for the kotlin-android-extensions accessors generated for layout activity_create_account.
package kotlinx.android.synthetic.main.activity_create_account

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Each of these accessors calls findViewById on every read and keeps nothing, unlike
 * kotlin-android-extensions, which saves found views in a per-activity map. Each read therefore
 * searches the whole view hierarchy again. That includes form fields read once per validation
 * step. The layout holding these ids must already be set on the activity, or findViewById finds
 * nothing.
 */
val Activity.bt_add_photo: MaterialButton get() = findViewById(R.id.bt_add_photo)
val Activity.bt_back: ImageButton get() = findViewById(R.id.bt_back)
val Activity.bt_create_account: MaterialButton get() = findViewById(R.id.bt_create_account)
val Activity.cb_agree: CheckBox get() = findViewById(R.id.cb_agree)
val Activity.cb_term: CheckBox get() = findViewById(R.id.cb_term)
val Activity.cl_agree: ConstraintLayout get() = findViewById(R.id.cl_agree)
val Activity.cl_empreendimento: ConstraintLayout get() = findViewById(R.id.cl_empreendimento)
val Activity.cl_image: ConstraintLayout get() = findViewById(R.id.cl_image)
val Activity.ib_close: ImageButton get() = findViewById(R.id.ib_close)
val Activity.iv_background: ImageView get() = findViewById(R.id.iv_background)
val Activity.iv_document: ImageView get() = findViewById(R.id.iv_document)
val Activity.iv_flag: ImageView get() = findViewById(R.id.iv_flag)
val Activity.layoutBottomSheet: LinearLayout get() = findViewById(R.id.layoutBottomSheet)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.rg_pessoas: RadioGroup get() = findViewById(R.id.rg_pessoas)
val Activity.sp_empreendimento: Spinner get() = findViewById(R.id.sp_empreendimento)
val Activity.textInputLayout_cnpj: TextInputLayout get() = findViewById(R.id.textInputLayout_cnpj)
val Activity.textInputLayout_cpf: TextInputLayout get() = findViewById(R.id.textInputLayout_cpf)
val Activity.textInputLayout_dob: TextInputLayout get() = findViewById(R.id.textInputLayout_dob)
val Activity.textInputLayout_name: TextInputLayout get() = findViewById(R.id.textInputLayout_name)
val Activity.textInputLayout_passaport: TextInputLayout get() = findViewById(R.id.textInputLayout_passaport)
val Activity.textInputLayout_rua: TextInputLayout get() = findViewById(R.id.textInputLayout_rua)
val Activity.tie_cnpj: TextInputEditText get() = findViewById(R.id.tie_cnpj)
val Activity.tie_cpf: TextInputEditText get() = findViewById(R.id.tie_cpf)
val Activity.tie_dob: TextInputEditText get() = findViewById(R.id.tie_dob)
val Activity.tie_email: TextInputEditText get() = findViewById(R.id.tie_email)
val Activity.tie_lote: TextInputEditText get() = findViewById(R.id.tie_lote)
val Activity.tie_name: TextInputEditText get() = findViewById(R.id.tie_name)
val Activity.tie_passaport: TextInputEditText get() = findViewById(R.id.tie_passaport)
val Activity.tie_quadra: TextInputEditText get() = findViewById(R.id.tie_quadra)
val Activity.tie_rua: TextInputEditText get() = findViewById(R.id.tie_rua)
val Activity.tie_senha: TextInputEditText get() = findViewById(R.id.tie_senha)
val Activity.tie_telefone: TextInputEditText get() = findViewById(R.id.tie_telefone)
val Activity.tv_agree_collect_data: TextView get() = findViewById(R.id.tv_agree_collect_data)
val Activity.tv_do_create: TextView get() = findViewById(R.id.tv_do_create)
val Activity.tv_image: TextView get() = findViewById(R.id.tv_image)
val Activity.tv_mostrar_senha: CheckBox get() = findViewById(R.id.tv_mostrar_senha)
val Activity.tv_term: TextView get() = findViewById(R.id.tv_term)
