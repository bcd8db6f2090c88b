// Stands in for Picasso under its obfuscated names: x.g.a.u_2 = com.squareup.picasso.Picasso
// (d = get, f = load(String), e = load(Uri)), its RequestCreator (b = into, c = networkPolicy,
// d = memoryPolicy, field b = the request's resize, field c = error drawable), x.g.a.r = MemoryPolicy,
// x.g.a.q = NetworkPolicy. Everything hands on to the served Picasso.
package x.g.a

import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

typealias r = MemoryPolicy
typealias q = NetworkPolicy

class u_2 private constructor(private val picasso: Picasso) {
    companion object {
        @JvmStatic fun d() = u_2(Picasso.get())
    }

    fun f(path: String?) = Request(picasso.load(path))
    fun e(uri: Uri?) = Request(picasso.load(uri))

    class Request(private val creator: RequestCreator) {
        /** The request data builder; a(width, height) = resize. */
        @JvmField val b = Size()
        /** Error drawable resource, applied when the request goes into its target. */
        @JvmField var c = 0

        fun b(target: ImageView, callback: Callback?) {
            if (c != 0) creator.error(c)
            creator.into(target, callback)
        }
        fun c(policy: NetworkPolicy) = apply { creator.networkPolicy(policy) }
        fun d(policy: MemoryPolicy) = apply { creator.memoryPolicy(policy) }

        inner class Size {
            fun a(width: Int, height: Int) { creator.resize(width, height) }
        }
    }
}
