/*
 * Abstract Callable base that carries a primary and secondary priority from PriorityTask;
 * subclasses supply call(), and PriorityFutureTask wraps them to read those priorities.
 */
package com.obterix.move.executor;

import java.util.concurrent.Callable;

/**
 * className:PriorityCallable
 * des:优先级Callable
 */
public abstract class PriorityCallable<V> extends PriorityTask implements PriorityConst, Callable<V>  {

    public PriorityCallable() {
        super();
    }

    public PriorityCallable(int paramPriority) {
        super(paramPriority);
    }

    public PriorityCallable(int paramPriority, int paramSecondaryPriority) {
        super(paramPriority, paramSecondaryPriority);
    }

}
