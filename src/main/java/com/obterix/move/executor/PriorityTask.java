/*
 * Stores a primary and a secondary priority, both defaulting to PRIORITY_MIN, and orders tasks so
 * that larger values come first; destory() is an empty hook for subclasses.
 */
package com.obterix.move.executor;

/**
 * className:PriorityTask
 * des:优先级封装
 */
public class PriorityTask implements PriorityConst, Priority, Comparable<PriorityTask> {

    /** 优先级 */
    private int mPriority;

    /** 次级优先级 */
    private int mSecondaryPriority;

    /**
     * 默认优先级
     */
    public PriorityTask() {
        this(PRIORITY_MIN);
    }

    /**
     * 默认次级优先级
     * @param paramPriority 优先级(从0 0 开始)
     */
    public PriorityTask(int paramPriority) {
        this(paramPriority, PRIORITY_MIN);
    }

    /**
     * 优先级
     * @param paramPriority 优先级(从0 0 开始)
     * @param paramSecondaryPriority 次级优先级(从0 0 开始)
     */
    public PriorityTask(int paramPriority, int paramSecondaryPriority) {
        mPriority = paramPriority;
        mSecondaryPriority = paramSecondaryPriority;
    }

    /** 获取优先级 */
    @Override
    public int getPriority() {
        return mPriority;
    }

    /** 获取次级优先级 */
    @Override
    public int getSecondaryPriority() {
        return mSecondaryPriority;
    }

    /** 优先级销毁 */
    @Override
    public void destory() {
    }

    /**
     * The primary priority decides first and the secondary breaks ties, each in larger-first
     * order. Priority 3 against 2 returns -1, so 3 is placed ahead, and (2,5) against (2,1) also
     * returns -1. A null argument sorts after any task, and equal pairs return 0.
     */
    @Override
    public int compareTo(PriorityTask another) {
        int result;
        if (this == another) {
            result = 0;
        } else if (null == another) {
            result = -1;
        } else if (this.mPriority > another.mPriority) {
            result = -1;
        } else if (this.mPriority < another.mPriority) {
            result = 1;
        } else if (this.mSecondaryPriority > another.mSecondaryPriority) {
            result = -1;
        } else if (this.mSecondaryPriority < another.mSecondaryPriority) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

}
