package io.toro.gloop.object.property;

/**
 * A property holding text.
 */
public class GloopString extends GloopObject {
    public GloopString(String alias, Object value) {
        super(alias, value);
    }
}
