// Stands in for the Okio types that the tree's partial Okio copy (package e0) names but lacks: Sink,
// Buffer (e = head segment, f = size, o = skip, j0 = write, k0 = writeByte), Segment (b = pos,
// c = limit, f = next), Timeout (d = NONE), AsyncTimeout (h = enter, i = exit, j = newTimeoutException),
// ByteString (c = encodeUtf8, g = bytes) and Options. No deadline is ever set here, so an
// AsyncTimeout never times out.
package e0

import java.io.Closeable
import java.io.EOFException
import java.io.Flushable
import java.io.IOException
import java.io.InterruptedIOException

interface Sink : Closeable, Flushable {
    fun j(source: Buffer, byteCount: Long)
    override fun flush()
    override fun close()
    fun d(): Timeout
}

class Segment {
    @JvmField val a = ByteArray(8192)
    @JvmField var b = 0
    @JvmField var c = 0
    @JvmField var f: Segment? = null
}

class Buffer {
    @JvmField var e: Segment? = null
    @JvmField var f = 0L

    fun o(byteCount: Long) {
        if (byteCount > f) throw EOFException()
        var left = byteCount
        while (left > 0) {
            val head = e!!
            val n = minOf(left, (head.c - head.b).toLong()).toInt()
            head.b += n
            f -= n
            left -= n
            if (head.b == head.c) e = head.f
        }
    }

    fun j0(source: ByteArray, offset: Int, byteCount: Int): Buffer {
        var tail = e
        while (tail?.f != null) tail = tail.f
        var written = 0
        while (written < byteCount) {
            if (tail == null || tail.c == tail.a.size) {
                val segment = Segment()
                if (tail == null) e = segment else tail.f = segment
                tail = segment
            }
            val n = minOf(byteCount - written, tail.a.size - tail.c)
            System.arraycopy(source, offset + written, tail.a, tail.c, n)
            tail.c += n
            written += n
        }
        f += byteCount
        return this
    }

    fun k0(b: Int) = j0(byteArrayOf(b.toByte()), 0, 1)
}

open class Timeout {
    companion object {
        @JvmField val d = Timeout()
    }
}

open class AsyncTimeout : Timeout() {
    fun h() {}
    fun i() = false
    fun j(cause: IOException?): IOException = InterruptedIOException("timeout").apply { if (cause != null) initCause(cause) }
}

class ByteString(@JvmField val g: ByteArray) {
    companion object {
        @JvmStatic fun c(s: String) = ByteString(s.toByteArray(Charsets.UTF_8))
    }
}

class Options
