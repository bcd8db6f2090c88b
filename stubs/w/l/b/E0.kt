// Stands in for androidx.fragment's Fragment member E0 (obfuscated): a no-argument query that the
// callers make right before DialogFragment.show() and whose result they never use. Which getter it
// was cannot be told from the calls; answering isStateSaved changes nothing for them.
package w.l.b

import androidx.fragment.app.Fragment

fun Fragment.E0() = isStateSaved
