/*
 * Shows a selfie prompt screen whose title, header image, body text and two button labels come
 * from the layout stored on the current user's selfie in app preferences. onCreate builds the
 * dependency component, takes the presenter and preferences from it, then reads that layout and
 * fills the views. Both the decline text and the toolbar's up arrow close the screen. The activity
 * also serves as the presenter's view, but those callbacks do nothing here.
 */
package br.com.renvavex.plataformamobc.ui.activities.selfie

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import app.model.Layout
import app.model.Selfie
import app.prefs.AppPreferences
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import app.ui.base2.BaseActivity
import app.irregularity.IrregularityInteractorImpl
import app.irregularity.IrregularityPresenter
import app.irregularity.IrregularityPresenterImpl
import app.irregularity.IrregularityView
import app.api.model.IrregularityResponseHolder
import app.model.ErrorMessage
import java.util.Objects
import com.squareup.picasso.Picasso as ImageLoader

class SelfieActivity : BaseActivity(), IrregularityView {

    /**
     * Both fields are assigned in onCreate; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: IrregularityPresenter
    lateinit var appPreferenceHelper: AppPreferences

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_selfie)

        val component = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        Objects.requireNonNull(component.irregularityModule)
        presenter = IrregularityPresenterImpl()
        appPreferenceHelper = component.appPreferences

        Objects.requireNonNull(component.irregularityModule)
        presenter =
            IrregularityPresenterImpl(IrregularityInteractorImpl())
        presenter.onSuccess(this)
        appPreferenceHelper.configuration

        // The toolbar has to become the action bar before supportActionBar is used below, because
        // until then that property may be null and the up-button calls would be skipped.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        //Read and apply template base

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // A missing user, selfie or layout leaves layout null, so every text below falls back to
        // an empty string and no header image is loaded.
        val selfie: Selfie? = appPreferenceHelper.user?.selfie
        val layout: Layout? = selfie?.layout

        layout?.title?.let { setTitle(it) }

        val headerImage: String = layout?.urlImage ?: ""
        val ivHeardImage: ImageView = findViewById(R.id.iv_header_image)
        // Only a non-empty URL is requested, so a null urlImage leaves the ImageView as it was
        // inflated.
        if (headerImage.isNotEmpty()) {
            // Image loading failures are ignored
            try {
                ImageLoader.get().load(headerImage).into(ivHeardImage, null)
            } catch (e: Exception) {
            }
        }

        val tvHeaderTitle: TextView = findViewById(R.id.tv_header_title)
        tvHeaderTitle.text = layout?.title ?: ""

        val tvHeaderBody: TextView = findViewById(R.id.tv_header_body)
        tvHeaderBody.text = layout?.description ?: ""

        val btResumeRegularizeNow: MaterialButton = findViewById(R.id.bt_resume_regularize_now)
        btResumeRegularizeNow.text = layout?.buttonAccepted ?: ""

        val tvResumeButtonNotNow: TextView = findViewById(R.id.tv_resume_button_not_now)
        tvResumeButtonNotNow.text = layout?.buttonDenied ?: ""

        // The accept button is hidden only when its label is an actual empty string. With no
        // layout or a null label, the comparison with true fails, so the button stays visible with
        // empty text.
        val buttonRegularizeNowVisibility = if (layout?.buttonAccepted?.isEmpty() == true) View.GONE else View.VISIBLE
        btResumeRegularizeNow.visibility = buttonRegularizeNowVisibility

        btResumeRegularizeNow.setOnClickListener {
            // The regularize action has no effect yet
            val defaultValue = DEFAULT_VALUE
            Objects.requireNonNull(this)
        }
        // Declining simply closes the activity without setting any result.
        tvResumeButtonNotNow.setOnClickListener {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen like
        // the decline text does; all other items go to the base class.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // This screen never loads irregularities, so the presenter's callbacks have nothing to show.
    override fun showLoading(status: Boolean) = Unit

    override fun onDataLoaded(error: ErrorMessage) = Unit

    override fun showIrregularityResponse(response: IrregularityResponseHolder) = Unit

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
