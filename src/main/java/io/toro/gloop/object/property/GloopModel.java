/*
 * Gives a named, ordered set of child properties map-like access. get and put find a child by
 * alias through a linear search, getValue and toJson turn the children into maps in child order,
 * and clone deep-copies them. A non-array model stands for itself when nested, so get on a parent
 * returns the child model, not its map. As an array, the entries list held in GloopObject's value
 * takes over getValue, toJson and cloning.
 */
package io.toro.gloop.object.property;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A property whose children are properties. As an array, its value is the List of its entries and
 * its children describe what an entry holds.
 */
public class GloopModel extends GloopObject {
    /** Suffix of a name that get(name) answers with the child property itself. */
    private static final String PROPERTY_SUFFIX = "$Gloop";

    /**
     * Not final because clone gives the copy a fresh list; addChild allows two children with one
     * alias, but lookups only ever find the first.
     */
    private List<GloopObject> children = new ArrayList<>();
    private final boolean open;

    public GloopModel(String alias) {
        this(alias, false);
    }

    /**
     * @param open whether put may add properties that the model does not declare
     */
    public GloopModel(String alias, boolean open) {
        super(alias, null);
        this.open = open;
    }

    public List<GloopObject> getGloopProperties() {
        // The live list, not a copy: edits through it change this model.
        return children;
    }

    public boolean hasProperty(String name) {
        return indexOf(name) >= 0;
    }

    public void addChild(GloopObject child) {
        children.add(child);
    }

    /**
     * The value of the child of that name, a nested model being the model itself; with the suffix
     * "$Gloop", the child property itself.
     */
    public Object get(String name) {
        // For example "home$Gloop" drops the six-character suffix and looks up "home", returning
        // the property itself rather than its value.
        if (name.endsWith(PROPERTY_SUFFIX)) {
            int index = indexOf(name.substring(0, name.length() - PROPERTY_SUFFIX.length()));
            return index < 0 ? null : children.get(index);
        }
        int index = indexOf(name);
        // A missing name and a child holding null both give null; a null name throws
        // NullPointerException.
        return index < 0 ? null : valueOf(children.get(index));
    }

    /**
     * A property replaces the child of that name, or is added where the model is open; any other
     * value becomes the value of the child of that name.
     */
    public void put(String name, Object value) {
        int index = indexOf(name);
        // The order of the branches matters: a property given under a known name replaces the
        // child outright, so the old property and its type are gone.
        if (value instanceof GloopObject && index >= 0) {
            children.set(index, (GloopObject) value);
        } else if (value instanceof GloopObject && open) {
            // When open, the added property keeps its own alias, whatever name was passed.
            children.add((GloopObject) value);
        } else if (index >= 0) {
            // A plain value goes into the existing child, for example put("age", 37) sets a
            // GloopInteger age to 37, with no type check.
            children.get(index).setValue(value);
        } else {
            // A closed model, or an open one given a plain value, rejects unknown names.
            throw new IllegalArgumentException(getAlias() + " has no property " + name);
        }
    }

    /**
     * As an array, the List of entries; else a Map from each child's alias to what get gives.
     */
    @Override
    public Object getValue() {
        // An array model's entries live in the inherited value, not in its children.
        if (isArray()) {
            return super.getValue();
        }
        // A fresh map on each call; nested non-array models appear as GloopModel objects, not as
        // maps.
        Map<String, Object> value = new LinkedHashMap<>();
        children.forEach(child -> value.put(child.getAlias(), valueOf(child)));
        return value;
    }

    @Override
    public GloopModel clone() {
        // super.clone copies the alias, the array flag and the entries list; the children list
        // must be replaced, or the copy would share it with the original.
        GloopModel copy = (GloopModel) super.clone();
        copy.children = new ArrayList<>();
        children.forEach(child -> copy.children.add(child.clone()));
        return copy;
    }

    /**
     * @param prettyPrint whether the JSON is indented
     * @param withNulls   whether properties with a null value are written
     */
    public String asJson(boolean prettyPrint, boolean withNulls) {
        try {
            // Uses the mapper shared from GloopObject; the default pretty printer indents nested
            // objects.
            return (prettyPrint ? MAPPER.writerWithDefaultPrettyPrinter() : MAPPER.writer())
                .writeValueAsString(toJson(withNulls));
        } catch (JsonProcessingException e) {
            // Jackson's checked exception becomes unchecked and is kept as the cause.
            throw new IllegalStateException("Could not write " + getAlias() + " as JSON", e);
        }
    }

    @Override
    Object toJson(boolean withNulls) {
        if (isArray()) {
            return super.toJson(withNulls);
        }
        // Unlike getValue, nested models are converted recursively, so the result holds only maps,
        // lists and plain values.
        Map<String, Object> json = new LinkedHashMap<>();
        for (GloopObject child : children) {
            Object value = child.toJson(withNulls);
            // With withNulls false a null-valued child is left out, but an empty nested model
            // still gives an empty map and is kept.
            if (withNulls || value != null) {
                json.put(child.getAlias(), value);
            }
        }
        return json;
    }

    /**
     * A nested model stands for itself, every other property for its value.
     */
    static Object valueOf(GloopObject property) {
        // Array models fall through to getValue, which gives their entries list.
        return property instanceof GloopModel && !property.isArray() ? property : property.getValue();
    }

    private int indexOf(String name) {
        // Linear search by exact, case-sensitive alias; the first match wins, and -1 means none.
        for (int i = 0; i < children.size(); i++) {
            if (name.equals(children.get(i).getAlias())) {
                return i;
            }
        }
        return -1;
    }
}
