package com.brivaro.icvss.core.impl;

/**
 * A unit of work run on the engine's task thread; the name identifies it in logs.
 */
public abstract class Task implements Runnable {
    /**
     * Shown in the log line when a closed engine drops the task.
     */
    public abstract String getName();
}
