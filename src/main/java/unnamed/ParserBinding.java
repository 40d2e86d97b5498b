/*
 * Immutable pairing of a ByteBufferHandler parser with a ResponseSink handler, both fixed when
 * constructed.
 */
package unnamed;

public final class ParserBinding {
    public final ByteBufferHandler parser;
    public final ResponseSink handler;

    public ParserBinding(ByteBufferHandler byteBufferHandler, ResponseSink responseSink) {
        this.parser = byteBufferHandler;
        this.handler = responseSink;
    }
}
