/*
 * Base fragment that logs its overridden lifecycle callbacks to Log.i under the "Plataforma" tag,
 * prefixed with the runtime class's simple name, so each subclass reports under its own name. It
 * also ties a connectivity broadcast receiver to the view lifecycle: onCreateView registers a
 * fresh EventReceiver on the host activity for CONNECTIVITY_ACTION, and onDestroyView unregisters
 * it and then calls the onViewCleanup hook for subclasses.
 */
package app.ui.base

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.forms.EventReceiver

open class LoggingFragment : Fragment() {

    companion object {
        /**
         * Default position passed by NavigationFragment.addFragment and showFragment.
         */
        const val ZERO = 0
    }

    /**
     * Receiver currently registered on the activity, or null when none is.
     */
    private var eventReceiver: EventReceiver? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.i("Plataforma", simpleClassName + ".onActivityCreated().")
    }

    /**
     * Convenience method to return the simple name of the current class.
     */
    val simpleClassName: String
        get() = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("Plataforma", simpleClassName + ".onCreate().")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i("Plataforma", simpleClassName + ".onCreateView().")
        // Drops any receiver left from an earlier onCreateView before registering a new one, so a
        // repeated call never leaves two receivers registered.
        eventReceiver?.let { activity?.unregisterReceiver(it) }
        val receiver = EventReceiver()
        requireActivity().registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        eventReceiver = receiver
        // Returning null means this class supplies no view; subclasses that want one must
        // override.
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("Plataforma", simpleClassName + ".onDestroy().")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i("Plataforma", simpleClassName + ".onDestroyView().")
        eventReceiver?.let { activity?.unregisterReceiver(it) }
        eventReceiver = null
        // Runs after the receiver is unregistered, so subclass cleanup never sees a live receiver.
        onViewCleanup()
    }

    override fun onDetach() {
        super.onDetach()
        Log.i("Plataforma", simpleClassName + ".onDetach().")
    }

    override fun onPause() {
        super.onPause()
        Log.i("Plataforma", simpleClassName + ".onPause().")
    }

    override fun onResume() {
        super.onResume()
        Log.i("Plataforma", simpleClassName + ".onResume().")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.i("Plataforma", simpleClassName + ".onSaveInstanceState().")
    }

    override fun onStart() {
        super.onStart()
        Log.i("Plataforma", simpleClassName + ".onStart().")
    }

    override fun onStop() {
        super.onStop()
        Log.i("Plataforma", simpleClassName + ".onStop().")
    }

    open fun onViewCleanup() {}
}
