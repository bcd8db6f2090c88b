package e0

import java.io.Closeable
import java.io.IOException

interface Source : Closeable {
    fun M(sink: Buffer, byteCount: Long): Long

    @Throws(IOException::class)
    override fun close()

    fun d(): Timeout
}
