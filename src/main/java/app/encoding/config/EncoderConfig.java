package app.encoding.config;

/**
 * A set of encoders registered together, as with JsonEncoderBuilder.registerModule.
 */
public interface EncoderConfig {
    void configure(EncoderRegistry<?> registry);
}
