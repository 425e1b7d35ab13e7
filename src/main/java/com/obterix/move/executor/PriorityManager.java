/*
 * Hands out rising priority numbers for data and drawable tasks from one shared singleton; both
 * counters start at 1, and destroy() puts them back there.
 */
package com.obterix.move.executor;

/**
 * className:PriorityManager
 * des:优先级管理器
 */
public class PriorityManager implements PriorityConst {

    private int mDataPriority;

    private int mDrawablePriority;

    public static PriorityManager getInstance() {
        return PriorityManagerHolder.INSTANCE;
    }

    private PriorityManager() {
        init();
    }

    private void init() {
        mDataPriority = PRIORITY_DATA_HTTP;
        mDrawablePriority = PRIORITY_DRAWABLE_NORMAL;
    }

    /** 获取当前数据优先级 */
    public synchronized int getDataPriority() {
        // Returns the current value and then increments it, so calls yield 1, 2, 3 and so on;
        // under PriorityTask's ordering, a later number sorts ahead of earlier ones. Past
        // Integer.MAX_VALUE the counter wraps to a negative value.
        return mDataPriority++;
    }

    /** 获取当前图片优先级 */
    public synchronized int getDrawablePriority() {
        return mDrawablePriority++;
    }

    public synchronized void destroy() {
        mDataPriority = PRIORITY_DATA_HTTP;
        mDrawablePriority = PRIORITY_DRAWABLE_NORMAL;
    }

    /**
     * className:PriorityManagerHolder
     * des:静态内部类完成单例模式
     */
    private static class PriorityManagerHolder {
        private static final PriorityManager INSTANCE = new PriorityManager();

    }

}
