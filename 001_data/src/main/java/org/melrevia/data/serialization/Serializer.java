/*
 * Turns objects into bytes and back; FSTSerializer implements it.
 */
package org.melrevia.data.serialization;

/**
 * 对象序列化
 */
public interface Serializer {

    byte[] serialize(Object object);

    Object deserialize(byte[] bytes);

    <T> T deserialize(byte[] bytes, Class<T> clazz);
}
