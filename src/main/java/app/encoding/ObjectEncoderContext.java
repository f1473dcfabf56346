package app.encoding;

import java.io.IOException;

public interface ObjectEncoderContext {
    /**
     * Writes one field of the object being encoded.
     */
    ObjectEncoderContext add(String name, Object value) throws IOException;
}
