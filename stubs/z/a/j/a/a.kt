// Stands in for RxAndroid's io.reactivex.android.schedulers.AndroidSchedulers under its obfuscated
// name z.a.j.a.a (a = mainThread).
package z.a.j.a

import io.reactivex.android.schedulers.AndroidSchedulers

object a {
    fun a() = AndroidSchedulers.mainThread()
}
