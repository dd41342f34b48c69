package io.toro.gloop.engine;

/**
 * The context that a cursor runs in, handed to it by its caller.
 */
public class GloopExecutionContext {
}
