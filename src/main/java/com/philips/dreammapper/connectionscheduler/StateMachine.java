package com.philips.dreammapper.connectionscheduler;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * This class is Statemachine for synchronizing.
 */
public abstract class StateMachine implements Runnable {
    /**
     * Stays null until the subclass creates it. Every send or post method needs it set first.
     */
    protected Handler handler = null;
    protected SchedulerState currentState = null;
    public final List<ConnectionScheduler.ActionSource> actions = new ArrayList<>();
    protected ConnectionScheduler service;
    protected CountDownLatch startLatch;
    /**
     * A plain LinkedList with no locking.
     */
    private LinkedList<SchedulerEvent> pendingMessages = new LinkedList<>();

    /**
     * Sets the initial state and enters it
     * @param startState initial state
     */
    protected void enterState(SchedulerState startState) {
        // No onExit runs here, so this is only for the first state.
        currentState = startState;
        startState.onEnter();
    }

    /**
     * Constructor for StateMachine class
     * @param service Reference for connection scheduler
     */
    protected StateMachine(ConnectionScheduler service) {
        this.service = service;
    }

    /**
     * Handles a received broadcast action
     * @param action action name
     */
    public abstract void onAction(String action);

    /**
     * getActions action implementation
     * @return broadcast actions this state machine listens to
     */
    public abstract Set<String> getActions();

    /**
     * Exits the current state and enters the new one
     * @param newState new state
     */
    void changeState(SchedulerState newState) {
        // currentState must already be set, for example by enterState, or this throws
        // NullPointerException.
        currentState.onExit();
        currentState = newState;
        currentState.onEnter();
    }

    private Message toMessage(SchedulerEvent event) {
        // The event's code becomes Message.what, and the event itself becomes Message.obj.
        return handler.obtainMessage(event.getCode(), event);
    }

    /**
     * sendMessageAtFront method
     * @param event Scheduler event
     */
    void sendMessageAtFront(SchedulerEvent event) {
        Message m = toMessage(event);
        handler.sendMessageAtFrontOfQueue(m);
    }

    /**
     * Sends stop event to handler
     */
    void sendStopMessage() {
        // -1 is the stop code. It is sent as an empty message, with no event object.
        handler.sendEmptyMessage(-1);
    }

    /**
     * Polls control message
     * @return first pending event
     */
    SchedulerEvent pollMessage() {
        // Takes events in FIFO order. Throws NoSuchElementException when the list is empty.
        return pendingMessages.removeFirst();
    }

    /**
     * Switch state machine to new state performs a desired task
     * @param newState new state
     * @param action task to be executed before switching state
     */
    void switchState(SchedulerState newState, Runnable action) {
        currentState.onExit();
        // Cleared while the action runs, so the action sees no current state.
        currentState = null;
        if (action != null) {
            action.run();
        }
        currentState = newState;
        currentState.onEnter();
    }

    /**
     * Sends control message
     * @param event SchedulerEvent
     */
    public void sendMessage(SchedulerEvent event) {
        Message m = toMessage(event);
        handler.sendMessage(m);
    }

    /**
     * Returns instance of ConnectionScheduler
     * @return the owning service
     */
    public ConnectionScheduler getService() {
        return service;
    }

    /**
     * Posts a runnable task to handler
     * @param task Runnable
     */
    public void post(Runnable task) {
        handler.post(task);
    }

    /**
     * enqueue a message to pendingMessages List
     * @param event SchedulerEvent
     */
    void enqueue(SchedulerEvent event) {
        pendingMessages.add(event);
    }

    /**
     *
     * @return true if pending messages are present otherwise false
     */
    boolean hasPendingMessages() {
        // True when at least one enqueued event has not been polled yet.
        return pendingMessages.size() != 0;
    }

    /**
     * Sets the latch used to signal startup.
     * @param startLatch count down latch
     */
    void setStartLatch(CountDownLatch startLatch) {
        this.startLatch = startLatch;
    }
}
