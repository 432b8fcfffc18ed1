package com.philips.dreammapper.connectionscheduler;

/**
 * This class is RegisterTask for synchronizing.
 */
public class RegisterTask implements Runnable {
    private StateMachine owner;
    private ConnectionScheduler.ActionSource action;

    /**
     * Constructor for RegisterTask class
     * @param owner StateMnachine
     * @param action action of synchronizing
     */
    public RegisterTask(StateMachine owner, ConnectionScheduler.ActionSource action) {
        this.owner = owner;
        this.action = action;
    }

    /**
     * Run implementation of runnable
     */
    @Override
    public void run() {
        // A null source is ignored. Anything else is appended to the owner's public actions list.
        if (action != null) {
            owner.actions.add(action);
        }
    }
}
