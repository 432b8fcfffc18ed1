package com.philips.dreammapper.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.WifiNetwork;

public class WifiDetailsCodec {
    public static WifiNetwork parseWifiNetworkDetails(byte[] s) {

        WifiNetwork network = new WifiNetwork();

        // Decode the payload
        String result = new String(s, StandardCharsets.UTF_8);
        StringTokenizer st = new StringTokenizer(result, "\u0000");
        List<String> tokens = new ArrayList<>();
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        if (tokens.size() > 0) {
            network.setSsid(tokens.get(0));

            String p = tokens.size() > 1 ? tokens.get(1) : null;
            if (p != null && p.length() > 0) {
                network.setSecurityType(p.charAt(0));
            }
            if (p != null && p.length() > 1) {
                network.setSignalStrength(p.charAt(1));
            }
            // further tokens are ignored

        }
        Logger.logDebug("SM-BTooth", "Called wiFiGetNetworkDetails() and Network SSID" + network.getSsid() + " Security Type:" + network.getSecurityType() + "Signal Strength:" + network.getSignalStrength());
        return network;
    }


    public static byte[] encodeWifiNetworkDetails(WifiNetwork network) {


        String ssid = network.getSsid();
        int securityType = network.getSecurityType();
        String passphrase = network.getPassphrase();

        byte[] ssidBytes = String.valueOf(ssid).getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = String.valueOf(passphrase).getBytes(StandardCharsets.UTF_8);
        byte[] terminator = "\u0000".getBytes(StandardCharsets.UTF_8);
        byte[] securityTypeBytes = AppUtils.intToBytes(securityType);

        // two terminators and a single security type byte
        byte[] payload = new byte[ssidBytes.length + passwordBytes.length + 3];
        System.arraycopy(ssidBytes, 0, payload, 0, ssidBytes.length);
        System.arraycopy(terminator, 0, payload, ssidBytes.length, terminator.length);
        System.arraycopy(securityTypeBytes, 0, payload, ssidBytes.length + terminator.length, securityTypeBytes.length);
        System.arraycopy(passwordBytes, 0, payload, ssidBytes.length + terminator.length + securityTypeBytes.length, passwordBytes.length);
        System.arraycopy(terminator, 0, payload, ssidBytes.length + terminator.length + securityTypeBytes.length + passwordBytes.length, terminator.length);

        return payload;

    }


}
