/*
 * Any value is accepted; nothing here checks that it is a date.
 */
package io.toro.gloop.object.property;

/**
 * A property holding a point in time.
 */
public class GloopDate extends GloopObject {
    public GloopDate(String alias, Object value) {
        super(alias, value);
    }
}
