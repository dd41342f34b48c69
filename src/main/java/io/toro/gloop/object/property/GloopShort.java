package io.toro.gloop.object.property;

/**
 * A property holding a 16-bit whole number.
 */
public class GloopShort extends GloopObject {
    public GloopShort(String alias, Object value) {
        super(alias, value);
    }
}
