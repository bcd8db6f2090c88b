/*
 * Sink that is also a WritableByteChannel; most of its methods return BufferedSink? so calls can
 * be chained, c exposes the Buffer, and l takes a whole Source and returns a Long.
 */
package e0

import java.nio.channels.WritableByteChannel

interface BufferedSink : Sink, WritableByteChannel {
    fun A(s: Int): BufferedSink?

    fun H(source: ByteArray): BufferedSink?

    fun I(byteString: ByteString): BufferedSink?

    fun K(): BufferedSink?

    fun V(string: String): BufferedSink?

    fun W(v: Long): BufferedSink?

    fun c(): Buffer

    fun f(source: ByteArray, offset: Int, byteCount: Int): BufferedSink?

    override fun flush()

    fun l(source: Source): Long

    fun m(v: Long): BufferedSink?

    fun r(i: Int): BufferedSink?

    fun u(b: Int): BufferedSink?
}
