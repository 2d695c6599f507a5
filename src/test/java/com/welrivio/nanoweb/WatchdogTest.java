/*
 * Runs the connection watchdog that the service starts and checks when it reboots the device.
 * InternetState keeps its state in static fields, so freshWatchdog resets them through reflection
 * and sets short intervals and answering ping addresses before each test. rebootsAfter moves the
 * shadow clock past the uptime threshold and then polls for a reboot in real time. Tests change
 * the addresses, testConnect, the SIM state or the data state to steer the watchdog.
 */
package com.welrivio.nanoweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.welrivio.nanoweb.device.Device;
import com.welrivio.nanoweb.services.field.wan.InternetState;
import com.welrivio.nanoweb.services.field.wan.PingAddress1;
import com.welrivio.nanoweb.services.field.wan.PingAddress2;
import com.welrivio.nanoweb.services.field.wan.PingAddress3;
import com.welrivio.nanoweb.services.field.wan.TestConnect;
import com.welrivio.nanoweb.services.field.wan.TestInterval;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The watchdog as the service starts it; its state is static, so each test starts it afresh.
 */
public class WatchdogTest extends NanoWebTestBase {

    /**
     * Writes a private static field of InternetState; this only works while the field names used
     * below exist there.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = InternetState.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void freshWatchdog() throws Exception {
        setStatic("firstConnected", false);
        setStatic("connected", false);
        // An interval of 2 keeps the countdown short enough for each test to finish within
        // seconds.
        setStatic("counterInterval", 2L);
        new TestInterval().set("testInterval", 2);
        // Loopback answers, so the watchdog starts from a state that causes no reboot.
        pingAll("127.0.0.1");
    }

    private static void pingAll(String host) {
        new PingAddress1().set("pingAddress1", host);
        new PingAddress2().set("pingAddress2", host);
        new PingAddress3().set("pingAddress3", host);
    }

    private int reboots() {
        return shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted();
    }

    /** Moves the clock past 5 minutes of uptime and waits up to the given real time for a reboot. */
    private int rebootsAfter(long seconds) throws Exception {
        // Six minutes clears the five-minute uptime threshold in one step.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        long end = System.currentTimeMillis() + seconds * 1000;
        // Polls every 100 ms and stops at the first reboot, so a passing test waits no longer than
        // needed.
        while (reboots() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return reboots();
    }

    @Test
    public void answeringAddressesKeepTheDeviceUp() throws Exception {
        // Ten seconds without a reboot, and the watchdog has recorded the connection as up.
        assertEquals(0, rebootsAfter(10));
        Field connected = InternetState.class.getDeclaredField("connected");
        connected.setAccessible(true);
        assertTrue((boolean) connected.get(null));
    }

    @Test
    public void refusedAddressesRebootAfterTheCountdown() throws Exception {
        // With all three addresses failing, the countdown ends in a reboot within 15 seconds.
        pingAll("-refused");
        assertTrue(rebootsAfter(15) > 0);
    }

    @Test
    public void nothingRebootsWithTestConnectOffOrAnInvalidSim() throws Exception {
        pingAll("-refused");
        // With testConnect off, failing pings cause no reboot.
        new TestConnect().set("testConnect", false);
        assertEquals(0, rebootsAfter(9));

        new TestConnect().set("testConnect", true);
        // With testConnect on again but the SIM absent, there is still no reboot.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(0, rebootsAfter(4));
    }

    @Test
    public void disconnectedDataBeforeLteRebootsAtOnce() throws Exception {
        // An active Wi-Fi network together with disconnected mobile data makes the watchdog reboot
        // without waiting for the countdown.
        shadowOf(Device.connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_DISCONNECTED);
        assertTrue(rebootsAfter(10) > 0);
    }

}
