// Stands in for RxJava 2's io.reactivex.observers.DisposableObserver under its obfuscated name
// z.a.o.a: b = onNext, d = onError, a = onComplete. Subclasses override either spelling.
package z.a.o

import io.reactivex.observers.DisposableObserver

abstract class a<T : Any> : DisposableObserver<T>() {
    open fun b(t: T) {}
    open fun d(e: Throwable) {}
    open fun a() {}

    override fun onNext(t: T) = b(t)
    override fun onError(e: Throwable) = d(e)
    override fun onComplete() = a()
}
