// Stands in for RxJava 2's io.reactivex.schedulers.Schedulers.IO under its obfuscated name z.a.r.a.b.
package z.a.r.a

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

val b: Scheduler get() = Schedulers.io()
