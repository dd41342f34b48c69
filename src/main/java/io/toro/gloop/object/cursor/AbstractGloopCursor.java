/*
 * Gives input cursors a constructor that takes the execution context without keeping it, plus
 * nextRecord and close that do nothing unless a subclass overrides them.
 */
package io.toro.gloop.object.cursor;

import io.toro.gloop.engine.GloopExecutionContext;

/**
 * The base of input cursors. Moving on and closing need nothing of it, so a closed cursor can
 * still be moved on.
 */
public abstract class AbstractGloopCursor implements GloopCursor {
    protected AbstractGloopCursor(GloopExecutionContext context) {
    }

    @Override
    public void nextRecord() {
    }

    @Override
    public void close() {
    }
}
