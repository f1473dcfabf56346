package app.encoding;

import java.io.IOException;

/**
 * Writes a value through a context; ObjectEncoder and ValueEncoder fix the context type.
 */
public interface Encoder<TValue, TContext> {
    void encode(TValue value, TContext context) throws IOException;
}
