/*
 * Runs NanoWeb here as the device would: under Robolectric, on the stand-in device (Device), with
 * the watchdog's ping addresses pointed at this machine, the real service started, and the main
 * looper and clock kept moving with real time until the process is stopped. Started by the
 * README's start command; not part of the test run.
 */
package com.welrivio.nanoweb.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.welrivio.nanoweb.NanoWebService;
import com.welrivio.nanoweb.services.field.wan.PingAddress1;
import com.welrivio.nanoweb.services.field.wan.PingAddress2;
import com.welrivio.nanoweb.services.field.wan.PingAddress3;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceHost {

    @Test
    public void serve() throws Exception {
        ShadowLog.stream = System.out; // the device's log
        Application app = RuntimeEnvironment.getApplication();
        Device.install(app);
        new PingAddress1().set("pingAddress1", "127.0.0.1");
        new PingAddress2().set("pingAddress2", "127.0.0.1");
        new PingAddress3().set("pingAddress3", "127.0.0.1");
        Robolectric.buildService(NanoWebService.class).create();
        System.out.println("NanoWeb serves on http://localhost:8080/ (stop with Ctrl-C)");
        long start = System.nanoTime();
        long base = SystemClock.uptimeMillis();
        ShadowPowerManager power = shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));
        int reboots = 0;
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        while (true) {
            Thread.sleep(50);
            long behind = base + (System.nanoTime() - start) / 1_000_000 - SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(behind, 0)));
            // What the app asked of the device, which here only records it
            for (List<Intent> sent = shadowOf(app).getBroadcastIntents(); broadcasts < sent.size(); broadcasts++) {
                System.out.println("device: broadcast " + sent.get(broadcasts) + " " + sent.get(broadcasts).getExtras());
            }
            for (List<String> reasons = power.getRebootReasons(); reboots < reasons.size(); reboots++) {
                System.out.println("device: reboot (" + reasons.get(reboots) + ")");
            }
        }
    }
}
