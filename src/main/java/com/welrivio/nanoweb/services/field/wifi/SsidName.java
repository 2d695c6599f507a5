/*
 * Reads the access point SSID from the configuration returned by the hidden getWifiApConfiguration
 * method, and finds the SSID and preSharedKey fields by name through reflection.
 * getWifiConfiguration supplies the configuration, getApSSIDAndPwd takes both strings out of it,
 * and query returns the SSID. The two-argument set checks a candidate SSID and assigns it into the
 * given configuration object in memory.
 */
package com.welrivio.nanoweb.services.field.wifi;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsidName implements IQuery, ISet {



    @Override
    public Object query(String entityName) {
        return getApSSIDAndPwd(0);
    }


    /**
     * id selects the result: 0 returns the SSID and any other value returns the preSharedKey. A
     * field holding null makes toString throw, the per-field catch absorbs it, and the variable
     * stays null.
     */
    public String getApSSIDAndPwd(int id) {
        WifiConfiguration mWifiConfig = getWifiConfiguration();
        String ssid = null;
        String pwd = null;
        if (mWifiConfig != null) {
            Field[] fields = mWifiConfig.getClass().getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    try {
                        if (field.getName().equals("SSID")) {
                            ssid = field.get(mWifiConfig).toString();
                            Log.e("SsidName", "AP SSI = " + ssid);
                        }
                        //字段名
                        if (field.getName().equals("preSharedKey")) {
                            pwd = field.get(mWifiConfig).toString();
                            Log.e("SsidName", "AP pwd read");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("SsidName", "getApSSIDAndPwd()-->error:" + e);
                    }
                }
            }
        }
        // This also covers a null configuration, so callers never receive null, only "Unknown".
        if (ssid == null) {
            ssid = "Unknown";
        }
        if (pwd == null) {
            pwd = "Unknown";
        }
        if (id == 0) {
            return ssid;
        }
        return pwd;
    }


    public WifiConfiguration getWifiConfiguration() {
        Application mApplication = null;
        try {
            // Obtain the current application without a context being passed in
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The reflection failures above only print their trace, so a missing Application shows up
        // here as an AssertionError.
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

    public void set(WifiConfiguration mWifiConfig, String ssid) {
        // Accepts 5 to 32 characters, each either printable ASCII from '!' to '~' (no space) or a
        // CJK ideograph in U+4E00–U+9FA5. For example "Office_AP" passes, while "lab" (too short)
        // and "my ap" (contains a space) are logged and rejected.
        String pattern = "^[!-~\u4E00-\u9FA5]{5,32}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(ssid);
        if (!m.matches()) {
            Log.e("SsidName", ssid);
            return;
        }
        // Only the field named SSID is assigned. mWifiConfig must be non-null or getClass throws.
        Field[] fields = mWifiConfig.getClass().getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                try {
                    if (field.getName().equals("SSID")) {
                        field.set(mWifiConfig, ssid);
                        Log.e("SsidName", "AP SSI = " + ssid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SsidName", "getApSSIDAndPwd()-->error:" + e);
                }
            }
        }
    }

    @Override
    public Object set(String entityName, Object value) {
        return getApSSIDAndPwd(0);
    }

}
