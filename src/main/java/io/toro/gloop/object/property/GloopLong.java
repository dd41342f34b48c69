/*
 * fromJson uses it for JSON whole numbers too big for int but within long.
 */
package io.toro.gloop.object.property;

/**
 * A property holding a 64-bit whole number.
 */
public class GloopLong extends GloopObject {
    public GloopLong(String alias, Object value) {
        super(alias, value);
    }
}
