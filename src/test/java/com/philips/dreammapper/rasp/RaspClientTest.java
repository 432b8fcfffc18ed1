/*
 * Connects RaspClient to a simulated therapy device over a Robolectric Bluetooth socket and checks
 * commands and replies in both directions. Setup wires the device to the socket's output sink and
 * input feeder before the client is built, so whatever the client writes reaches the device and
 * the device's replies come back through the socket. Tests either set device fields and compare
 * what the client reads, or make the device misbehave and expect a RASP_Exception with a given
 * message.
 */
package com.philips.dreammapper.rasp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.UUID;

import standin.TherapyDevice;
import unnamed.BluetoothLink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device protocol over a Bluetooth link: framing, escaping and checksums both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class RaspClientTest {

    /**
     * Tests change its fields before the call they affect.
     */
    private final TherapyDevice device = new TherapyDevice();
    private RaspClient client;

    @Before
    public void connect() throws Exception {
        // The address is arbitrary; the UUID is the well-known Serial Port Profile id.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket shadow = shadowOf(socket);
        // The device takes over the socket's streams before the client exists, so the client's
        // first write already has a reader.
        device.connect(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        client = new RaspClient(new BluetoothLink(socket));
    }

    @Test
    public void readsTheDeviceIdentity() throws Exception {
        // The serial has a 0x10 byte in the middle, and the client must return it unchanged.
        device.serialNumber = "J1\u00102345";
        assertEquals("J1\u00102345", client.getSerialNumber());
        assertEquals(device.modelNumber, client.getModelNumber());
        assertArrayEquals(device.interfaces, client.getInterfaces());
    }

    @Test
    public void escapesDelimiterBytesInBothDirections() throws Exception {
        // Three of the four bytes of 0x10201010 are 0x10; the value must arrive on the device
        // intact and read back equal as a long.
        client.setTime(0x10201010);
        assertEquals(0x10201010, device.time);
        assertEquals(0x10201010L, client.getTime());
    }

    @Test
    public void rejectsAReplyWithABadChecksum() throws Exception {
        // Only the next reply is corrupted, and the client must catch it and throw with exactly
        // this message.
        device.corruptNextReply = true;
        try {
            client.getSerialNumber();
            fail();
        } catch (RASP_Exception e) {
            assertEquals("bad checksum", e.getMessage());
        }
    }

    @Test
    public void reportsARejectedCommand() throws Exception {
        try {
            // The session id request is expected to fail, with a message that contains invalid
            // command.
            client.getSessionId();
            fail();
        } catch (RASP_Exception e) {
            assertTrue(e.getMessage().contains("invalid command"));
        }
    }
}
