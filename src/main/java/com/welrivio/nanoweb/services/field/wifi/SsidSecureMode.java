/*
 * Reads and writes the access point's key management mode as one of the names in strings, using
 * each name's position as the bit index in allowedKeyManagement. A read fetches the configuration
 * through the hidden getWifiApConfiguration method and maps the lowest set bit to a name. A write
 * fetches the same configuration, rewrites its key management bits in memory, pushes it back
 * through the hidden setWifiApConfiguration method, and then reads again, so the caller gets the
 * mode the system now reports.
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

public class SsidSecureMode implements IQuery, ISet {

    @Override
    public Object query(String entityName) {
        return getAllowedKeyManagement();
    }

    public String getAllowedKeyManagement() {
        WifiConfiguration mWifiConfig = getWifiConfiguration();
        String str = "";
        if (mWifiConfig != null) {
            Log.d("allowedKeyManagement", mWifiConfig.allowedKeyManagement.toString());
            // First set bit; a mode outside the list (or none) reads ""
            int type = mWifiConfig.allowedKeyManagement.nextSetBit(0);
            Log.d("allowedKeyManagement", String.valueOf(type));
            if (type >= 0 && type < strings.length) str = strings[type];
            Log.d("allowedKeyManagement", str);
        }
        return str;
    }


    /**
     * Does nothing when the configuration cannot be read. The Application is looked up only after
     * set has changed the configuration.
     */
    public void setAllowedKeyManagement(String str) {
        WifiConfiguration mWifiConfig = getWifiConfiguration();
        if (mWifiConfig != null) {
            set(mWifiConfig, str);

            Application mApplication = null;
            try {
                mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (null == mApplication) {
                throw new AssertionError();
            }
            WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);
            try {
                Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);               //调用WifiAP的setWifiApConfiguration方法
                method.setAccessible(true);
                method.invoke(mWifiManager, mWifiConfig);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Maps a name to its index by an exact, case-sensitive match. For "WPA2_PSK" the loop stops at
     * i = 4, all key management bits are cleared, and only bit 4 is set, so a later read returns
     * "WPA2_PSK".
     */
    public void set(WifiConfiguration mWifiConfig, String str) {
        int type = -1;
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(str)) {
                type = i;
                break;
            }
        }
        // a mode not in the list keeps the security the AP has
        if (type < 0) return;
        // Clearing first leaves exactly one mode, which lets getAllowedKeyManagement read back the
        // same name.
        mWifiConfig.allowedKeyManagement.clear();
        Log.d("allowedKeyManagement","set:"+type);
        mWifiConfig.allowedKeyManagement.set(type);
        // OPEN is added to allowedAuthAlgorithms without clearing the other bits there.
        mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);


    }

    /**
     * Order matters: each name's index is the bit written and read in allowedKeyManagement, so
     * reordering changes which mode each name selects.
     */
    public static final String[] strings = {"NONE", "WPA_PSK", "WPA_EAP", "IEEE8021X", "WPA2_PSK"};

    public WifiConfiguration getWifiConfiguration() {
        Application mApplication = null;
        try {
            // Obtain the current application without a context being passed in
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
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
        // value must be a String. A name outside strings leaves the mode unchanged, and the return
        // shows the existing mode.
        String str = (String) value;
        setAllowedKeyManagement(str);
        return getAllowedKeyManagement();
    }
}
