package app.encoding;

/**
 * Writes a value as a single plain value through ValueEncoderContext.add.
 */
public interface ValueEncoder<T> extends Encoder<T, ValueEncoderContext> {
}
