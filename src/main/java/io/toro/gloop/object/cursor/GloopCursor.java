/*
 * Callers loop while hasNext is true, calling nextRecord before each getValue.
 */
package io.toro.gloop.object.cursor;

/**
 * Records read one at a time: nextRecord() moves to the next record, which getValue() then gives.
 */
public interface GloopCursor {
    boolean hasNext();

    void nextRecord();

    Object getValue();

    void close();
}
