package com.philips.dreammapper.connectionscheduler;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * This class is TaskRunner for synchronizing.
 */
public class TaskRunner {
    ExecutorService executor = null;
    /**
     * Task ids run 0..n-1 in the order tasks were added. The id is tasks.size() at the time of the
     * add.
     */
    HashMap<Integer, StateMachine> tasks = new HashMap<>();
    HashMap<Integer, Future<?>> futures = new HashMap<>();
    boolean started = false;
    CountDownLatch latch = null;

    /**
     * Adds a task to perform
     * @param task task
     */
    public void addTask(StateMachine task) {
        // The id comes from size(), so each add gets the next free id. Tasks are never removed.
        int id = tasks.size();
        tasks.put(id, task);
        futures.put(id, null);
    }

    /**
     * start function to start all task performed by task executor
     */
    public void start() {
        if (started) {
            return;
        }

        // One count per task. Each task is expected to count down once it is ready.
        latch = new CountDownLatch(tasks.size());
        // One thread per task, so every state machine runs at the same time. With no tasks,
        // newFixedThreadPool throws IllegalArgumentException.
        executor = Executors.newFixedThreadPool(tasks.size());
        for (Integer id : tasks.keySet()) {
            StateMachine task = tasks.get(id);
            // The latch must be set before submit, so the task already has it when it starts
            // running.
            task.setStartLatch(latch);
            Future<?> future = executor.submit(task);
            futures.put(id, future);
        }
        // Makes start() run only once. Nothing resets this flag, so later calls just return.
        started = true;
    }

    /**
     * stops task execution
     */
    public void stop() {
        // The stop message goes through each task's handler. The executor itself is not shut down
        // here.
        for (Integer id : tasks.keySet()) {
            tasks.get(id).sendStopMessage();
        }
    }

    /**
     * Waits until all tasks have counted down the start latch
     * @param timeout time out if execution takes long time
     * @param timeUnit time unit
     * @return true if the latch reached zero before the timeout
     * @throws InterruptedException if interrupted while waiting
     */
    public boolean awaitCompletion(long timeout, TimeUnit timeUnit) throws InterruptedException {
        // start() must be called first, because the latch is null until then.
        return latch.await(timeout, timeUnit);
    }

    /**
     *
     * @return true if task started otherwise false
     */
    public boolean isStarted() {
        return started;
    }
}
