package com.obterix.move.executor;

/**
 * className:PriorityConst
 * des:优先级常量
 */
public interface PriorityConst {

    // 最小优先级
    int PRIORITY_MIN = 0;

    // 最大优先级
    int PRIORITY_MAX = Integer.MAX_VALUE;

    // DATA优先级范围设置
    /**正常优先级*/
    int PRIORITY_DATA_HTTP = 1;
    /**初始化优先级*/
    int PRIORITY_DATA_CACHE = PRIORITY_DATA_HTTP + 1;

    // DRABABLE优先级范围设置
    /**正常显示优先级*/
    int PRIORITY_DRAWABLE_NORMAL = 1;
    /**立刻显示优先级*/
    int PRIORITY_DRAWABLE_MAIN = PRIORITY_DRAWABLE_NORMAL + 1;

}
