/*
 * Serializer backed by FST. Both directions go through one static FSTConfiguration, and the typed
 * deserialize casts the untyped result.
 */
package org.melrevia.data.serialization;

import org.nustaq.serialization.FSTConfiguration;

/**
 * FST 序列化, 一个线程安全的 FSTConfiguration 供所有调用共享
 */
public class FSTSerializer implements Serializer {

    private static final FSTConfiguration configuration = FSTConfiguration.createDefaultConfiguration();

    @Override
    public byte[] serialize(Object object) {
        return configuration.asByteArray(object);
    }

    @Override
    public Object deserialize(byte[] bytes) {
        return configuration.asObject(bytes);
    }

    @Override
    public <T> T deserialize(byte[] bytes, Class<T> clazz) {
        // Class.cast throws ClassCastException when the bytes decode to another type; a null
        // result passes through.
        return clazz.cast(deserialize(bytes));
    }
}
