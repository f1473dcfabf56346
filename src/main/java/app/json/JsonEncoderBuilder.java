/*
 * Collects per-class encoders into two maps, one for encoders that write structured output through
 * an ObjectEncoderContext and one for encoders that write a single value through a
 * ValueEncoderContext. Each encode call on a serializer from newSerializer hands both maps to a
 * JsonValueWriter, together with the default encoder and the null-skipping flag. Registering a
 * class in one map removes it from the other, so each class has at most one kind of encoder. The
 * constructor pre-registers value encoders for String, Boolean and Date, and modules or later
 * calls can replace them.
 */
package app.json;

import app.encoding.EncodingException;
import app.encoding.ObjectEncoder;
import app.encoding.ObjectEncoderContext;
import app.encoding.StreamEncoder;
import app.encoding.ValueEncoder;
import app.encoding.ValueEncoderContext;
import app.encoding.config.EncoderConfig;
import app.encoding.config.EncoderRegistry;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class JsonEncoderBuilder implements EncoderRegistry<JsonEncoderBuilder> {
    // Initial value of defaultEncoder: it writes nothing and throws an EncodingException naming
    // the canonical class name of the value.
    private static final ObjectEncoder<Object> fallbackEncoder = JsonEncoderBuilder::throwUnsupportedType;
    private static final ValueEncoder<String> stringEncoder = JsonEncoderBuilder::encodeString;
    private static final ValueEncoder<Boolean> booleanEncoder = JsonEncoderBuilder::encodeBoolean;
    // One shared instance whose formatter is static, so every builder formats dates with the same
    // object.
    private static final DateEncoder dateEncoder = new DateEncoder();

    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
    private final Map<Class<?>, ValueEncoder<?>> textEncoders = new HashMap<>();

    private ObjectEncoder<Object> defaultEncoder = fallbackEncoder;
    private boolean ignoreNullValues = false;

    // Registered through registerTextEncoder, so a later registerEncoder for String, Boolean or
    // Date moves that class into the object map instead.
    public JsonEncoderBuilder() {
        registerTextEncoder(String.class, stringEncoder);
        registerTextEncoder(Boolean.class, booleanEncoder);
        registerTextEncoder(Date.class, dateEncoder);
    }

    private static void throwUnsupportedType(Object value, ObjectEncoderContext context) throws IOException {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    private static void encodeString(String value, ValueEncoderContext context) throws IOException {
        context.add(value);
    }

    private static void encodeBoolean(Boolean value, ValueEncoderContext context) throws IOException {
        context.add(value);
    }

    public StreamEncoder newSerializer() {
        return new StreamEncoder() {
            @Override
            public void encode(Object value, Writer writer) throws IOException {
                // A new writer is built on each call, and the maps, defaultEncoder and
                // ignoreNullValues are read now rather than when newSerializer ran, so
                // registrations made after that still reach this serializer.
                final JsonValueWriter encoderContext = new JsonValueWriter(writer, objectEncoders, textEncoders, defaultEncoder, ignoreNullValues);
                encoderContext.write(value, false);
                // Reached only when write returns normally; an exception from write leaves this
                // call.
                encoderContext.close();
            }
        };
    }

    public JsonEncoderBuilder registerModule(EncoderConfig config) {
        // The config receives this builder and may call any register or setter on it; returning
        // this allows chaining.
        config.configure(this);
        return this;
    }

    public JsonEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        return this;
    }

    @Override
    public <T> JsonEncoderBuilder registerEncoder(Class<T> clazz, ObjectEncoder<? super T> encoder) {
        objectEncoders.put(clazz, encoder);
        // Keeps the class out of the value map, so the object encoder is the only one registered
        // for it.
        textEncoders.remove(clazz);
        return this;
    }

    public <T> JsonEncoderBuilder registerTextEncoder(Class<T> clazz, ValueEncoder<? super T> encoder) {
        textEncoders.put(clazz, encoder);
        objectEncoders.remove(clazz);
        return this;
    }

    private static final class DateEncoder implements ValueEncoder {
        /**
         * The pattern writes a literal 'Z', so the UTC zone set in the static block is what makes
         * that suffix match the printed time.
         */
        private static final DateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            ISO_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Object value, Object context) throws IOException {
            // Bridge for the raw interface: it casts and delegates to the typed overload, so a
            // value that is not a Date fails with ClassCastException.
            encode((Date)value, (ValueEncoderContext)context);
        }

        public void encode(Date date, ValueEncoderContext context) throws IOException {
            context.add(ISO_FORMAT.format(date));
        }
    }
}
