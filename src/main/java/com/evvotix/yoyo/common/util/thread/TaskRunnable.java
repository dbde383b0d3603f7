package com.evvotix.yoyo.common.util.thread;

/**
 * A piece of work handed to TaskExecutor's pools.
 */
public abstract class TaskRunnable implements Runnable {
}
