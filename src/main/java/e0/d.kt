/*
 * Wraps source f so that each read and close runs between e.h() before the call and e.i() after it
 * on the AsyncTimeout e.
 */
package e0

import java.io.IOException

class d(val e: AsyncTimeout, val f: Source) : Source {
    override fun d(): Timeout {
        return e
    }

    override fun M(sink: Buffer, byteCount: Long): Long {
        e.h()
        val result = try {
            try {
                f.M(sink, byteCount)
            } catch (ex: IOException) {
                throw if (e.i()) e.j(ex) else ex
            }
        } catch (ex: Throwable) {
            e.i()
            throw ex
        }
        // Even after a successful read, a true result from e.i() throws e.j(null), so the caller
        // never receives that read's count.
        if (e.i()) {
            throw e.j(null)
        }
        return result
    }

    override fun close() {
        e.h()
        try {
            try {
                f.close()
            } catch (ex: IOException) {
                throw if (e.i()) e.j(ex) else ex
            }
        } catch (ex: Throwable) {
            e.i()
            throw ex
        }
        if (e.i()) {
            throw e.j(null)
        }
    }

    override fun toString(): String {
        return "AsyncTimeout.source($f)"
    }
}
