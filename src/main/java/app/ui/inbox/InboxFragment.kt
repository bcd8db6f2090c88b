/*
 * Shows the inbox messages kept in app preferences as a vertical list, or an empty-state layout
 * when there are none. The view is built once in onCreateView from the stored list, and a tap on
 * an item is passed to MessageRouter together with the host activity.
 */
package app.ui.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contracts.AppComponent as DaggerAppComponent
import app.forms.MessageRouter
import app.maps.listener.ItemListener
import app.model.InboxMessage
import app.model.ScreenLanguages
import app.models.AppModule
import app.prefs.AppPreferences
import app.ticket.adapter.InboxMessageAdapter
import app.ticket.adapter.SpacingItemDecoration
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R

class InboxFragment : NavigationFragment(), ItemListener<InboxMessage> {

    lateinit var adapter: InboxMessageAdapter

    lateinit var appPreferenceHelper: AppPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A fresh component is built each time the view is created, only to obtain the
        // preferences.
        appPreferenceHelper = DaggerAppComponent.builder()
            .appModule(AppModule(context))
            .build()
            .appPreferences()
        val fragmentView = inflater.inflate(R.layout.fragment_tab_inbox_message, container, false)
        val recyclerView = fragmentView.findViewById(R.id.rv_list) as RecyclerView

        val inboxs: List<InboxMessage>? = appPreferenceHelper.inboxMessages
        // A null list and an empty list both take the else branch and show the empty-state layout.
        if (inboxs?.isNotEmpty() == true) {

            val layout: ConstraintLayout = fragmentView.findViewById(R.id.cl_without_inbox) as ConstraintLayout
            layout.visibility = View.GONE
            // adapter is assigned only here, so with no messages it stays uninitialized and
            // reading it throws.
            adapter = InboxMessageAdapter(inboxs, requireContext(), this)
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(SpacingItemDecoration(8))
            recyclerView.itemAnimator = DefaultItemAnimator()
            // A fixed size lets RecyclerView skip re-measuring itself when items change.
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(context)
        } else {
            // Hides the list and shows the empty-state layout in its place.
            recyclerView.visibility = View.GONE
            val layout: ConstraintLayout = fragmentView.findViewById(R.id.cl_without_inbox) as ConstraintLayout
            layout.visibility = View.VISIBLE
        }
        val screenLanguages: ScreenLanguages? = appPreferenceHelper.screenLanguages?.find {
            it.name == "BUTTON_MESSAGES"
        }

        return fragmentView
    }

    private val inboxMessageList = arrayListOf<InboxMessage>()

    override fun onViewCleanup() {

    }

    override fun onItemClick(view: View, element: InboxMessage) {

        MessageRouter.instance.route(requireActivity(), element, Fragment())
    }

    override fun onItemLongClick(view: View, element: InboxMessage) {

    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
}
