/*
 * Keeps one working copy of the reference model, which getValue returns each time, and a record
 * count that subclasses keep through setSize.
 */
package io.toro.gloop.object.cursor;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.property.GloopModel;

/**
 * The base of output cursors: the caller fills the model that getValue() gives, with the reference
 * model's properties, before each record is appended.
 */
public abstract class AbstractOutputCursor {
    private final GloopModel value;
    private long size;

    protected AbstractOutputCursor(GloopModel referenceModel, GloopExecutionContext context) {
        // A deep clone, so filling records never alters the caller's reference model; a null
        // reference model throws here.
        value = referenceModel.clone();
    }

    public Object getValue() {
        return value;
    }

    public long size() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
