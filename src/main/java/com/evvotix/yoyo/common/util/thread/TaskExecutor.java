/*
 * Runs background work on two fixed-size thread pools held by a lazily created singleton: two
 * threads for database tasks and three for other work, each pool with its own thread priority.
 * Each submit method first rebuilds its pool if it was shut down, bumps a static counter and hands
 * the task to the pool. The queue order comes from queueType, which is set to FIFO.
 */
package com.evvotix.yoyo.common.util.thread;

import com.evvotix.yoyo.common.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    public static final String TAG = "tasklog";
    private static final int MAIN_POOL_SIZE = 3; 
    private static final int DB_POOL_SIZE = 2;

    private static TaskExecutor instance = null; 
    private enum QueueType {FIFO,LIFO}
    
    /**
     * These counts only number the debug log lines in the submit methods.
     */
    public static int dbSubmitCount = 0;
    public static int mainSubmitCount = 0;

    // java.lang.Thread priorities
    private final int mainThreadPriority = 9;
    private final int dbThreadPriority = 4;

    private final QueueType queueType = QueueType.FIFO;

    private Executor dbExecutor;
    private Executor mainExecutor;



    private TaskExecutor() {
        if (dbExecutor == null) {
            dbExecutor = createExecutor("hao123DBThread", DB_POOL_SIZE, dbThreadPriority, queueType);
        }

        if (mainExecutor == null) {
            mainExecutor = createExecutor("hao123MainThread", MAIN_POOL_SIZE, mainThreadPriority, queueType);
        }
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private static Executor createExecutor(String poolName, int poolSize, int threadPriority, QueueType queueType) {
        BlockingQueue<Runnable> taskQueue = queueType == QueueType.FIFO ? new LinkedBlockingQueue<Runnable>() : new LifoBlockingDeque<Runnable>();
        // Core and maximum size are equal and the queue is unbounded, so a pool never grows past
        // poolSize threads and extra tasks wait in the queue; keep-alive 0 does not affect core
        // threads.
        return new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, taskQueue,
                new NamedThreadFactory(poolName, threadPriority));
    }

    static private class LifoBlockingDeque<T> extends LinkedBlockingDeque<T> {
		private static final long serialVersionUID = -4114786347960826192L;

		// New items go to the head, so the most recent task is taken first
		@Override
        public boolean offer(T item) {
            return super.offerFirst(item);
        }

        @Override
        public T remove() {
            return super.removeFirst();
        }
    }
    
    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * This counter is shared by all factories, so pools are numbered in creation order; the
         * constructor builds the DB pool first, so it gets pool-1 and the main pool gets pool-2.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        public NamedThreadFactory(String poolName, int priority) {
            this.priority = priority;
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the
            // creating thread's group.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = poolName + "-pool-" + poolNumber.getAndIncrement() + "-thread-";
            Logger.debug(TAG, "HttpThreadFactory namePrefix: " + namePrefix);
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread t = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new Thread inherits daemon status from its creator, so this forces non-daemon
            // threads.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            Logger.debug(TAG, "newThread ---------- : " + t.getName());
            // Priority is 9 for the main pool and 4 for the DB pool, on Java's scale of 1 to 10
            // where 5 is normal.
            t.setPriority(priority);
            return t;
        }
    }
    
    public void submitDBRun(TaskRunnable run, String value) {
    	// The cast holds because createExecutor always returns a ThreadPoolExecutor; a pool that
    	// has been shut down is replaced with a fresh one of the same name and size.
    	if (dbExecutor == null || ((ExecutorService)dbExecutor).isShutdown()) {
    		dbExecutor = createExecutor("hao123DBThread", DB_POOL_SIZE, dbThreadPriority, queueType);
        }
    	dbSubmitCount ++;
    	Logger.debug(TAG, "========= submitDBRun postIndex : " + dbSubmitCount + ", value: " + value);
    	dbExecutor.execute(run);
    }
    
    public void submitMainRun(TaskRunnable run, String value) {
    	if (mainExecutor == null || ((ExecutorService)mainExecutor).isShutdown() ) {
    		mainExecutor = createExecutor("hao123MainThread", MAIN_POOL_SIZE, mainThreadPriority, queueType);
        }
    	mainSubmitCount ++;
    	Logger.debug(TAG, "========= submitMainRun postIndex : " + mainSubmitCount + ", value: " + value);
    	mainExecutor.execute(run);
    }    
}
