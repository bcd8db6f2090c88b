/*
 * When a is called with the dialog, it finishes activity only if finishOnDismiss is true.
 * Otherwise it does nothing.
 */
package app.ui.base2

import x.a.a.g

class ActivityFinisher(val activity: BaseActivity,
                       val finishOnDismiss: Boolean) : g.b() {

  override fun a(dialog: g) {
    if (finishOnDismiss) {
      activity.finish()
    }
  }
}
