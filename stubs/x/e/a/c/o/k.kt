// Stands in for Google Play services tasks under obfuscated names: x.e.a.c.o.k = TaskExecutors
// (a = MAIN_THREAD), x.e.a.c.o.d = OnCompleteListener (the same interface).
package x.e.a.c.o

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.TaskExecutors
import java.util.concurrent.Executor

object k {
    @JvmField val a: Executor = TaskExecutors.MAIN_THREAD
}

typealias d<T> = OnCompleteListener<T>
