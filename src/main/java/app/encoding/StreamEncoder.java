package app.encoding;

import java.io.IOException;
import java.io.Writer;

public interface StreamEncoder {
    void encode(Object value, Writer writer) throws IOException;
}
