package app.encoding.config;

import app.encoding.ObjectEncoder;

public interface EncoderRegistry<T extends EncoderRegistry<T>> {
    <U> T registerEncoder(Class<U> clazz, ObjectEncoder<? super U> encoder);
}
