/*
 * Reads and writes the end address of the hotspot's DHCP range, held in the cpe_gw_dhcp_end field
 * of the hotspot WifiConfiguration, in the same way DhcpFrom handles the start address. The
 * configuration is loaded and saved through the hidden getWifiApConfiguration and
 * setWifiApConfiguration methods via reflection, and the field itself is found by name.
 */
package com.welrivio.nanoweb.services.field.lan;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DhcpTo implements IQuery, ISet {
    /**
     * Returns the stored value unchanged, or an empty string when the configuration or the field
     * can't be read.
     */
    @Override
    public Object query(String request) {
        WifiConfiguration config = getWifiConfiguration();
        try {
            Field field = config.getClass().getField("cpe_gw_dhcp_end");
            field.setAccessible(true);
            return field.get(config);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null when the hidden getter can't be reached, which sends query and set to their
     * fallbacks.
     */
    public WifiConfiguration getWifiConfiguration() {
        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mApplication == null)  throw new AssertionError();
        WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);

        WifiConfiguration mWifiConfig = null;
        try {
            Method method = mWifiManager.getClass()
                    .getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            mWifiConfig = (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mWifiConfig;
    }

    /**
     * The key is ignored, and the value is written without conversion, so a value of the wrong
     * type makes the write throw and the old end address is returned. After a save, the field is
     * read back into the debug log and the caller's value is returned. A failed save returns the
     * previous value, or an empty string if reading the previous value failed first.
     */
    @Override
    public Object set(String key, Object value) {
        String old = "";

        Object ret = old;
        WifiConfiguration config = getWifiConfiguration();
        try {
            Field field = config.getClass().getField("cpe_gw_dhcp_end");
            field.setAccessible(true);
            old = field.get(config).toString();
            field.set(config,value);

            Application mApplication = null;
            try {
                mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (mApplication == null)  throw new AssertionError();
            WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);

            try {
                Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
                method.setAccessible(true);
                method.invoke(mWifiManager, config);
                Log.d("DhcpTo",field.get(config).toString());
                ret = value;
            } catch (Exception e) {
                ret = old;
                e.printStackTrace();
            }

        } catch (Exception e) {
            ret = old;
            e.printStackTrace();
        }
        return ret;
    }
}
