/*
 * Base for screens built on LoggingActivity. startActivity(Intent), startActivityForResult and
 * finish each play the fade_in/fade_out transition. The start helpers check that an Intent
 * resolves before starting it, and log instead when it does not. setContentView(View) keeps at
 * most one connectivity-change EventReceiver registered per activity, and onDestroy unregisters
 * it.
 */
package app.ui.base2

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.forms.EventReceiver
import br.com.renvavex.mobfacil.R

abstract class BaseActivity : LoggingActivity() {

    open fun startActivityForResultIfResolvable(activityClass: Class<out Activity>, requestCode: Int) {
        // Checks the intent this activity was started with, not the target one
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(Intent(this, activityClass), requestCode)
        } else {
            Log.d("ImplicitIntents", "Can't handle this intent!")
        }
        // The transition is applied even when nothing was started.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    open fun startActivityForResultWithExtras(activityClass: Class<out Activity>, requestCode: Int, bundle: Bundle) {
        // The Intent names a class, so resolveActivity returns null only when that activity cannot
        // be found in the installed packages.
        val implicit = Intent(this, activityClass)
        implicit.putExtras(bundle)
        if (implicit.resolveActivity(packageManager) != null) {
            startActivityForResult(implicit, requestCode)
        } else {
            Log.d("ImplicitIntents", "Can't handle this intent!")
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    open fun startActivityIfResolvable(activityClass: Class<out Activity>) {
        val implicit = Intent(this, activityClass)
        if (implicit.resolveActivity(packageManager) != null) {
            startActivity(Intent(this, activityClass))

        } else {
            Log.d("ImplicitIntents", "Can't handle this intent!")
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    open fun startActivityWithExtras(activityClass: Class<out Activity>, bundle: Bundle) {
        val intent = Intent(this, activityClass)
        intent.putExtras(bundle)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Log.d("ImplicitIntents", "Can't handle this intent!")
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun startActivityClearTask(activityClass: Class<out Activity>) {
        val implicit = Intent(this, activityClass)
        // Assigning flags replaces any earlier ones, so the Intent carries exactly CLEAR_TOP and
        // NEW_TASK. CLEAR_TOP closes the activities above an existing instance of the target in
        // its task.
        implicit.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        implicit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // No FLAG_ACTIVITY_NO_HISTORY: the login and registration screens pick the country (and
        // the photo) for a result, which a no-history activity never receives.
        if (implicit.resolveActivity(packageManager) != null) {
            startActivity(implicit)
        } else {
            Log.d("ImplicitIntents", "Can't handle this intent!")
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * duration defaults to Toast.LENGTH_SHORT. The toast is made with the given context, not with
     * this activity.
     */
    fun showToast(context: Activity, message: String, duration: Int = Toast.LENGTH_SHORT) = showToast2(context, message, duration)

    // The same starts under the names some screens call them by.
    fun openActivityWithExtras(activityClass: Class<out Activity>, bundle: Bundle) = startActivityWithExtras(activityClass, bundle)
    fun onActivityResultLaunch(activityClass: Class<out Activity>) = startActivityIfResolvable(activityClass)
    fun onActivityResultShow(activityClass: Class<out Activity>, requestCode: Int) =
        startActivityForResultIfResolvable(activityClass, requestCode)
    fun onActivityResultLaunchWithExtras(activityClass: Class<out Activity>, requestCode: Int, bundle: Bundle) =
        startActivityForResultWithExtras(activityClass, requestCode, bundle)

    fun showToast2(context: Activity, message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, message, duration).show()
    }

    /**
     * Always uses the short duration.
     */
    fun showMessage(context: Activity, message: String) = showToast2(context, message)

    override fun finish() {
        super.finish()
        // Called after super.finish() so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Null until setContentView(View) runs, and null again after onDestroy. The null checks keep
     * unregisterReceiver from being called for a receiver that is not registered, which Android
     * rejects with an exception.
     */
    private var eventReceiver: EventReceiver? = null

    /**
     * Each call registers a new EventReceiver for connectivity-change broadcasts in place of the
     * last one; onDestroy releases it.
     */
    override fun setContentView(view: View) {
        super.setContentView(view)
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        // Unregistering the previous receiver first keeps a second setContentView call from
        // leaving two receivers registered.
        eventReceiver?.let { unregisterReceiver(it) }
        eventReceiver = EventReceiver().also { registerReceiver(it, filter) }
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, so the receiver is released while the activity is still
        // alive.
        eventReceiver?.let { unregisterReceiver(it) }
        eventReceiver = null
        super.onDestroy()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Every startActivity(Intent) call on this activity, including those from the helpers
        // above, gets the fade here.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun setContentView(view: View, layoutParam: ViewGroup.LayoutParams) {
        // Goes straight to the AppCompat delegate, so this overload registers no EventReceiver.
        delegate.setContentView(view, layoutParam)
    }
}
