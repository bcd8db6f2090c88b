/*
 * Shows a searchable list of countries read from preferences and returns the one tapped. A tap
 * puts the chosen country under the "country" extra, sets RESULT_OK and closes, so the calling
 * screen gets it as an activity result. Text typed in the search box is passed to the adapter's
 * filter on every change.
 */
package br.com.renvavex.plataformamobc.ui.activities.createaccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import app.contracts.AppComponent
import app.models.AppModule
import app.prefs.AppPreferences
import app.ui.adapters.CountryAdapter
import app.ui.base2.BaseActivity

class FlagActivity : BaseActivity(){

    lateinit var appPreferenceHelper : AppPreferences
    lateinit var flagAdapter: CountryAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flag)
        val component = AppComponent.builder()
            .appModule(AppModule(this))
            .build()

        appPreferenceHelper = component.appPreferences()

        val flags = appPreferenceHelper.getCountries()

        // The adapter starts with an empty list; the stored countries are added at the end of
        // onCreate.
        flagAdapter =  CountryAdapter(this, mutableListOf()){_, country ->

            val data = Intent()
            data.putExtra("country", country)
            setResult(Activity.RESULT_OK,data)
            finish()


        }

        findViewById<RecyclerView>(R.id.rv_list).let {
            it.itemAnimator = DefaultItemAnimator()
            it.setHasFixedSize(true)
        }


        findViewById<RecyclerView>(R.id.rv_list).adapter = flagAdapter

        val editText = findViewById<AppCompatEditText>(R.id.edt_search)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // If the adapter has no filter, the safe call skips the filtering and typing
                // leaves the list as it is.
                flagAdapter.filter?.filter(s.toString())
            }
        })



        // When preferences return no country list, the picker stays empty and the search has
        // nothing to match.
        if(flags != null) {
            // The filtered list is cleared before the stored countries are added, so filling it
            // again does not duplicate entries.
            flagAdapter.filteredCountries.clear()
            flagAdapter.filteredCountries.addAll(flags)
            flagAdapter.notifyDataSetChanged()
        }
    }
}
