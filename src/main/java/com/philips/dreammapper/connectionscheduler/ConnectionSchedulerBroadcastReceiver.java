package com.philips.dreammapper.connectionscheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This class is ConnectionSchedulerBroadcastReceiver for synchronizing.
 */
public class ConnectionSchedulerBroadcastReceiver extends BroadcastReceiver {
    /**
     * Every listener added, kept in the order they were added.
     */
    List<StateMachine> listeners = new ArrayList<>();
    /**
     * Maps each broadcast action to the state machines that asked for it. Its keys become the
     * IntentFilter actions.
     */
    HashMap<String, List<StateMachine>> listenersByAction = new HashMap<>();

    /**
     * Gets set of actions registerd with intent filter
     * @return registered actions
     */
    Set<String> getActions() {
        // This is a live key view of the map. Listeners added after registration do not change the
        // filter that was already registered.
        return listenersByAction.keySet();
    }

    /**
     * Implementation for broadcast receiver onReceive
     * @param context context
     * @param intent intent
     */
    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only actions from getActions() are registered, so every received action has a list here.
        List<StateMachine> machines = listenersByAction.get(action);
        for (StateMachine machine : machines) {
            machine.onAction(action);
        }
    }

    /**
     * Adds a Broadcast listeners to receiver
     * @param sm StateMachine listener
     */
    void addListener(StateMachine sm) {
        listeners.add(sm);
        for (String action : sm.getActions() ) {
            List<StateMachine> machines = listenersByAction.get(action);
            // The first listener for an action creates its list. Later listeners for the same
            // action are appended to that list.
            if (machines == null) {
                machines = new ArrayList<>();
            }
            machines.add(sm);
            listenersByAction.put(action, machines);
        }
    }
}
