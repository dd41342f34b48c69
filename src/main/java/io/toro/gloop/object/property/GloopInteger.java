/*
 * fromJson builds one for JSON whole numbers that fit an int.
 */
package io.toro.gloop.object.property;

/**
 * A property holding a 32-bit whole number.
 */
public class GloopInteger extends GloopObject {
    public GloopInteger(String alias, Object value) {
        super(alias, value);
    }
}
