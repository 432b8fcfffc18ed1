/*
 * Plain data record of a device's model, serial, family, format and software strings plus
 * capability flags. Every string starts as the empty string, not null, while dataFormatVersions
 * starts null and every flag starts false.
 */
package com.philips.dreammapper.models;

import unnamed.Entity;

public class RespironicsDevice implements Entity<Object> {

    public String pcmModelName = "", pcmModelNumber = "", pcmSerialNumber = "",
            embeddedModelNumber = "", embeddedSerialNumber = "", family = "",
            feedTag = "", dataFormat = "", RaspProductID = "", softwareVersion = "";

    public byte[] dataFormatVersions;

    public boolean pcmHasBluetooth, pcmHasModem;

    public boolean isWifiUpgradable;

    public boolean hasAppleEncryptionChip;

    public boolean superCompliant;

    public boolean builtWithWifi;
}
