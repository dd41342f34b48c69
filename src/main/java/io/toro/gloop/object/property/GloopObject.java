/*
 * Holds the alias, value and array flag that every property type shares, and converts between
 * properties and JSON through one shared Jackson ObjectMapper. An array's value is a list that
 * leftShift grows and clone copies item by item, cloning items that are properties themselves.
 * fromJson reads a JSON tree into nested models and typed scalar properties, and toJson gives
 * plain values back, which GloopModel overrides for its children.
 */
package io.toro.gloop.object.property;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of every property: an alias, a value, and whether it is an array. An array's value is
 * the List of its items.
 */
public abstract class GloopObject implements Cloneable {
    /**
     * Package-private so that GloopModel.asJson writes with the same mapper.
     */
    static final ObjectMapper MAPPER = new ObjectMapper();

    private String alias;
    private Object value;
    /**
     * False by default; toJson and GloopModel read it to choose list handling.
     */
    private boolean array;

    protected GloopObject(String alias, Object value) {
        this.alias = alias;
        this.value = value;
    }

    public String getAlias() {
        return alias;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The value as the given class. Nothing is converted: a value of another class is rejected.
     */
    public <T> T getValue(Class<T> type) {
        // Class.cast throws ClassCastException on a mismatch, for example getValue(Long.class) on
        // a GloopInteger holding 36; a null value passes as null.
        return type.cast(getValue());
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
        // An array holds the List of its items, empty until items are added.
        if (array && value == null) {
            value = new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public void leftShift(Object item) {
        // Works without setArray, since a null value becomes a new list first; the value must
        // already be a List or null, or the cast throws.
        if (value == null) {
            value = new ArrayList<>();
        }
        ((List<Object>) value).add(item);
    }

    @Override
    public GloopObject clone() {
        try {
            // Object.clone copies fields shallowly, so without the steps below a list value would
            // be shared.
            GloopObject copy = (GloopObject) super.clone();
            // Only list values are copied; any other value, such as a Date, is shared by both
            // properties.
            if (value instanceof List) {
                copy.value = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    // Items that are properties are cloned recursively, and plain items such as
                    // strings are shared.
                    copy.leftShift(item instanceof GloopObject ? ((GloopObject) item).clone() : item);
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the property is written as in JSON: an array's items, or the value.
     */
    Object toJson(boolean withNulls) {
        // A non-array property, or an array whose value is not a List, is written as its raw
        // value.
        if (!array || !(value instanceof List)) {
            return value;
        }
        List<Object> items = new ArrayList<>();
        for (Object item : (List<?>) value) {
            // For example an array of two models gives a list of two maps.
            items.add(item instanceof GloopObject ? ((GloopObject) item).toJson(withNulls) : item);
        }
        return items;
    }

    public static GloopObject fromJson(String json) {
        try {
            // The root gets a null alias, so the top property is unnamed.
            return fromJson(null, MAPPER.readTree(json));
        } catch (IOException e) {
            // Jackson's IOException, parse errors included, becomes IllegalArgumentException
            // carrying the input text.
            throw new IllegalArgumentException("Not a JSON value: " + json, e);
        }
    }

    public static GloopObject fromJson(InputStream json) {
        try {
            return fromJson(null, MAPPER.readTree(json));
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a JSON value", e);
        }
    }

    /**
     * An object gives a model of its members, an array an array model of its items, and every
     * other value the property of its kind.
     */
    private static GloopObject fromJson(String alias, JsonNode node) {
        if (node.isObject()) {
            GloopModel model = new GloopModel(alias);
            // Members become children in document order, each named by its key.
            node.properties().forEach(f -> model.addChild(fromJson(f.getKey(), f.getValue())));
            return model;
        } else if (node.isArray()) {
            GloopModel model = new GloopModel(alias);
            model.setArray(true);
            // Every item takes the array's own alias; valueOf keeps object items as models but
            // unwraps scalars and inner arrays, so [1, [2]] gives entries 1 and a List holding 2.
            node.forEach(item -> model.leftShift(GloopModel.valueOf(fromJson(alias, item))));
            return model;
        } else if (node.isTextual()) {
            return new GloopString(alias, node.textValue());
        } else if (node.isBoolean()) {
            return new GloopBoolean(alias, node.booleanValue());
        } else if (node.isNumber()) {
            // The type follows how Jackson parsed the literal: 42 is INT, 9000000000 is LONG, and
            // larger whole numbers are BIG_INTEGER.
            switch (node.numberType()) {
                case INT:
                    return new GloopInteger(alias, node.intValue());
                case LONG:
                    return new GloopLong(alias, node.longValue());
                case BIG_INTEGER:
                    return new GloopBigInteger(alias, node.bigIntegerValue());
                default:
                    // Everything else, such as 1.5 or 1e3, becomes a double, so decimals may lose
                    // precision.
                    return new GloopDouble(alias, node.doubleValue());
            }
        } else {
            // Reached for JSON null and any other node kind, giving a property with a null value.
            return new GloopObjectObject(alias);
        }
    }
}
