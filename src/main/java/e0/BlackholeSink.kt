/*
 * Sink whose close and flush do nothing; j only passes byteCount to source.o.
 */
package e0

class BlackholeSink : Sink {
    override fun close() {}

    override fun d(): Timeout {
        return Timeout.d
    }

    override fun flush() {}

    override fun j(source: Buffer, byteCount: Long) {
        source.o(byteCount)
    }
}
