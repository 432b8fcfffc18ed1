/*
 * Describes one configured device: Bluetooth address and name, primary and paired flags, device
 * model, key and push buffers, and the connection type kept as a string. It can be passed as a
 * Parcel or by Java serialization. The Parcel form carries only the address, the name and the two
 * flags, so a parcelled copy gets every other field at its initial value.
 */
package com.philips.dreammapper.models;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceConfigurationState implements Parcelable, Serializable {

    public String btAddress = "";
    public String btDeviceName = "";
    public boolean isPrimary;
    public boolean isPaired;
    public RespironicsDevice mCurrentDevice;

    public Map<Byte, byte[]> lastKeys = new HashMap<Byte, byte[]>();
    public List<byte[]> toPush = new ArrayList<byte[]>();
    public boolean pulledFromBluetoothOnce;

    /**
     * Holds a ConnectionType common name such as "Bluetooth"; the typed getter and setter below
     * convert to and from it.
     */
    public String connectionType;

    public ConnectionType getConnectionType() {

        if (connectionType == null) {
            return null;
        }
        // An unrecognised string also yields null, because getForCommonName finds no match.
        return ConnectionType.getForCommonName(connectionType);
    }

    public void setConnectionType(ConnectionType type) {
        if (type == null) {
            connectionType = null;
        } else {
            connectionType = type.getCommonName();
        }
    }


    public DeviceConfigurationState() {
        super();
    }

    public boolean isDeviceBonded() {
        // An invalid address returns false before the adapter is asked, since getRemoteDevice
        // rejects malformed addresses with IllegalArgumentException.
        if (!isMacAddressValid()) {
            return false;
        }
        // 12 is BluetoothDevice.BOND_BONDED
        return 12 == BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(btAddress).getBondState();
    }

    public boolean isMacAddressValid() {
        // checkBluetoothAddress requires the upper-case, colon-separated form such as
        // "00:11:22:AA:BB:CC", so lower-case hex digits fail.
        return btAddress != null && (BluetoothAdapter.checkBluetoothAddress(btAddress));
    }

    /**
     * Must read in exactly the order writeToParcel writes, two strings then two bytes; changing
     * one side without the other misreads the data.
     */
    public DeviceConfigurationState(Parcel source) {
        btAddress = source.readString();
        btDeviceName = source.readString();
        // Any non-zero byte reads back as true.
        isPrimary = source.readByte() != 0;
        isPaired = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(btAddress);
        dest.writeString(btDeviceName);
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeByte((byte) (isPaired ? 1 : 0));
    }

    public static final Creator<DeviceConfigurationState> CREATOR = new Creator<DeviceConfigurationState>() {
        public DeviceConfigurationState createFromParcel(Parcel source) {
            return new DeviceConfigurationState(source);
        }

        public DeviceConfigurationState[] newArray(int size) {
            return new DeviceConfigurationState[size];
        }
    };

    public boolean isBluetoothSet() {
        // Needs both the address and the name to be non-empty; a null value in either throws
        // NullPointerException here rather than returning false.
        return btAddress.length() > 0 && btDeviceName.length() > 0;
    }
}
