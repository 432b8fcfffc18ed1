/*
 * Shows a dialog listing Bluetooth devices whose names start with "PR BT", taken first from the
 * bonded set and then from discovery, and hands the user's pick to a DeviceSelectionListener.
 * onCreate builds the views, the adapter and the backing list. Each attach to the window clears
 * the list, reloads bonded devices, starts discovery and registers the broadcast receiver. Each
 * detach unregisters the receiver and cancels discovery. deviceList and deviceAdapter are appended
 * to together, so a list position indexes the matching device, and bond-state broadcasts go
 * straight to the listener.
 */
package com.philips.dreammapper.controls;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceDialog extends Dialog {

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> deviceAdapter;
    private Button cancelButton;
    private ListView deviceListView;
    private Context context;
    private List<BluetoothDevice> deviceList;
    private ProgressDialog progressDialog;
    /**
     * Handles both the found and the bond-state broadcasts registered in onAttachedToWindow; after
     * either one, any progress spinner that is showing is dismissed.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Logger.logDebug("SM-BTooth","Inside mReceiver Bluetooth Device Dialog" + action);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Devices without a name are skipped, as are names not starting with "PR BT";
                // loadBondedDevices applies the same filter to bonded devices.
                if (device.getName() != null && device.getName().startsWith("PR BT")) {
                    Logger.logDebug("SM-BTooth","Inside mReceiver adding device " + device.getName());
                    addDevice(device);
                }
            } else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){

                listener.onBondStateChanged(device,intent);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Receives selections and bond-state changes; it is set once in the constructor and may be
     * called from the receiver while the dialog is attached.
     */
    private BluetoothDeviceDialog.DeviceSelectionListener listener;

    /**
     * onDeviceSelected gets a device whose name matches no bonded device, onDevicesSelected gets a
     * one-item list holding a device that does match, and onBondStateChanged gets each bond-state
     * broadcast together with its intent.
     */
    public interface DeviceSelectionListener {
        void onDeviceSelected(BluetoothDevice dev);
        void onBondStateChanged(BluetoothDevice dev,Intent it);
        void onDevicesSelected(ArrayList<BluetoothDevice> devices);
    }

    public BluetoothDeviceDialog(Context context, boolean cache,
                                 BluetoothDeviceDialog.DeviceSelectionListener listener) {
        // The boolean argument is passed as the dialog's cancelable flag, with no cancel listener.
        super(context, cache, (OnCancelListener) null);
        this.listener=listener;
        this.context=context;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Relies on onCreate having already created deviceList, deviceAdapter and
        // bluetoothAdapter; the list is emptied before bonded devices are reloaded.
        deviceList.clear();
        deviceAdapter.notifyDataSetChanged();
        loadBondedDevices();
        // Bonded devices are loaded before discovery starts, so they appear first in the list.
        bluetoothAdapter.startDiscovery();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // The receiver is registered on the host context, so onDetachedFromWindow must unregister
        // it to pair each attach with a detach.
        context.registerReceiver(discoveryReceiver, filter);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bluetooth_devices);

        // The host context must be a BaseActivity; its progress dialog is styled as a spinner here
        // and dismissed later by the receiver.
        progressDialog = ((BaseActivity)context).getProgressDialog(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        deviceListView = (ListView) findViewById(R.id.devices_list);
        deviceListView.setOnItemClickListener(onItemClickListener);

        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deviceAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1);
        deviceList = new ArrayList<BluetoothDevice>();
        deviceListView.setAdapter(deviceAdapter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    @Override
    public void onDetachedFromWindow() {
        context.unregisterReceiver(discoveryReceiver);
        super.onDetachedFromWindow();
        // Discovery is stopped once the dialog leaves the window, after the receiver has been
        // removed.
        bluetoothAdapter.cancelDiscovery();
    }

    private void loadBondedDevices() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && !pairedDevices.isEmpty()) {
            for (BluetoothDevice tmpDev : pairedDevices) {
                if (tmpDev.getName() != null && tmpDev.getName().startsWith("PR BT")) {
                    Logger.logDebug("SM-BTooth","Therapy device was already paired " + tmpDev.getName());
                    addDevice(tmpDev);
                }
            }
        }
    }

    /**
     * Duplicates are judged by name: a device is skipped when the name of any listed device
     * contains its name, so with "PR BT 12" listed, "PR BT 1" is skipped. Otherwise the device is
     * appended to both deviceList and deviceAdapter, which keeps their positions aligned.
     */
    private void addDevice(BluetoothDevice device) {
        Iterator<BluetoothDevice> i = deviceList.iterator();
        boolean exists = false;
        while (i.hasNext()) {
            BluetoothDevice tmpDev = i.next();
            if (tmpDev.getName().contains(device.getName())) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            deviceList.add(device);
            deviceAdapter.add(device.getName());
            deviceAdapter.setNotifyOnChange(true);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Picks the callback by whether a bonded device has the same name, ignoring case;
            // checkAlreadyPaired also dismisses the dialog when it finds a match.
            if (!checkAlreadyPaired(deviceList.get(position))) {

                listener.onDeviceSelected(deviceList.get(position));
            }
            else
            {
                ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
                list.add(deviceList.get(position));
                listener.onDevicesSelected(list);
            }
        }
    };

    /**
     * Compares by name, not address, against the current bonded set, and dismisses the dialog
     * before returning true on a match. A null or empty bonded set yields false.
     */
    private boolean checkAlreadyPaired(BluetoothDevice dev) {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && !pairedDevices.isEmpty()) {
            Iterator<BluetoothDevice> i = pairedDevices.iterator();
            while (i.hasNext()) {
                BluetoothDevice tmpDev = i.next();
                if (dev.getName().equalsIgnoreCase(tmpDev.getName())) {
                    Logger.logDebug("SM-BTooth","Device was already paired."+tmpDev.getName());
                    dismiss();
                    return true;
                }
            }
        }
        return false;
    }


}
