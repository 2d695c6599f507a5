/*
 * Stand-in for the vendor's WifiManager on the device: AOSP has no setWifiApEnabled, and its
 * getWifiApState asks a service that does not run here. This one keeps the soft AP state itself;
 * Robolectric's ShadowWifiManager keeps the AP configuration and the Wi-Fi on/off state.
 */
package com.welrivio.nanoweb.device;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

public class VendorWifiManager extends WifiManager {
    private volatile int apState = WIFI_AP_STATE_DISABLED;

    public VendorWifiManager(Context context) {
        super(context, Device.binderStandIn(IWifiManager.class), Looper.getMainLooper());
    }

    /** Vendor call: null keeps the configuration the AP has. */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (config != null) {
            setWifiApConfiguration(config);
        }
        // The state changes at once, with no broadcast; Android's soft AP passes through enabling
        // or disabling states first.
        apState = enabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
        Log.i("Device", "soft AP " + (enabled ? "on" : "off"));
        return true;
    }

    @Override
    public int getWifiApState() {
        return apState;
    }
}
