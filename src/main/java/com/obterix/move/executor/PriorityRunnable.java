/*
 * Abstract Runnable base carrying PriorityTask's primary and secondary priority; subclasses supply
 * run(), and PriorityFutureTask wraps them with a result value.
 */
package com.obterix.move.executor;

/**
 * className:PriorityRunnable
 * des:优先级Runnable
 */
public abstract class PriorityRunnable  extends PriorityTask implements Runnable {

    public PriorityRunnable() {
        super();
    }

    public PriorityRunnable(int paramPriority) {
        super(paramPriority);
    }

    public PriorityRunnable(int paramPriority, int paramSecondaryPriority) {
        super(paramPriority, paramSecondaryPriority);
    }

}
