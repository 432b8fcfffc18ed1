package com.philips.dreammapper.utils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import unnamed.WifiNetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The Wi-Fi network details as the device sends and takes them.
 */
public class WifiDetailsCodecTest {

    @Test
    public void readsNameSecurityAndSignal() {
        byte[] details = "Home\u0000\u0003\u0046\u0000".getBytes(StandardCharsets.UTF_8);
        WifiNetwork network = WifiDetailsCodec.parseWifiNetworkDetails(details);
        assertEquals("Home", network.getSsid());
        assertEquals(3, network.getSecurityType());
        assertEquals(0x46, network.getSignalStrength());
    }

    @Test
    public void writesNameSecurityAndPassphrase() {
        byte[] payload = WifiDetailsCodec.encodeWifiNetworkDetails(new WifiNetwork("Home", "secret", 2));
        assertArrayEquals("Home\u0000\u0002secret\u0000".getBytes(StandardCharsets.UTF_8), payload);
    }
}
