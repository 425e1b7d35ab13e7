package com.obterix.move.executor;

/**
 * className:Priority
 * des:优先级接口
 */
public interface Priority {

    /**
     * 获取优先级
     * @return 优先级
     */
    int getPriority();

    /**
     * 获取副优先级
     * @return 优先级
     */
    int getSecondaryPriority();

    /**
     * 销毁
     */
    void destory();

}
