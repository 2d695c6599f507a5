/*
 * Reads and toggles the soft AP by reflection on the WifiManager class. query reports "on" only
 * for WIFI_AP_STATE_ENABLED and "off" for everything else, including the transition states and -1
 * when the read fails. The String-keyed set turns the request value into a boolean and returns the
 * state read straight afterwards.
 */
package com.welrivio.nanoweb.services.field.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.welrivio.nanoweb.services.ISet;
import com.welrivio.nanoweb.util.ServerFileUtils;

import java.lang.reflect.Method;

/**
 * The soft AP on or off, through the hidden getWifiApState and the vendor setWifiApEnabled.
 */
public class WifiApSwitch implements ISet {
    private WifiManager wifiManager() {
        return (WifiManager) ServerFileUtils.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public Object query(String entityName) {
        return getWifiAPState() == WifiManager.WIFI_AP_STATE_ENABLED ? "on" : "off";
    }

    /**
     * The soft AP state: 10 disabling, 11 disabled, 12 enabling, 13 enabled, 14 failed; -1 when it
     * cannot be read.
     */
    public int getWifiAPState() {
        WifiManager mWifiManager = wifiManager();
        try {
            // getMethod finds only public methods, inherited ones included; a missing method
            // throws and gives -1.
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            method.setAccessible(true);
            return (Integer) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Failures are printed and swallowed, so a caller learns the outcome only by reading the state
     * again.
     */
    public void set(WifiManager mWifiManager, WifiConfiguration config, boolean enabled) {
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, config, enabled);
            Log.d("WifiApSwitch", "soft AP " + (enabled ? "on" : "off"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact string "on" enables; true, null or anything else disables. The state is read
     * immediately afterwards, so an AP still enabling (12) reports "off".
     */
    @Override
    public Object set(String entityName, Object value) {
        set(wifiManager(), null, "on".equals(value));
        return query(entityName);
    }
}
