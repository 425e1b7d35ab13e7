/*
 * Checks how PriorityFutureTask orders itself in a PriorityBlockingQueue. Higher priority comes
 * out first, and at equal priority the higher secondary value comes first, regardless of insertion
 * order. After a task has run, it reports PRIORITY_MIN and compares as equal to a pending task of
 * priority 1.
 */
package com.obterix.move.executor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.junit.Test;

public class PriorityOrderTest {

    private static PriorityFutureTask<String> task(final String name, int priority, int secondary) {
        return new PriorityFutureTask<String>(new PriorityCallable<String>(priority, secondary) {
            @Override
            public String call() {
                return name;
            }
        });
    }

    private static List<String> drain(PriorityBlockingQueue<PriorityFutureTask<String>> queue) throws Exception {
        List<String> order = new ArrayList<String>();
        PriorityFutureTask<String> next;
        // poll returns null once the queue is empty, which ends the loop. Each task runs on this
        // thread, so get returns at once.
        while ((next = queue.poll()) != null) {
            next.run();
            order.add(next.get());
        }
        return order;
    }

    @Test
    public void higherPriorityRunsBeforeLowerOneQueuedEarlier() throws Exception {
        PriorityBlockingQueue<PriorityFutureTask<String>> queue = new PriorityBlockingQueue<PriorityFutureTask<String>>();
        queue.add(task("low", PriorityConst.PRIORITY_MIN, 0));
        queue.add(task("mid-3", 1, 3));
        queue.add(task("high", 2, 0));
        queue.add(task("mid-5", 1, 5));
        // Worked example: high (priority 2) comes first; mid-5 and mid-3 share priority 1, so the
        // larger secondary value goes first; low comes last.
        assertEquals(List.of("high", "mid-5", "mid-3", "low"), drain(queue));
    }

    @Test
    public void finishedTaskLosesItsPriority() throws Exception {
        PriorityFutureTask<String> done = task("done", 5, 5);
        done.run();
        assertEquals(PriorityConst.PRIORITY_MIN, done.getPriority());
        assertEquals(0, done.compareTo(task("other", 1, 0)));
    }
}
