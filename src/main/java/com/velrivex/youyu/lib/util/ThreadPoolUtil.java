/*
 * Lazily creates one shared cached thread pool, guarded by a lock on the ExecutorService class
 * object, and returns that pool on every call.
 */
package com.velrivex.youyu.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具
 */
public class ThreadPoolUtil
{
    private static ExecutorService executor;

    public static ExecutorService getExecutor()
    {
        synchronized (ExecutorService.class)
        {
            if (executor == null)
            {
                executor = Executors.newCachedThreadPool();
            }
        }
        return executor;
    }

}
