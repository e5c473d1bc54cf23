package org.melrevia.common.reflection;

import com.google.common.reflect.TypeToken;

/**
 * Resolves the raw class of the type argument {@code T} given by a subclass.
 *
 */
public abstract class TypeReference<T> {

    /**
     * Subclass with a concrete argument: new TypeReference<String>() {} gives String.class.
     */
    @SuppressWarnings("unchecked")
    public Class<T> getRawType() {
        return (Class<T>) new TypeToken<T>(getClass()) {
        }.getRawType();
    }
}
