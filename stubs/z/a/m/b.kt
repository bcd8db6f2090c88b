// Stands in for RxJava 2's io.reactivex.functions.Consumer under its obfuscated name z.a.m.b (a = accept).
package z.a.m

import io.reactivex.functions.Consumer

interface b<T> : Consumer<T> {
    fun a(t: T)
    override fun accept(t: T) = a(t)
}
