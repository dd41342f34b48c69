/*
 * The one-argument constructor leaves the value null, and the other accepts any value unchecked.
 */
package io.toro.gloop.object.property;

/**
 * A property holding bytes.
 */
public class GloopByteArray extends GloopObject {
    public GloopByteArray(String alias) {
        super(alias, null);
    }

    public GloopByteArray(String alias, Object value) {
        super(alias, value);
    }
}
