/*
 * Holds a user's state: credentials, session keys, three device configuration slots, key and push
 * buffers, flags, timestamps, and the mask kept as a code string. A static flag shared by all
 * instances records whether device info has been initialized. The string constants name masks,
 * device styles and connection types. The connection-type strings equal ConnectionType's common
 * names, and getConnectionType relies on them to turn the stored string back into an enum.
 */
package com.philips.dreammapper.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Entity;
import unnamed.MaskType;

public class RespironicsUser implements Entity<Object> {
    /**
     * MASK_OTHER and GENERIC below share the value "generic", so comparisons cannot tell them
     * apart.
     */
    public static final String MASK_OTHER = "generic";
    public static final String MASK_FITLIFE = "fitlife";
    public static final String MASK_EASYLIFE = "easylife";
    public static final String MASK_GOLIFE = "golife";
    public static final String MASK_OPTILIFE = "optilife";
    public static final String MASK_GELBLUE = "gel-blue";
    public static final String MASK_NUANCE = "nuance";
    public static final String MASK_NUANCE_PRO = "nuance-pro";
    public static final String MASK_PICO = "pico";
    public static final String MASK_WISP = "wisp";
    public static final String MASK_WISP_PEDIATRIC = "wisp-pediatric";
    public static final String MASK_TRUE_BLUE = "true-blue";
    public static final String MASK_DREAM_WISP = "dreamwisp";
    public static final String MASK_AMARA = "amara";
    public static final String MASK_AMARA_GEL = "amara-gel";
    public static final String MASK_AMARA_VIEW = "amara-view";
    public static final String MASK_GELBLUE_FULL = "comfort-gel-full";

    public static final String MASK_DREAM_FIT_3100_SP = "dreamfit-3100-sp";
    public static final String MASK_DREAM_FIT_3100_NC = "dreamfit-3100-nc";
    public static final String DREAM_WEAR = "dreamwear";
    public static final String FULL_FACE_MASK = "full-face";
    public static final String PILLOW_MASK = "pillows";
    public static final String NASAL_MASK = "nasal";

    public static final String GENERIC = "generic";

    public static final String MASK_DREAMWEAR_FULLFACE = "dreamwear-fullface";
    public static final String MASK_DREAMWEAR_GEL = "dreamwear-gel";

    public static final String MASK_OTHER_FULL_FACE = "mask-other-full-face";
    public static final String MASK_OTHER_NASAL = "mask-other-nasal";
    public static final String MASK_OTHER_PILLOW = "mask-other-pillow";
    public static final String DEVICE_SERIES_60 = "Charcoal";
    public static final String DEVICE_DREAM = "Dream";
    public static final String DEVICE_GREY = "Grey";
    public static final String DEVICE_SLEEP_EASY = "SleepEasy";

    /**
     * Static, so there is one value per process, shared by every RespironicsUser instance.
     */
    private static boolean deviceInfoInitialized;

    public static boolean isDeviceInfoInitialized() {
        return deviceInfoInitialized;
    }

    public static void setDeviceInfoInitialized(boolean deviceInfoInitialized) {
        RespironicsUser.deviceInfoInitialized = deviceInfoInitialized;
    }

    public DeviceConfigurationState mActiveDevice;
    public DeviceConfigurationState mDeviceConfigState;
    public DeviceConfigurationState mSecondaryDeviceConfigState;

    /**
     * Private, unlike the other fields, so it is read and written as a MaskType through getMask
     * and setMask.
     */
    private String maskType;

    public String useremail, password, uuid;
    public boolean loggedIn;
    public long settingCreationDate;
    /**
     * Starts true, unlike the other booleans, which default to false.
     */
    public boolean firstTimeUse = true;
    public boolean pulledFromBluetoothOnce;
    public boolean isHcpAvailable;

    public Map<Byte, byte[]> lastKeys = new HashMap<Byte, byte[]>();
    public List<byte[]> toPush = new ArrayList<byte[]>();

    public String connectionType;
    public long lastUpdatedDate;
    public long creationDate;

    /**
     * Both start as empty strings, not null.
     */
    public String sessionKey = "";
    public String sessionKeyId = "";

    public boolean firstTimeGoal;

    public boolean hasSentCountryToServer;
    public boolean hasSentLanguageToServer;

    /**
     * These equal the common names of ConnectionType WIFI, BLUETOOTH, BLUETOOTH_OTHER_DEVICE,
     * MODEM and SD. With no typed setter here, connectionType is set by assigning one of these
     * strings directly.
     */
    public static final String WIFI_STRING = "WIFI";
    public static final String BT_STRING = "Bluetooth";
    public static final String BT_OTHER_DEVICE_STRING = "BluetoothOtherDevice";
    public static final String MODEM_STRING = "MODEM_string";
    public static final String SD_STRING = "SD_string";

    public ConnectionType getConnectionType() {

        if (connectionType == null) {
            return null;
        }
        // An unknown string yields null, just like an unset field.
        return ConnectionType.getForCommonName(connectionType);
    }

    public MaskType getMask() {
        if (maskType == null) {
            return null;
        }
        // What an unrecognised code maps to is decided by MaskType.fromCode.
        return MaskType.fromCode(maskType);
    }

    public void setMask(MaskType type) {
        if (type == null) {
            maskType = null;
        } else {
            // Stores the type's code, so getMask gives the type back whenever fromCode maps that
            // code back to it; passing null clears the mask.
            maskType = type.code;
        }
    }
}
