// Stands in for RxJava 2's io.reactivex.disposables under obfuscated names: z.a.k.b = Disposable,
// z.a.k.a = CompositeDisposable (c = add, d = clear), handing on to the served classes.
package z.a.k

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

typealias b = Disposable

class a : Disposable {
    private val disposables = CompositeDisposable()

    fun c(disposable: Disposable?): Boolean = disposables.add(disposable!!)
    fun d() = disposables.clear()

    override fun dispose() = disposables.dispose()
    override fun isDisposed() = disposables.isDisposed
}
