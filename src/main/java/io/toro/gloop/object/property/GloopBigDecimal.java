/*
 * The constructor passes any value to GloopObject unchecked, so no decimal type is enforced.
 */
package io.toro.gloop.object.property;

/**
 * A property holding a decimal number.
 */
public class GloopBigDecimal extends GloopObject {
    public GloopBigDecimal(String alias, Object value) {
        super(alias, value);
    }
}
