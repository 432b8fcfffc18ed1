package com.philips.dreammapper.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.models.RespironicsUser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import unnamed.BluetoothLink;
import unnamed.UserRepository;

public class BluetoothConnector {

    /**
     * SDP codes that a supported device has to advertise.
     */
    private static final short[] requiredSdpCodes = new short[]{
            0,
            13,
            32,
            43,
            44,
            152,
            153,
            154,
    };

    /*
     * RFCOMM codes that a supported device has to advertise.
     */
    private static final short[] requiredRfcommCodes = new short[]{
            237
    };

    /**
     * The standard Serial Port Profile UUID for RFCOMM serial links.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Determine whether the given SDP codes contain all SDP codes required by the app.
     */
    public static boolean hasRequiredSdpCodes(short[] sdpCodes) {

        // Duplicates in the input are merged, so only presence matters.
        HashSet<Short> sdpCodeSet = new HashSet<>();
        for (short code : sdpCodes) {
            sdpCodeSet.add(code);
        }

        HashSet<Short> requiredSpdCodeSet = new HashSet<>();
        for (short code : requiredSdpCodes) {
            requiredSpdCodeSet.add(code);
        }

        boolean supported = sdpCodeSet.containsAll(requiredSpdCodeSet);
        return supported;
    }

    /**
     * Determine whether the given RFCOMM codes contain all RFCOMM codes required by the app.
     */
    public static boolean hasRequiredRfcommCodes(short[] requiredRfcommCodes) {

        HashSet<Short> rfcommCodeSet = new HashSet<>();
        for (short code : requiredRfcommCodes) {
            rfcommCodeSet.add(code);
        }

        HashSet<Short> requiredRfcommCodeSet = new HashSet<>();
        for (short code : BluetoothConnector.requiredRfcommCodes) {
            requiredRfcommCodeSet.add(code);
        }

        boolean containsAll = rfcommCodeSet.containsAll(requiredRfcommCodeSet);
        return containsAll;
    }

    public static BluetoothLink connect(BluetoothDevice device) throws IOException {

        // Get a BluetoothAdapter, throw an exception if not present.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            String message = "Failed to get BluetoothAdapter";
            throw new IOException(message);
        }

        // Cancel any discovery to free up resources
        adapter.cancelDiscovery();

        // Ensure the device is already paired.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new IOException("Device not paired");
        }

        // Check that the user's device address matches one of the paired devices.
        RespironicsUser currentUser = new UserRepository().getCurrentUser();
        // The match check runs only when the user has an active device and at least one device is
        // bonded.
        if (currentUser != null && currentUser.mActiveDevice != null
                && org.apache.commons.lang3.StringUtils.isNotEmpty(currentUser.mActiveDevice.btAddress) && isAnyDeviceBonded() && !isMatchingPairedDevicePresent()) {
            throw new IOException("Device not matched");
        }

        // -- Attempt a connection  --
        Logger.logDebug("SM-BTooth", "Device before making socket connection:" + device.getName());
        BluetoothLink link = null;
        BluetoothSocket socket = null;
        try {
            // getting a socket to connect to the device
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);

            // The name is read before connecting and is used only for logging.
            String name = socket.getRemoteDevice().getName();
            Logger.logDebug("SM-BTooth", String.format("Attempting to connect to '%s'", name));
            socket.connect();
            link = new BluetoothLink(socket);

            Logger.logDebug("SM-BTooth", "Connected to " + name);

            // delegate connection management to the BluetoothLink class.
            return link;

        } catch (IOException ex) {
            // Report a lost pairing separately; otherwise close what was opened and rethrow.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                throw new IOException("Device not paired");
            }

            // Closing the link closes the socket it wraps; the socket is closed directly only when
            // no link was built.
            closeQuietly(socket, link);
            throw ex;
        }
    }

    private static boolean isAnyDeviceBonded() {
        // Throws NullPointerException if there is no adapter; connect checks for one before
        // calling this.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        return pairedDevices.size() > 0;
    }

    private static void closeQuietly(BluetoothSocket socket, BluetoothLink link) {

        if (link != null) {
            link.close();
        } else if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) { /* ignore */ }
        }
    }

    /**
     * Sends a local "STOP" broadcast to stop the Bluetooth connection.
     */
    public static void stopBluetooth(Context context) {

        Logger.logDebug("SM-BTooth", "Stopping Bluetooth");
        Intent intent = new Intent();
        // Receivers must be registered for the "STOP" action on the same LocalBroadcastManager to
        // get this.
        intent.setAction("STOP");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Checks whether current user's primary or secondary device is among the system's paired devices.
     */
    private static boolean isMatchingPairedDevicePresent() {

        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        boolean matchingPairedDevice = false;
        RespironicsUser currentUser = new UserRepository().getCurrentUser();
        // Matches a bonded device against the primary or secondary config address, ignoring case.
        if (pairedDevices.size() > 0 && currentUser != null && currentUser.mActiveDevice != null) {
            for (BluetoothDevice device : pairedDevices) {
                Logger.logDebug("SM-BTooth", "Paired devices:" + device.getName());
                // check if matched with primary or secondary device
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(currentUser.mActiveDevice.btAddress)
                        && (currentUser.mDeviceConfigState.btAddress.equalsIgnoreCase(device.getAddress())
                        || currentUser.mSecondaryDeviceConfigState.btAddress.equalsIgnoreCase(device.getAddress()))) {
                    matchingPairedDevice = true;
                    break;
                }
            }
        }
        Logger.logDebug("SM-BTooth", "Matching paired device found:" + matchingPairedDevice);
        return matchingPairedDevice;
    }

}
