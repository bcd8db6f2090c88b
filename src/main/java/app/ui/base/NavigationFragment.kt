/*
 * Adds navigation helpers on top of the logging base: adding fragments into the activity's
 * R.id.content container on the back stack, and starting activities with or without a result
 * request, each activity launch followed by a fade-in/fade-out transition on the host activity.
 * The implicit variants first check that some activity resolves the intent and only write a debug
 * log when none does. Callers must use these while attached, since requireActivity and
 * requireContext throw otherwise.
 */
package app.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.forms.AppConstants
import br.com.renvavex.mobfacil.R

abstract class NavigationFragment : LoggingFragment() {

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * The fragment's arguments are replaced by a new Bundle holding only the position under
     * POSITION_KEY, so any arguments set earlier are lost; tag serves both as back-stack name and
     * fragment tag.
     */
    fun addFragment(fragment: Fragment, tag: String = "", position: Int = ZERO) {
        val fragmentManager = requireActivity().supportFragmentManager
        val bundle = Bundle()
        bundle.putInt(AppConstants.POSITION_KEY, position)
        fragment.arguments = bundle
        fragmentManager.beginTransaction().apply {
            addToBackStack(tag)
            add(R.id.content, fragment, tag)
        }.commit()
    }

    /**
     * Always uses the default position ZERO.
     */
    fun showFragment(fragment: Fragment, tag: String = "") = addFragment(fragment, tag)

    fun startIntent(intent: Intent) = startActivity(intent)

    /**
     * Starts a new activity, requesting a result to be sent back.
     */
    open fun launchActivityForResult(activityClass: Class<out Activity>, requestCode: Int) {
        startActivityForResult(Intent(activity, activityClass), requestCode)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * This overload goes through the implicit path, so it gets the resolve check.
     */
    fun launchActivityForResult(activityClass: Class<out Activity>, requestCode: Int, extras: Bundle) =
        launchImplicitActivityForResult(activityClass, requestCode, extras)

    open fun launchImplicitActivityForResult(activityClass: Class<out Activity>, requestCode: Int, extras: Bundle) {
        val intent = Intent(activity, activityClass)
        intent.putExtras(extras)

        // When nothing resolves, no activity starts, yet the transition below is still applied.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivityForResult(intent, requestCode)
        } else {
            Log.d("ImplicitIntents", "Can't handle this intent!")
        }
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * startActivity here is the overridden one, which already applies the transition, so it is
     * requested twice.
     */
    open fun launchActivity(activityClass: Class<out Activity>) {
        startActivity(Intent(activity, activityClass))
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    open fun launchImplicitActivity(activityClass: Class<out Activity>, extras: Bundle) {
        val intent = Intent(activity, activityClass)
        intent.putExtras(extras)

        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        } else {
            Log.d("ImplicitIntents", "Can't handle this intent!")
        }
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Applies the fade transition again when the view is torn down.
        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onViewCleanup() {}
}
