/*
 * Source that is also a ReadableByteChannel, adding reads bounded by byteCount, readByte, readInt
 * and readShort, a charset-based string read, an InputStream view and access to its Buffer through
 * c.
 */
package e0

import java.io.EOFException
import java.io.InputStream
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset

interface BufferedSource : Source, ReadableByteChannel {
    @Throws(EOFException::class)
    fun B(byteCount: Long): ByteArray?

    @Throws(EOFException::class)
    fun O(byteCount: Long): String

    fun P(sink: Sink?): Long

    @Throws(EOFException::class)
    fun U(byteCount: Long)

    @Throws(EOFException::class)
    fun Z(): Long

    fun a0(charset: Charset?): String?

    fun b0(): InputStream?

    fun c(): Buffer

    fun c0(options: Options?): Int

    @Throws(EOFException::class)
    fun n(byteCount: Long): ByteString?

    @Throws(EOFException::class)
    fun o(byteCount: Long)

    @Throws(EOFException::class)
    fun readByte(): Byte

    @Throws(EOFException::class)
    fun readInt(): Int

    @Throws(EOFException::class)
    fun readShort(): Short

    @Throws(EOFException::class)
    fun x(): String?

    fun z(): Boolean
}
