/*
 * Wraps a PriorityCallable or PriorityRunnable in a FutureTask so that a priority queue can order
 * the future itself. Priority queries, destruction and comparison are forwarded to the wrapped
 * task until the future finishes. done() then drops the reference, after which both priorities
 * read PRIORITY_MIN and comparisons return 0.
 */
package com.obterix.move.executor;

import java.util.concurrent.FutureTask;

/**
 * className:PriorityFutureTask
 * des:优先级FutureTask封装
 */
public class PriorityFutureTask<V> extends FutureTask<V> implements Priority, PriorityConst, Comparable<PriorityFutureTask<V>> {

    private PriorityTask mPriorityTask;

    public PriorityFutureTask(PriorityCallable<V> callable) {
        super(callable);
        mPriorityTask = callable;
    }

    public PriorityFutureTask(PriorityRunnable runnable, V result) {
        super(runnable, result);
        mPriorityTask = runnable;
    }

    @Override
    public int getPriority() {
        return null != mPriorityTask ? mPriorityTask.getPriority() : PRIORITY_MIN;
    }

    @Override
    public int getSecondaryPriority() {
        return null != mPriorityTask ? mPriorityTask.getSecondaryPriority() : PRIORITY_MIN;
    }

    @Override
    public void destory() {
        if (null != mPriorityTask) {
            mPriorityTask.destory();
        }
    }

    /**
     * Higher priority sorts first, as in PriorityTask. A null argument sorts after this task, and
     * if either side has already finished, the two compare equal.
     */
    @Override
    public int compareTo(PriorityFutureTask<V> another) {
        int result = 0;
        if (this == another) {
            result = 0;
        } else if (null == another) {
            result = -1;
        } else if (null != mPriorityTask && null != another.mPriorityTask) {
            result = mPriorityTask.compareTo(another.mPriorityTask);
        }
        return result;
    }

    @Override
    protected void done() {
        super.done();
        mPriorityTask = null;
    }
}
