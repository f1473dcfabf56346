package app.json;

import android.util.JsonWriter;

import app.encoding.ObjectEncoder;
import app.encoding.ObjectEncoderContext;
import app.encoding.ValueEncoder;
import app.encoding.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Writes one value as JSON. The encoders of a value's class come first; then null, strings, numbers,
 * booleans, arrays, collections and maps are written as JSON; anything else goes to the default encoder.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {
    private final JsonWriter jsonWriter;
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> textEncoders;
    private final ObjectEncoder<Object> defaultEncoder;
    private final boolean ignoreNullValues;

    public JsonValueWriter(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
            Map<Class<?>, ValueEncoder<?>> textEncoders, ObjectEncoder<Object> defaultEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        // Lenient, so that a lone string, number or boolean may be the whole document.
        this.jsonWriter.setLenient(true);
        this.objectEncoders = objectEncoders;
        this.textEncoders = textEncoders;
        this.defaultEncoder = defaultEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * Writes value; with inline, the fields an object encoder adds go into the object being written
     * instead of a new one.
     */
    public JsonValueWriter write(Object value, boolean inline) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
            return this;
        }
        ValueEncoder textEncoder = textEncoders.get(value.getClass());
        if (textEncoder != null) {
            textEncoder.encode(value, this);
            return this;
        }
        ObjectEncoder objectEncoder = objectEncoders.get(value.getClass());
        if (objectEncoder == null) {
            if (value instanceof String) {
                jsonWriter.value((String) value);
                return this;
            }
            if (value instanceof Number) {
                jsonWriter.value((Number) value);
                return this;
            }
            if (value instanceof Boolean) {
                jsonWriter.value((Boolean) value);
                return this;
            }
            if (value.getClass().isArray()) {
                jsonWriter.beginArray();
                for (int i = 0; i < Array.getLength(value); i++) {
                    write(Array.get(value, i), false);
                }
                jsonWriter.endArray();
                return this;
            }
            if (value instanceof Collection) {
                jsonWriter.beginArray();
                for (Object element : (Collection) value) {
                    write(element, false);
                }
                jsonWriter.endArray();
                return this;
            }
            if (value instanceof Map) {
                jsonWriter.beginObject();
                for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                    add(String.valueOf(entry.getKey()), entry.getValue());
                }
                jsonWriter.endObject();
                return this;
            }
            objectEncoder = defaultEncoder;
        }
        if (!inline) {
            jsonWriter.beginObject();
        }
        objectEncoder.encode(value, this);
        if (!inline) {
            jsonWriter.endObject();
        }
        return this;
    }

    @Override
    public JsonValueWriter add(String name, Object value) throws IOException {
        if (value == null && ignoreNullValues) {
            return this;
        }
        jsonWriter.name(name);
        return write(value, false);
    }

    @Override
    public JsonValueWriter add(String value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(boolean value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    /**
     * Flushes what was written; the Writer stays open for its owner.
     */
    public void close() throws IOException {
        jsonWriter.flush();
    }
}
