/*
 * One shared executor for the process with five fixed threads; a task submitted while all five are
 * busy waits in the pool's unbounded queue.
 */
package com.bradavia.jjh.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池（单例）
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newFixedThreadPool(5);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    /**
     * Runs the task on a pool thread; nothing is returned, so a task's result or failure stays
     * inside the task.
     */
    public void executeTask(Runnable task) {
        pool.execute(task);
    }
}
