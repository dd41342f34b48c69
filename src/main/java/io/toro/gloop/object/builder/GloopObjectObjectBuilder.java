/*
 * Sets up an object-holding property step by step. New creates it with a null value, and
 * objectClassName and value set fields on that one instance, which build returns.
 */
package io.toro.gloop.object.builder;

import io.toro.gloop.object.property.GloopObjectObject;

/**
 * Builds a property holding any object.
 */
public class GloopObjectObjectBuilder {
    private final GloopObjectObject property;

    private GloopObjectObjectBuilder(String alias) {
        property = new GloopObjectObject(alias);
    }

    public static GloopObjectObjectBuilder New(String alias) {
        return new GloopObjectObjectBuilder(alias);
    }

    public GloopObjectObjectBuilder objectClassName(String objectClassName) {
        property.setObjectClassName(objectClassName);
        return this;
    }

    public GloopObjectObjectBuilder value(Object value) {
        property.setValue(value);
        return this;
    }

    public GloopObjectObject build() {
        // Repeated build calls return the same instance.
        return property;
    }
}
