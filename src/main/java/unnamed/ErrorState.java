package unnamed;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.utils.Logger;

import java.util.List;

/**
 * State the sync machine enters on an error: it takes the error registered on the way in (see
 * ErrorMapper), closes the Bluetooth link and tells the screens, an invalid serial number as
 * ACTION_INVALID_SERIAL and any other error as ACTION_BT_HELP_REQUESTED. It stays here until
 * STOP.
 */
public class ErrorState extends BaseSyncState {

    public ErrorState(SyncContext context) {
        super(context);
    }

    @Override
    public void execute(SyncEvent event) {
        switch (event.getType()) {
            case STOP:
                changeState(new StopState(getStateMachine()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onEnter() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", ErrorState.class.getName(), "onEntry"));
        List<ConnectionScheduler.ActionSource> actions = getStateMachine().actions;
        // Takes and removes the last registered action, so ErrorMapper's entry must be the one
        // added just before entry. The list must not be empty, or remove throws.
        EventType error = actions.remove(actions.size() - 1).getAction();
        Logger.logDebug("SM-BTooth", "Sync error: " + error);

        // Closed and cleared so that no later state uses a dead link; with no link, this step is
        // skipped.
        if (getStateMachine().link != null) {
            getStateMachine().link.close();
            getStateMachine().link = null;
        }

        Intent intent = new Intent();
        if (error == EventType.INVALID_SERIAL_ERROR) {
            intent.setAction("ACTION_INVALID_SERIAL");
        } else {
            intent.setAction("ACTION_BT_HELP_REQUESTED");
        }
        // Sent through LocalBroadcastManager, so only receivers registered in this app for that
        // action hear it.
        LocalBroadcastManager.getInstance(getStateMachine().getContext()).sendBroadcast(intent);
    }

    @Override
    public void onExit() {
        Logger.logDebug("SM-Detail", String.format("%s.%s", ErrorState.class.getName(), "onExit"));
    }
}
