/*
 * The stand-in device under Robolectric: installs the vendor WifiManager and ConnectivityManager,
 * the telephony provider, a SIM (IMEI, IMSI, ICCID, ready, data connected, an LTE cell), a WPA2
 * access point with one Wi-Fi and one Ethernet station, and the SIM slot switch; grants the app's
 * permissions. Used by DeviceHost and by the tests.
 */
package com.welrivio.nanoweb.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiDevice;
import android.os.Environment;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

public class Device {
    public static final String IMEI = "861234567890123";
    public static final String IMSI = "460011234567890";
    public static final String ICCID = "89860112345678901234";
    public static final String SSID = "NanoWeb-4G";
    public static final String WIFI_PASSWORD = "12345678";

    public static VendorWifiManager wifi;
    public static VendorConnectivityManager connectivity;

    /** A system service's binder that answers every call with the type's default value. */
    static <T> T binderStandIn(Class<T> type) {
        // Every other binder call answers false, 0 or null without doing anything, unlike a real
        // system service binder, which carries out the call in the service's process.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("equals")) return proxy == args[0];
            return null;
        }));
    }

    public static void install(Application app) throws Exception {
        Environment.getDownloadCacheDirectory().mkdirs();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        wifi = new VendorWifiManager(app);
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, wifi);
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = SSID;
        ap.preSharedKey = WIFI_PASSWORD;
        ap.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        wifi.setWifiApEnabled(ap, true);

        connectivity = new VendorConnectivityManager(app);
        shadowOf(app).setSystemService(Context.CONNECTIVITY_SERVICE, connectivity);
        connectivity.stations.add(new WifiDevice("phone", "192.168.43.100", "WIFI", "02:00:00:00:01:01", WifiDevice.CONNECTED));
        connectivity.stations.add(new WifiDevice("desktop", "192.168.43.101", "ETH", "02:00:00:00:01:02", WifiDevice.CONNECTED));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));

        ShadowTelephonyManager sim = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setImei(IMEI);
        sim.setDeviceId(IMEI);
        sim.setSubscriberId(IMSI);
        sim.setSimSerialNumber(ICCID);
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setDataState(TelephonyManager.DATA_CONNECTED);
        sim.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        sim.setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRssi(-70).setRsrp(-95).setRsrq(-10).setRssnr(50).build()).build()));

        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");

        // The modem switches SIM slots on request and keeps the slot in use
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the property and the log change here; unlike a real slot switch, the IMSI,
                // ICCID and network that TelephonyManager reports stay the ones set above.
                int slot = intent.getIntExtra("slot", 0);
                SystemProperties.set("persist.elink.sim.current", String.valueOf(slot));
                Log.i("Device", "SIM slot " + slot);
            }
        }, new IntentFilter("android.intent.action.ELINK_SIM_SWITCH"), Context.RECEIVER_EXPORTED);
    }
}
