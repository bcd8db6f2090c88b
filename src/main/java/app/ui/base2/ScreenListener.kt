package app.ui.base2

import android.content.Context

/**
 * onSuccess attaches the view, onError hands over the context and reset releases the presenter.
 * The screens also call them by their other names below, which lead to these three.
 */
interface ScreenListener<T> {

  fun reset() {}

  fun onSuccess(response: T)

  fun onError(context: Context)

  fun attachView(view: T) = onSuccess(view)
  fun setOnSuccess(view: T) = onSuccess(view)
  fun onAttach(context: Context) = onError(context)
  fun bindContext(context: Context) = onError(context)
  fun setOnError(context: Context) = onError(context)
  fun detachView() = reset()
  fun detach() = reset()
  fun dispose() = reset()
  fun onStop() = reset()
}
