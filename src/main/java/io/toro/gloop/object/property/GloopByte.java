/*
 * Any value is accepted; nothing here checks that it fits a byte.
 */
package io.toro.gloop.object.property;

/**
 * A property holding an 8-bit whole number.
 */
public class GloopByte extends GloopObject {
    public GloopByte(String alias, Object value) {
        super(alias, value);
    }
}
