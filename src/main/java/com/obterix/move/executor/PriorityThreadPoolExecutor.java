/*
 * Thread pool that makes every queued task carry a priority, so a priority-ordering queue supplied
 * as workQueue can choose the next one. Each task from submit or execute becomes a
 * PriorityFutureTask. A PriorityCallable or PriorityRunnable keeps its own priority, and anything
 * else is first wrapped in an anonymous one. The remove methods take matching tasks that are still
 * waiting out of the queue, destroy their priority data and cancel them. Tasks a worker has
 * already taken keep running.
 */
package com.obterix.move.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * className:PriorityThreadPoolExecutor
 * des:优先级线程池，submit的任务都包装成PriorityFutureTask，PriorityBlockingQueue按其compareTo排序
 */
public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * PriorityCallable保留自身优先级，其它Callable按PRIORITY_MIN处理
     */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
        if (callable instanceof PriorityCallable) {
            return new PriorityFutureTask<T>((PriorityCallable<T>) callable);
        }
        return new PriorityFutureTask<T>(new PriorityCallable<T>() {
            @Override
            public T call() throws Exception {
                return callable.call();
            }
        });
    }

    /**
     * PriorityRunnable保留自身优先级，其它Runnable按PRIORITY_MIN处理
     */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, T value) {
        if (runnable instanceof PriorityRunnable) {
            return new PriorityFutureTask<T>((PriorityRunnable) runnable, value);
        }
        return new PriorityFutureTask<T>(new PriorityRunnable() {
            @Override
            public void run() {
                runnable.run();
            }
        }, value);
    }

    /**
     * 直接execute的Runnable不是PriorityFutureTask时先包装，否则优先级队列无法比较
     */
    @Override
    public void execute(Runnable command) {
        if (command instanceof PriorityFutureTask) {
            super.execute(command);
        } else {
            // submit already passes in a PriorityFutureTask, which goes straight through; a plain
            // Runnable is wrapped with a null result.
            super.execute(newTaskFor(command, null));
        }
    }

    /**
     * 删除队列中主优先级为priority的未执行任务
     */
    public void removeByPriority(int priority) {
        // Iterates over a snapshot so that removing from the live queue does not disturb the loop.
        for (Runnable r : new ArrayList<Runnable>(getQueue())) {
            if (r instanceof Priority && ((Priority) r).getPriority() == priority) {
                removeTask(r);
            }
        }
    }

    /**
     * 删除队列中主优先级、次优先级都匹配的未执行任务
     */
    public void removeByPriority(int priority, int secondaryPriority) {
        for (Runnable r : new ArrayList<Runnable>(getQueue())) {
            if (r instanceof Priority && ((Priority) r).getPriority() == priority
                    && ((Priority) r).getSecondaryPriority() == secondaryPriority) {
                removeTask(r);
            }
        }
    }

    /**
     * 删除队列中全部未执行任务（正在执行的不受影响）
     */
    public void removeAllTask() {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // drainTo empties the queue in one call, so no task is left behind between listing and
        // removal.
        getQueue().drainTo(tasks);
        for (Runnable r : tasks) {
            cancelTask(r);
        }
    }

    private void removeTask(Runnable r) {
        // remove returns false when a worker took the task after the snapshot; that task is
        // already running and is not cancelled.
        if (remove(r)) {
            cancelTask(r);
        }
    }

    /** 取消任务，等待其Future的一方不会一直阻塞；并销毁其优先级对象 */
    private void cancelTask(Runnable r) {
        // 先销毁：cancel会触发PriorityFutureTask.done()，之后其优先级对象已被置空
        if (r instanceof Priority) {
            ((Priority) r).destory();
        }
        // cancel(false) does not interrupt; for a task still waiting in the queue it marks the
        // future cancelled, so get() throws CancellationException instead of blocking.
        if (r instanceof Future) {
            ((Future<?>) r).cancel(false);
        }
    }
}
