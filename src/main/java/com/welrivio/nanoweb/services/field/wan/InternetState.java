/*
 * query reports "connected" or "disconnected" from the telephony data state. startTest launches a
 * watchdog timer that ticks once a second and keeps its progress in the static fields below. Once
 * uptime reaches five minutes, each tick checks the SIM, the TestConnect switch and whether LTE
 * has been seen, resetting the countdown whenever one fails. When the countdown reaches zero it
 * pings the configured hosts for up to TestTimes rounds and reboots through RebootSystem if none
 * answers. waitFor and isNodeReachable do the pinging.
 */
package com.welrivio.nanoweb.services.field.wan;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welrivio.nanoweb.data.Config;
import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.RebootSystem;
import com.welrivio.nanoweb.services.field.mobile.SimCardState;
import com.welrivio.nanoweb.services.field.time.SystemRunTime;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class InternetState implements IQuery {

    /**
     * Read once at class load (120 by default) and again on every reset; with one-second ticks
     * this is the number of seconds between ping rounds.
     */
    private static long counterInterval = (long) new TestInterval().query("");
    /**
     * Outcome of the latest ping attempt; it survives between rounds.
     */
    private static boolean connected = false;
    /**
     * Set around test() so a tick that finds a round still running returns at once.
     */
    private static boolean testing = false;
    /**
     * Once set by is4GAvailable it stays true for the life of the process.
     */
    private static boolean firstConnected = false;

    @Override
    public Object query(String key) {
        int cellNetStatus = queryDataState();
        if (cellNetStatus == TelephonyManager.DATA_CONNECTED) {
            return "connected";
        } else {
            return "disconnected";
        }
    }

    /**
     * Polls exitValue, which throws until the process ends, and returns true as soon as it has
     * exited or false once the timeout has elapsed.
     */
    public static boolean waitFor(Process p, long timeout, TimeUnit unit) throws InterruptedException {
        final long startTime = System.nanoTime();
        long rem = unit.toNanos(timeout);

        do {
            try {
                p.exitValue();
                return true;
            } catch (IllegalThreadStateException ex) {
                if (rem > 0) {
                    // Sleeps the remaining time plus 1 ms, capped at 100 ms. For a 5000 ms timeout
                    // that is about 50 polls; the +1 keeps the sleep non-zero when under a
                    // millisecond remains.
                    Thread.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100));
                }
            }
            rem = unit.toNanos(timeout) - (System.nanoTime() - startTime);
        } while (rem > 0);
        return false;
    }

    public static final boolean isNodeReachable(String hostname) {
        // A leading '-' is refused so the host cannot be read by ping as an option.
        if (hostname == null || hostname.isEmpty() || hostname.startsWith("-")) {
            Log.e("TestConnect", hostname + " is not a valid host");
            return false;
        }
        try {
            // Passing an argument array runs ping directly with the host as a single argument and
            // no shell parsing.
            Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", hostname});
            // A ping still running after 5 s is destroyed and counted as unreachable.
            if (!waitFor(p, 5000, TimeUnit.MILLISECONDS)) {
                Log.e("TestConnect", hostname + " is unreachable (timeout)");
                p.destroy();
                return false;
            }
            // An exit status of 0 counts as reachable; any other status counts as unreachable.
            boolean ret = p.exitValue() == 0;
            if (!ret) {
                Log.e("TestConnect", hostname + " is unreachable");
            } else {
                Log.d("TestConnect", hostname + " is reachable");
            }
            p.destroy();
            return ret;
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    private int queryDataState() {
        TelephonyManager mTelephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.getDataState();
    }

    /**
     * Side effect: latches firstConnected the first time LTE is the active mobile network. Nothing
     * here resets it; the watchdog calls it on every tick before its countdown.
     */
    public boolean is4GAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        // Only a mobile active network qualifies; no active network or a non-mobile one returns
        // false.
        if (activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            TelephonyManager manager = (TelephonyManager) getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                firstConnected = true;
                return true;
            }
        }
        return false;
    }


    private Context getContext() {
        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reflection errors above are only printed; a null Application ends here with
        // AssertionError.
        if (mApplication == null) {
            throw new AssertionError();
        }
        return mApplication.getApplicationContext();
    }


    // Connectivity watchdog: every second, counts down and reboots the device when the ping targets stay unreachable
    public static void startTest() {
        // Each call creates its own Timer thread, and the tasks of every Timer share the static
        // fields above.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks during the first 300 s of uptime do nothing, not even the countdown.
                if (((long) new SystemRunTime().query("")) < 60 * 5) {
                    return;
                }
                if (testing) {
                    return;
                }
                testing = true;
                test();
                testing = false;
            }

            private void test() {
                try {
                    Log.d("TestConnect", "counterInterval: " + counterInterval);
                    if (((long) new SystemRunTime().query("")) < 60L) {
                        counterInterval = (long) new TestInterval().query("");
                        Log.d("TestConnect", "SystemRunTime: " + (long) new SystemRunTime().query(""));
                        Log.d("TestConnect", "set counterInterval: " + counterInterval);
                        return;
                    }
                    // Each failed precondition restarts the countdown from the full interval. With
                    // an interval of 120, 119 good ticks followed by an invalid SIM put it back at
                    // 120.
                    if ("invalid".equals(new SimCardState().query(""))) {
                        counterInterval = (long) new TestInterval().query("");
                        Log.d("TestConnect", "SIM Card invalid counterInterval: " + counterInterval);
                        return;
                    }
                    if (!(boolean) new TestConnect().query("")) {
                        counterInterval = (long) new TestInterval().query("");
                        Log.d("TestConnect", "testConnect off. invalid counterInterval: " + counterInterval);
                        return;
                    }
                    new InternetState().is4GAvailable();
                    // Until LTE has been seen once, there is no countdown: any tick past 300 s
                    // uptime with data not connected reboots immediately.
                    if (firstConnected == false) {
                        if (((long) new SystemRunTime().query("")) > 60 * 5) {
                            if (!new InternetState().query("").equals("connected")) {
                                Log.e("TestConnect", "5 min: not connected reboot");
                                new RebootSystem().call(null);
                            }
                        }
                        counterInterval = (long) new TestInterval().query("");
                        Log.d("TestConnect", "firstConnected false. invalid counterInterval: " + counterInterval);
                        return;
                    }
                    // Counts only ticks where every check passed. A stored interval of 0 or less
                    // goes negative here and never equals 0, so no ping round runs.
                    counterInterval--;
                    if (counterInterval == 0) {
                        counterInterval = (long) new TestInterval().query("");
                        // Up to TestTimes rounds; within a round the hosts are tried in order and
                        // the first reachable one ends it. At the defaults the worst case is 5 × 3
                        // × 5 s = 75 s on the timer thread.
                        for (int i = 0; i < (long) new TestTimes().query(""); i++) {
                            // These fallbacks match the defaults in PingAddress1–3, so a changed
                            // default must change in both places.
                            connected = isNodeReachable(Config.inst().getString("pingAddress1", "114.114.114.114"))
                                    || isNodeReachable(Config.inst().getString("pingAddress2", "8.8.8.8"))
                                    || isNodeReachable(Config.inst().getString("pingAddress3", "www.baidu.com"));
                            if (connected) break;
                        }
                        // If TestTimes is 0 the loop body never runs and this decision uses
                        // connected from the previous round, which is false before any round.
                        if (!connected) {
                            Log.e("TestConnect", "not connected reboot");
                            new RebootSystem().call(null);
                        } else {
                            Log.d("TestConnect", "connected OK");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5 * 1000, 1000);

    }

}
