/*
 * Contract for decoding the contents of a ByteBuffer into a ParseResult; an implementation may
 * fail with I/O or JSON errors.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;

public interface ByteBufferHandler {
    void parse(ByteBuffer byteBuffer, ParseResult parseResult) throws IOException, JSONException;
}
