/*
 * Checks DeviceInfoManager.getDeviceInfo against the server, with a signed-in account that owns
 * one device. The tests check that the devices land on the stored user and that an expired session
 * is renewed by signing in again. They also check that 401 and 410 replies reach the listener's
 * failure callback.
 */
package com.philips.dreammapper.device;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.models.RespironicsDevice;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import standin.Account;
import standin.Device;
import standin.StandInServer;
import unnamed.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The devices of the account, fetched from the server, and the shared handling of its errors.
 */
public class DeviceInfoManagerTest extends AppTestCase {

    private boolean succeeded;
    /**
     * Stays null until a failure arrives, which is what the waits below test for.
     */
    private Integer failure;

    private final DeviceInfoListener listener = new DeviceInfoListener() {
        @Override
        public void onDeviceInfoSuccess() {
            succeeded = true;
        }

        @Override
        public void onDeviceInfoFailure(int errorCode) {
            failure = errorCode;
        }
    };

    @Before
    public void signInWithADevice() {
        Account account = server.addAccount("pat@home.test", "secret");
        // The serial number is given in lower case with spaces around it. The first test expects
        // it trimmed and upper-cased on the stored device.
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", " j1234567 ");
        signIn("pat@home.test", "secret");
    }

    @Test
    public void storesTheDevicesOnTheUser() {
        new DeviceInfoManager().getDeviceInfo(listener);
        waitFor(() -> succeeded);

        RespironicsDevice primary = new UserRepository().getCurrentUser().mDeviceConfigState.mCurrentDevice;
        assertEquals("J1234567", primary.pcmSerialNumber);
        assertEquals("DSX500", primary.pcmModelNumber);
        assertEquals("DreamStation", DreamMapperApp.getCurrentUser().getPrimaryDevice().modelName);
    }

    @Test
    public void signsInAgainWhenTheSessionHasExpired() {
        server.expireSessions("pat@home.test");
        new DeviceInfoManager().getDeviceInfo(listener);
        waitFor(() -> succeeded);

        assertTrue(server.isSignedIn("pat@home.test"));
        // Two logins: one from signIn in the set-up, and one made to renew the expired session.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("User/Login")).count());
    }

    @Test
    public void reportsASessionRefusedAgainAfterSigningIn() {
        server.route("GET", "V003/Device/PatientDevices", (account, call) -> new StandInServer.Reply(401, new JsonObject()));
        new DeviceInfoManager().getDeviceInfo(listener);
        waitFor(() -> failure != null);

        assertEquals(401, (int) failure);
        // Every device request is refused, so the retry after the second login fails too. The
        // count of two shows that the login is not tried a third time.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("User/Login")).count());
    }

    @Test
    public void reportsAnObsoleteApp() {
        server.failNext(410);
        new DeviceInfoManager().getDeviceInfo(listener);
        waitFor(() -> failure != null);

        assertEquals(410, (int) failure);
    }
}
