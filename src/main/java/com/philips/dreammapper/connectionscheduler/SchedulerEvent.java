package com.philips.dreammapper.connectionscheduler;

/**
 * This class is SchedulerEvent for synchronizing.
 */
public interface SchedulerEvent {
    /**
     * Used as the Message.what code when an event is sent through a handler.
     */
    int getCode();
}
