/*
 * Starts a Bluetooth log sync for one of the user's two configured devices, preferring the primary
 * one. Connection types are read from the stored user when the object is built, and read again in
 * checkDeviceBluetoothAndSync if the primary type is still null. Choosing a device saves it as the
 * user's mActiveDevice and sends a max-session info request. Both the success and the error
 * callback then call sendRaspSyncCommands, which shows the dialog and broadcasts START followed by
 * TRY_RASP_CONNECT.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.device.DMInfoMaxSessionRequestManager;
import com.philips.dreammapper.device.DMInfoWithSession;
import com.philips.dreammapper.device.IInfoSessionResponseListener;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.BluetoothConnector;
import com.philips.dreammapper.utils.Logger;

public class BluetoothSyncController implements IInfoSessionResponseListener {

    private Context context;
    private BluetoothSyncView syncView;
    private RespironicsUser user;
    /**
     * Both connection types stay null when no user is stored at construction.
     */
    private ConnectionType primaryConnectionType;
    private ConnectionType secondaryConnectionType;

    public BluetoothSyncController(Context context, BluetoothSyncView syncView) {
        this.context = context;
        this.syncView = syncView;
        this.user = new UserRepository().getUser();
        if(this.user != null){
            this.primaryConnectionType = user.mDeviceConfigState.getConnectionType();
            this.secondaryConnectionType = user.mSecondaryDeviceConfigState.getConnectionType();
        }
    }

    /**
     * sends a device info request using a max session request
     */
    private void requestDeviceInfo() {
        // Debug output is turned off for this request; checkDeviceBluetoothAndSync sets it back to
        // true at the start of each run.
        AppUtils.debugEnabled = false;

        DMInfoMaxSessionRequestManager maxSessionRequestManager = new DMInfoMaxSessionRequestManager();
        maxSessionRequestManager.getDeviceInfoMaxSession(this);
    }

    public void checkDeviceBluetoothAndSync(){
        // The user is reloaded only when the primary type is null, which covers a controller built
        // before a user was stored.
        if(primaryConnectionType == null){
            this.user = new UserRepository().getUser();
            if(this.user != null){
                this.primaryConnectionType = user.mDeviceConfigState.getConnectionType();
                this.secondaryConnectionType = user.mSecondaryDeviceConfigState.getConnectionType();
            }
        }
        AppUtils.debugEnabled = true;
        Logger.logDebug("SM-BTooth", "BluetoothSyncController - Inside checkDeviceBluetoothAndSync");
        // Bluetooth is switched on before the sync starts.
        AppUtils.turnBluetoothOn(BluetoothAdapter.getDefaultAdapter(), 1000);
        startSyncForConnectionType();
    }

    public void startSyncForConnectionType(){
        // The primary device wins. The secondary is synced only when the primary is not Bluetooth,
        // and if neither is Bluetooth nothing happens.
        if(primaryConnectionType == ConnectionType.BLUETOOTH){
            Logger.logDebug("SM-BTooth", "BluetoothSyncController - Primary device's connection type is BLUETOOTH, Start primary device sync now.");
            syncPrimaryDevice();
        }else if( secondaryConnectionType == ConnectionType.BLUETOOTH){
            Logger.logDebug("SM-BTooth", "BluetoothSyncController - Secondary device's connection type is BLUETOOTH - Start secondary device sync now.");
            syncSecondaryDevice();
        }
    }

    public void sendRaspSyncCommands(){
        Logger.logDebug("SM-BTooth", "BluetoothSyncController - Sending RASP commands to start synching device logs.");

        // The dialog appears first, then START and TRY_RASP_CONNECT go to local receivers in that
        // order.
        syncView.displayBluetoothSyncDialog();
        Intent startIntent = new Intent();
        startIntent.setAction("START");
        LocalBroadcastManager.getInstance(context).sendBroadcast(startIntent);
        Intent connectIntent = new Intent();
        connectIntent.setAction("TRY_RASP_CONNECT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(connectIntent);

    }

    public void syncPrimaryDevice() {
        if(primaryConnectionType == ConnectionType.BLUETOOTH) {
            UserRepository userRepo = new UserRepository();
            RespironicsUser utilUser = userRepo.getUser();
            if(utilUser != null) {
                // Saving mActiveDevice points the connecting state, which reads
                // mActiveDevice.btAddress, at the primary device.
                utilUser.mActiveDevice = utilUser.mDeviceConfigState;
                userRepo.saveUser(utilUser);
                requestDeviceInfo();
                Logger.logDebug("SM-BTooth", "BluetoothSyncController - Primary sync started");
            }
        }
    }

    public void syncSecondaryDevice() {
        if(secondaryConnectionType == ConnectionType.BLUETOOTH) {
            // Bluetooth is stopped through BluetoothConnector before the secondary device becomes
            // the active device.
            BluetoothConnector.stopBluetooth(context);
            UserRepository userRepo = new UserRepository();
            RespironicsUser utilUser = userRepo.getUser();
            if(utilUser != null) {
                utilUser.mActiveDevice = utilUser.mSecondaryDeviceConfigState;
                userRepo.saveUser(utilUser);
                requestDeviceInfo();
                Logger.logDebug("SM-BTooth", "BluetoothSyncController - Secondary sync started");
            }
        }
    }

    @Override
    public void onErrorInfoWithSession() {
        Logger.logDebug("SM-Pullog", "onErrorInfoWithSession");
        sendRaspSyncCommands();
    }

    @Override
    public void onSuccessInfoWithSession(DMInfoWithSession resp) {
        Logger.logDebug("SM-Pullog", "onSuccessInfoWithSession ====>" + resp.getMaxSessionId());
        sendRaspSyncCommands();
    }
}
