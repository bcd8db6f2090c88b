/*
 * Wraps sink f so that every write, flush and close runs between e.h() and e.i() on the
 * AsyncTimeout e. When e.i() returns true, e.j builds the exception that is thrown. Writes are
 * split into chunks of whole segments, and each chunk gets its own h/i bracket. A byteCount of
 * zero makes no calls at all.
 */
package e0

import java.io.IOException

class c(val e: AsyncTimeout, val f: Sink) : Sink {
    override fun d(): Timeout {
        return e
    }

    override fun j(source: Buffer, byteCount: Long) {
        var byteCount = byteCount
        z.a.p.a.k(source.f, 0L, byteCount)
        while (byteCount > 0L) {
            // Collect whole segments up to 64 KiB, capped at the remaining byte count
            var toWrite = 0L
            var s = source.e!!
            // Example: 100000 bytes held in 8192-byte segments stop at 65536 after eight segments;
            // the next pass adds five segments and caps the chunk at the remaining 34464.
            while (toWrite < 0x10000L) {
                toWrite += (s.c - s.b).toLong()
                if (toWrite >= byteCount) {
                    toWrite = byteCount
                    break
                }
                s = s.f!!
            }
            e.h()
            try {
                try {
                    f.j(source, toWrite)
                } catch (ex: IOException) {
                    // An IOException is replaced by e.j(ex) only when e.i() returns true; the
                    // outer catch still calls e.i() before any exception leaves.
                    throw if (e.i()) e.j(ex) else ex
                }
            } catch (ex: Throwable) {
                e.i()
                throw ex
            }
            if (e.i()) {
                throw e.j(null)
            }
            byteCount -= toWrite
        }
    }

    override fun flush() {
        e.h()
        try {
            try {
                f.flush()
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
        return "AsyncTimeout.sink($f)"
    }
}
