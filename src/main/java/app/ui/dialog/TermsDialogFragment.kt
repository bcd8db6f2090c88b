/*
 * Builds the terms dialog from the stored user's legal agreement, wires the link and the accept
 * and deny buttons, and serves as the TermsView that the presenter is given. onCreateView sets up
 * the preferences and the presenter first. onViewCreated then attaches AcceptDenyClickListener
 * instances, which read both fields. A terms response notifies the activity and closes the dialog,
 * while errors appear in a separate alert. The window gets an animation style, a transparent
 * background and a full-screen layout.
 */
package app.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.api.model.TermsResponse
import app.contracts.AppComponent
import app.forms.ReportDialogListener
import app.login.model.TermsInteractorImpl
import app.login.model.TermsPresenter
import app.login.model.TermsPresenterImpl
import app.login.model.TermsView
import app.model.ErrorMessage
import app.models.AppModule
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton

/**
 * Shows the terms from the stored user's legal agreement. Accepting or denying is reported to the
 * hosting activity only when it implements TermsDialogListener.
 */
class TermsDialogFragment : DialogFragment(), TermsView {
    /**
     * Assigned in onCreateView; AcceptDenyClickListener calls accept on it when the accept button
     * is tapped.
     */
    lateinit var presenterAcceptedTerm: TermsPresenter
    /**
     * Also read by AcceptDenyClickListener for the user's global id and tokens.
     */
    lateinit var appPreferenceHelper: AppPreferences

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog!!.window
        val layoutParams = window?.attributes
        // The animation style is applied through the window attributes once the dialog's window
        // exists.
        layoutParams?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_dialog_termo_uso, container)

        val appComponent = AppComponent.builder()
            .appModule(AppModule(context))
            .build() as AppComponent

        appPreferenceHelper = appComponent.appPreferences()

        // The presenter is set twice; the second one is backed by the terms interactor
        presenterAcceptedTerm = TermsPresenterImpl()
        val presenter = TermsPresenterImpl(TermsInteractorImpl())
        presenterAcceptedTerm = presenter
        // The presenter is given this fragment as its TermsView.
        presenter.setView(this)
        presenterAcceptedTerm.onError(requireContext())

        val termsOfUse = appPreferenceHelper.getUser()?.legalAgreement

        // Each text falls back to an empty string when the user or the agreement is missing.
        rootView.findViewById<TextView>(R.id.tv_title_term).text = termsOfUse?.title ?: ""
        rootView.findViewById<TextView>(R.id.tv_body_term).text = termsOfUse?.subtitle ?: ""
        rootView.findViewById<TextView>(R.id.tv_ler_term).text = termsOfUse?.urlText ?: ""
        rootView.findViewById<MaterialButton>(R.id.btn_accepted).text = termsOfUse?.buttonAccepted ?: ""
        rootView.findViewById<MaterialButton>(R.id.btn_denied).text = termsOfUse?.buttonDenied ?: ""

        rootView.findViewById<TextView>(R.id.tv_ler_term).setOnClickListener(
            OpenTermsLinkListener(
                legalAgreement = termsOfUse,
                fragment = this,
                rootView
            )
        )

        // The title bar is removed before the view is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return rootView
    }

    override fun showError(error: ErrorMessage) {
        // Errors that arrive after the fragment is detached are dropped.
        if (!isAdded) return
        val activity = requireActivity()
        val fragment = Fragment()
        val icon = ContextCompat.getDrawable(activity, R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val message = error.message.userMessage
        val positiveText = activity.getString(R.string.ok)
        val listener = ReportDialogListener(error, fragment, activity)
        val builder = x.a.a.g.a(activity)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = icon
        builder.b_3 = title
        // The user message is rendered as HTML.
        builder.k_2 = Html.fromHtml(message)
        builder.l = positiveText
        builder.e(R.color.colorPrimary)
        builder.p = x.a.a.h.c(builder.a_4, R.color.greyish_brown)
        builder.S = true
        builder.t = listener
        builder.w_3 = false
        builder.x_3 = false
        if (isAdded) builder.g()
    }

    /**
     * Shows or hides the progress bar. Nothing happens when the fragment is not added, and any
     * failure during the lookup is ignored.
     */
    override fun showProgress(show: Boolean) {
        if(!isAdded) return
        try {
            requireView().findViewById<View>(R.id.progressBar).run {
                visibility = if (show) View.VISIBLE else View.GONE
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * The activity is told of acceptance only if it implements TermsDialogListener; the dialog
     * closes either way.
     */
    override fun showTermsResponse(response: TermsResponse) {
        if (activity is TermsDialogListener) {
            (activity as TermsDialogListener).onTermsAccepted()
        }
        dialog?.dismiss()
    }

    /**
     * Implemented by the hosting activity to learn the outcome: showTermsResponse calls
     * onTermsAccepted, and AcceptDenyClickListener calls onTermsDenied.
     */
    interface TermsDialogListener {
        fun onTermsAccepted()
        fun onTermsDenied()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen each time the fragment starts.
        dialog?.run { window!!.setLayout(MATCH_PARENT, MATCH_PARENT) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.context
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Action 0 accepts and action 1 denies; AcceptDenyClickListener treats any non-zero action
        // as a denial.
        view.findViewById<MaterialButton>(R.id.btn_accepted).setOnClickListener(
            AcceptDenyClickListener(
                action = 0,
                fragment = this
            )
        )
        view.findViewById<MaterialButton>(R.id.btn_denied).setOnClickListener(
            AcceptDenyClickListener(
                action = 1,
                fragment = this
            )
        )
    }
}
