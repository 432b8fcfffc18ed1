/*
 * Abstract base for the states of a StateMachine: a subclass returns its machine from
 * getStateMachine and implements onEnter and onExit, and every protected helper forwards to that
 * machine, so a state can switch state, post tasks and queue events.
 */
package com.philips.dreammapper.connectionscheduler;

/**
 * This class is SchedulerState for synchronizing.
 */
public abstract class SchedulerState {

    public abstract StateMachine getStateMachine();
    public abstract void onEnter();
    public abstract void onExit();

    protected void switchState(SchedulerState newState, Runnable action) {
        getStateMachine().switchState(newState, action);
    }
    protected void sendMessage(SchedulerEvent event) {
        getStateMachine().sendMessage(event);
    }
    protected void sendMessageAtFront(SchedulerEvent event) {
        getStateMachine().sendMessageAtFront(event);
    }
    /**
     * Throws NoSuchElementException when the queue is empty; check hasPendingMessages first.
     */
    protected SchedulerEvent pollMessage() {
        return getStateMachine().pollMessage();
    }
    protected void changeState(SchedulerState newState) {
        getStateMachine().changeState(newState);
    }
    protected void post(Runnable action) {
        getStateMachine().post(action);
    }
    protected void enqueue(SchedulerEvent event) {
        getStateMachine().enqueue(event);
    }
    protected boolean hasPendingMessages() {
        return getStateMachine().hasPendingMessages();
    }
}
