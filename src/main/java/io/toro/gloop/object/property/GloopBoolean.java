/*
 * Any value is accepted; nothing here checks that it is a Boolean.
 */
package io.toro.gloop.object.property;

/**
 * A property holding true or false.
 */
public class GloopBoolean extends GloopObject {
    public GloopBoolean(String alias, Object value) {
        super(alias, value);
    }
}
