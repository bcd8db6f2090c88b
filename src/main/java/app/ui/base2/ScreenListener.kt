package app.ui.base2

import android.content.Context

/**
 * onSuccess may receive null, so implementers must handle a missing response.
 */
interface ScreenListener<T> {

  fun reset()

  fun onSuccess(response: T?)

  fun onError(context: Context)
}
