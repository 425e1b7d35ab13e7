/*
 * Holds one process-wide set of three priority thread pools, for cache, data and drawable work,
 * created once when the holder class first loads. Callers fetch a pool through its getter and
 * submit work there. The remove methods pass a priority, or a primary and secondary pair, straight
 * to the matching pool, and removeAllTask clears all three. Each pool names its threads from its
 * own counter.
 */
package com.obterix.move.executor;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * className:PriorityHelper
 * des:优先级线程池创建
 */
public class PriorityHelper {

    private PriorityThreadPoolExecutor mCacheExecutor;

    private PriorityThreadPoolExecutor mDataExecutor;

    private PriorityThreadPoolExecutor mDrawableExecutor;

    /**
     * Returns the holder's instance; the first call builds all three pools.
     */
    public static PriorityHelper getInstance() {
        return PriorityHelperHolder.INSTANCE;
    }

    private PriorityHelper() {
        init();
    }

    /**
     * The three pools differ only in their first two numeric arguments (3/15, 5/15 and 5/128) and
     * their thread-name prefix. Each PriorityBlockingQueue starts with room for 10 entries but
     * grows without bound. It takes elements in their natural ordering, so the priority
     * comparators decide which waiting task comes out next.
     */
    private void init() {
        mCacheExecutor = new PriorityThreadPoolExecutor(3, 15, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10),
                new ThreadFactory() {
                    // Per-pool counter starting at 1, so threads are named "Cache Priority #1",
                    // "Cache Priority #2" and so on; the AtomicInteger keeps names unique when
                    // threads are created concurrently.
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Cache Priority #" + mCount.getAndIncrement());
                    }
                });
        mDataExecutor = new PriorityThreadPoolExecutor(5, 15, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Data Priority #" + mCount.getAndIncrement());
                    }
                });
        mDrawableExecutor = new PriorityThreadPoolExecutor(5, 128, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Drawable Priority #" + mCount.getAndIncrement());
                    }
                });
    }

    public PriorityThreadPoolExecutor getCacheExecutor() {
        return mCacheExecutor;
    }

    public PriorityThreadPoolExecutor getDataExecutor() {
        return mDataExecutor;
    }

    public PriorityThreadPoolExecutor getDrawableExecutor() {
        return mDrawableExecutor;
    }

    /**
     * 删除Cache主优先级 次要优先级任务
     *
     * @param priority
     *            指定主优先级
     */
    public void removeCacheTask(int priority) {
        if (null != mCacheExecutor) {
            mCacheExecutor.removeByPriority(priority);
        }
    }

    /**
     * 删除指定Cache优先级任务
     *
     * @param priority
     *            指定主优先级
     * @param secondaryPriority
     *            指定次优先级
     */
    public void removeCacheTask(int priority, int secondaryPriority) {
        if (null != mCacheExecutor) {
            mCacheExecutor.removeByPriority(priority, secondaryPriority);
        }
    }

    /**
     * 删除Data主优先级 次要优先级任务
     *
     * @param priority
     *            指定主优先级
     */
    public void removeDataTask(int priority) {
        if (null != mDataExecutor) {
            mDataExecutor.removeByPriority(priority);
        }
    }

    /**
     * 删除指定Data优先级任务
     *
     * @param priority
     *            指定主优先级
     * @param secondaryPriority
     *            指定次优先级
     */
    public void removeDataTask(int priority, int secondaryPriority) {
        if (null != mDataExecutor) {
            mDataExecutor.removeByPriority(priority, secondaryPriority);
        }
    }

    /**
     * 删除Drawable主优先级 次要优先级任务
     *
     * @param priority
     *            指定主优先级
     */
    public void removeDrawableTask(int priority) {
        if (null != mDrawableExecutor) {
            mDrawableExecutor.removeByPriority(priority);
        }
    }

    /**
     * 删除指定Drawable优先级任务
     *
     * @param priority
     *            指定主优先级
     * @param secondaryPriority
     *            指定次优先级
     */
    public void removeDrawableTask(int priority, int secondaryPriority) {
        if (null != mDrawableExecutor) {
            mDrawableExecutor.removeByPriority(priority, secondaryPriority);
        }
    }

    /**
     * 删除所有任务
     */
    public void removeAllTask() {
        // Runs removeAllTask on the cache, data and drawable pools in turn, skipping any pool that
        // is null.
        if (null != mCacheExecutor) {
            mCacheExecutor.removeAllTask();
        }
        if (null != mDataExecutor) {
            mDataExecutor.removeAllTask();
        }
        if (null != mDrawableExecutor) {
            mDrawableExecutor.removeAllTask();
        }
    }

    /**
     * className:PriorityHelperHolder
     * des:静态内部类完成单例模式
     */
    private static class PriorityHelperHolder {
        /**
         * Initialized the first time getInstance touches PriorityHelperHolder. Class
         * initialization runs once under the JVM's lock, so concurrent first calls still get a
         * single instance without synchronized.
         */
        private static final PriorityHelper INSTANCE = new PriorityHelper();
    }

}
