/*
 * Nothing here checks that the value is a whole number; fromJson uses it for very large JSON
 * integers.
 */
package io.toro.gloop.object.property;

/**
 * A property holding a whole number of any size.
 */
public class GloopBigInteger extends GloopObject {
    public GloopBigInteger(String alias, Object value) {
        super(alias, value);
    }
}
