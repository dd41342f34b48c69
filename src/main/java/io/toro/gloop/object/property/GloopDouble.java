/*
 * GloopObject.fromJson builds one for every JSON number that is not integral.
 */
package io.toro.gloop.object.property;

/**
 * A property holding a double precision number.
 */
public class GloopDouble extends GloopObject {
    public GloopDouble(String alias, Object value) {
        super(alias, value);
    }
}
