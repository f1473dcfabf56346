package app.encoding;

/**
 * Writes a value as an object, one field per ObjectEncoderContext.add call.
 */
public interface ObjectEncoder<T> extends Encoder<T, ObjectEncoderContext> {
}
