/*
 * Any value is accepted; nothing here checks that it is a float.
 */
package io.toro.gloop.object.property;

/**
 * A property holding a single precision number.
 */
public class GloopFloat extends GloopObject {
    public GloopFloat(String alias, Object value) {
        super(alias, value);
    }
}
