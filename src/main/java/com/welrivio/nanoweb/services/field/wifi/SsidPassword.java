/*
 * Reads the access point passphrase from its configuration and, on every read, renders a Wi-Fi
 * join QR code to a PNG file as a side effect. getWifiConfiguration fetches the configuration
 * through the hidden getWifiApConfiguration method. getApSSIDAndPwd takes the SSID and
 * preSharedKey fields out of it by reflection, writes the QR image, and returns one of the two
 * strings. query and set both go through it with id 1. The two-argument set checks a passphrase
 * and assigns it into the given configuration object.
 */
package com.welrivio.nanoweb.services.field.wifi;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;
import com.welrivio.nanoweb.util.QRCodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsidPassword implements IQuery, ISet {

    @Override
    public Object query(String entityName) {
        return getApSSIDAndPwd(1);
    }

    /**
     * id 0 returns the SSID and any other value returns the passphrase. Fields that are missing,
     * unreadable or null become "Unknown", because a null value makes toString throw inside the
     * per-field catch.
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
        if (ssid == null) {
            ssid = "Unknown";
        }
        if (pwd == null) {
            pwd = "Unknown";
        }
        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The reflection failures above only print their trace, so a missing Application becomes
        // an AssertionError here, before any file is written.
        if (mApplication == null)
            throw new AssertionError();

        // Save a QR code that lets clients join the access point
        String path = Environment.getDownloadCacheDirectory().getAbsolutePath()+"/qrcode.png";
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // The payload uses the WIFI: join format. With SSID Lab and passphrase secret123 it
            // becomes WIFI:T:WPA;P:secret123;S:Lab;, drawn at 160 by 160 pixels in black on white
            // and written as PNG at quality 100. Fields that could not be read are embedded as
            // Unknown.
            QRCodeUtil.createQRCodeBitmap("WIFI:T:WPA;P:"+pwd+";S:"+ssid+";", 160, 160,
                    "UTF-8","H", "1", Color.BLACK, Color.WHITE).compress(Bitmap.CompressFormat.PNG,100,out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The QR file is already written by this point, so both ids produce it.
        if (id == 0) {
            return ssid;
        }
        return pwd;
    }


    /**
     * Returns null when the hidden getter is missing or throws, because all exceptions are printed
     * and swallowed.
     */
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

    public void set(WifiConfiguration mWifiConfig, String pwd) {
        // Accepts 8 to 63 printable ASCII characters from '!' to '~', so spaces and non-ASCII
        // characters are rejected. "secret123" passes, while "pass 1234" and "short" return with
        // no change.
        String pattern = "^[!-~]{8,63}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(pwd);
        if (!m.matches()) {
            return;
        }
        Field[] fields = mWifiConfig.getClass().getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                try {
                    if (field.getName().equals("preSharedKey")) {
                        field.set(mWifiConfig, pwd);
                        Log.e("SsidName", "AP pwd set");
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
        return getApSSIDAndPwd(1);
    }
}
