/*
 * Reads and writes the cpe_gw_netmask field of the Wi-Fi hotspot configuration by reflection.
 * getWifiConfiguration gets the Application from ActivityThread.currentApplication and its
 * WifiManager, then calls getWifiApConfiguration by name. query returns the field. set overwrites
 * the field on that same object and submits it through setWifiApConfiguration, so the stored value
 * changes only when that submission succeeds.
 */
package com.welrivio.nanoweb.services.field.lan;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SubnetMask implements IQuery, ISet {

	@Override
	public Object query(String field) {
		WifiConfiguration config = getWifiConfiguration();
		try  {
			Field f = config.getClass().getField("cpe_gw_netmask");
			f.setAccessible(true);
		    return f.get(config);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the configuration is null or lacks a public cpe_gw_netmask field, so
		// callers get "" rather than an exception.
		return "";
	}

    public WifiConfiguration getWifiConfiguration() {
        WifiConfiguration mWifiConfig = null;
        Application mApplication = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method getApplicationMethod = activityThreadClass.getMethod("currentApplication");
            mApplication = (Application) getApplicationMethod.invoke(null);
        } catch (IllegalAccessException | NoSuchMethodException | ClassNotFoundException | InvocationTargetException e) {
            e.printStackTrace();
        }

        // Any caught lookup failure ends here. AssertionError is not an Exception, so it passes
        // the catches in query and set and reaches their caller.
        if (mApplication == null) {
            throw new AssertionError();
        }
        WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            mWifiConfig = (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when getWifiApConfiguration cannot be found or its call throws.
        return mWifiConfig;
    }

	@Override
	public Object set(String field, Object value) {
		String old = "";
		WifiConfiguration config = getWifiConfiguration();
		try  {
			Field f = config.getClass().getField("cpe_gw_netmask");
			f.setAccessible(true);
			// A null field makes toString throw, which skips the write and leaves old as "".
			old = f.get(config).toString();
			f.set(config,value);

            Application mApplication = null;
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method getApplicationMethod = activityThreadClass.getMethod("currentApplication");
                mApplication = (Application) getApplicationMethod.invoke(null);
            } catch (IllegalAccessException | NoSuchMethodException | ClassNotFoundException |
                     InvocationTargetException e) {
                e.printStackTrace();
            }
            if (mApplication == null) {
                throw new AssertionError();
            }
            WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);

            try {
                Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
                method.setAccessible(true);
                method.invoke(mWifiManager, config);
		        // This is the only path that reports the new value. Any later failure returns old.
		        return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
		// This is "" when the field could not be read. Otherwise it is the earlier value, returned
		// when the change could not be applied through setWifiApConfiguration.
		return old;
	}

}
