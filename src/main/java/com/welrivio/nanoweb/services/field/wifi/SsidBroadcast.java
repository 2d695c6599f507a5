/*
 * Reads and writes whether the device's Wi-Fi access point advertises its SSID, as the inverse of
 * the hiddenSSID flag in its configuration. Both directions first get the current Application
 * through ActivityThread.currentApplication by reflection, then reach the hidden WifiManager
 * methods getWifiApConfiguration and setWifiApConfiguration the same way. A write changes the
 * fetched configuration, hands it back to WifiManager, and then reads it again, so the returned
 * value is what the system reports after the change.
 */
package com.welrivio.nanoweb.services.field.wifi;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SsidBroadcast implements IQuery, ISet {
    public String PID = "ssidBroadcast";

    public SsidBroadcast() {

    }


    @Override
    public Object query(String entityName) {
        return getApSSIDBroadcast();
    }

    /**
     * Returns true when the SSID is visible, and false both when it is hidden and when no
     * configuration could be read.
     */
    public Boolean getApSSIDBroadcast() {
        WifiConfiguration mWifiConfig = getWifiConfiguration();
        Boolean broadcast = false;
        if (mWifiConfig != null) {
            Log.d("hiddenSSID", String.valueOf(mWifiConfig.hiddenSSID));
            broadcast = !mWifiConfig.hiddenSSID;
        }
        return broadcast;
    }

    /**
     * Returns null when the hidden getter is missing or throws, because every exception is printed
     * and swallowed, so callers must check for null.
     */
    public WifiConfiguration getWifiConfiguration() {
        Application mApplication = null;
        try {
            // Obtain the current application without a context being passed in
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The reflection failures above only print their trace, so a missing Application shows up
        // here as an AssertionError instead of a later NullPointerException.
        if (mApplication == null)
            throw new AssertionError();
        WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration mWifiConfig = null;
        try {
            // Hidden API, reached through reflection
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            mWifiConfig = (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mWifiConfig;
    }

    @Override
    public Object set(String entityName, Object value) {
        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mApplication == null)
            throw new AssertionError();
        WifiConfiguration mWifiConfig = getWifiConfiguration();
        // value must be a Boolean: true makes the SSID visible and false hides it. Any other type
        // fails this cast.
        Boolean broadcast = (Boolean) value;
        if (mWifiConfig != null) {
            set(mApplication, mWifiConfig, broadcast);
        }
        // Reads again through the getter instead of echoing value, so a write that failed reports
        // the unchanged state.
        return getApSSIDBroadcast();
    }

    /**
     * Changes the passed configuration before pushing it, so the caller's object keeps the new
     * flag even if the reflective setter fails.
     */
    public void set(Application mApplication, WifiConfiguration mWifiConfig, Object value) {
        mWifiConfig.hiddenSSID = !(Boolean) value;
        WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, mWifiConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
