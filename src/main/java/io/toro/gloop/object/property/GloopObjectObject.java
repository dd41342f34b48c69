/*
 * Starts with a null value; fromJson builds one, without a class name, for JSON null and other
 * unmatched nodes.
 */
package io.toro.gloop.object.property;

/**
 * A property holding any object, with the name of its class.
 */
public class GloopObjectObject extends GloopObject {
    private String objectClassName;

    public GloopObjectObject(String alias) {
        super(alias, null);
    }

    public void setObjectClassName(String objectClassName) {
        this.objectClassName = objectClassName;
    }
}
