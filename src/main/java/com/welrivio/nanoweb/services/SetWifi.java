/*
 * Applies SSID, broadcast, password and security settings from a JSON request to the hotspot
 * configuration, then turns the hotspot back on if asked. call() gets the Application via
 * ActivityThread, reads the AP configuration through getWifiConfiguration() and switches the AP
 * off. It then passes the same WifiConfiguration to the SsidBroadcast, SsidName, SsidPassword and
 * SsidSecureMode setters and saves it with setWifiApConfiguration. After pauses, it turns the AP
 * on when wifiApSwitch is "on", re-reads each requested field through SetFields.sets and
 * broadcasts the new SSID and password.
 */
package com.welrivio.nanoweb.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.field.wifi.SsidBroadcast;
import com.welrivio.nanoweb.services.field.wifi.SsidName;
import com.welrivio.nanoweb.services.field.wifi.SsidPassword;
import com.welrivio.nanoweb.services.field.wifi.SsidSecureMode;
import com.welrivio.nanoweb.services.field.wifi.WifiApSwitch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SetWifi extends JsonApi {

    /**
     * Calls WifiManager's getWifiApConfiguration by reflection and returns null when that call
     * fails. A missing Application ends with AssertionError.
     */
    public WifiConfiguration getWifiConfiguration() {
        Application mApplication = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            mApplication = (Application)currentApplication.invoke(null, (Object[])null);
        }
        catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mApplication == null) {
            throw new AssertionError();
        }

        WifiManager mWifiManager = (WifiManager)mApplication.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration mWifiConfig = null;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            mWifiConfig = (WifiConfiguration)method.invoke(mWifiManager);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return mWifiConfig;
    }

    public String call(JSONObject json) {
        JSONObject ret = new JSONObject();
        JSONObject jFields = json.getJSONObject("fields");

        Log.e("SetWifi","ssidName");
        Application mApplication = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            mApplication = (Application)currentApplication.invoke(null,(Object[]) null);
            }
        catch (IllegalAccessException |InvocationTargetException |NoSuchMethodException|ClassNotFoundException e) {
            e.printStackTrace();
            }

        if (mApplication == null) {
            throw new AssertionError();
        }

        WifiManager mWifiManager = (WifiManager)mApplication.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifi = getWifiConfiguration();

        // setWifiApEnabled is called twice with false, first with a null config and then with the
        // current one, so the AP is off before its configuration is edited.
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, null, false);
            method.invoke(mWifiManager, wifi, false);
            
        }
        catch (Exception e) { e.printStackTrace();}
        
        Log.e("SetWifi",jFields.getString("ssidName"));

        // All four setters edit the same wifi object in place, and nothing reaches the system
        // until setWifiApConfiguration below. Only SsidBroadcast also receives the Application.
        new SsidBroadcast().set(mApplication,wifi,jFields.getBoolean("ssidBroadcast"));
        new SsidName().set(wifi, jFields.getString("ssidName"));
        new SsidPassword().set(wifi, jFields.getString("ssidPassword"));
        new SsidSecureMode().set(wifi, jFields.getString("ssidSecureMode"));

        Log.e("SetWifi","set fields");

        // saved is true only when the reflective save did not throw, and it alone chooses "ok" or
        // "failure" in the reply.
        boolean saved = false;
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, wifi);
            saved = true;
        }
        catch (Exception e) { e.printStackTrace();}

        try {
            Thread.sleep(1000L);
        }
        catch(InterruptedException e) { e.printStackTrace();}

        // The AP is turned on only when the request says "on". Any other value, or a missing key,
        // leaves it off after the step above, whatever its state before the request.
        if ("on".equals(jFields.getString("wifiApSwitch"))) {
            new WifiApSwitch().set(mWifiManager, wifi, true);
        }

        try {
            // A 1 second pause separates the save from the AP switch, and a 3 second pause comes
            // before the fields are read back for the reply.
            Thread.sleep(3000L);
        }
        catch(InterruptedException ex) {
            ex.printStackTrace();
        }

        // Every requested field name is looked up in SetFields.sets; names without an entry are
        // returned as null.
        for (String fieldName : jFields.keySet()) {
            IQuery q = SetFields.sets.get(fieldName);
            if (q != null) {
                ret.put(fieldName, q.query(fieldName));
            } else {
                ret.put(fieldName, null);
            }
        }
        if(mApplication != null) {
            // The broadcast carries the requested ssidName and ssidPassword rather than the
            // re-read values, and it is sent whether or not the save succeeded.
            Intent intent = new Intent("com.elink.wifi.updateInfo");
            intent.putExtra("ssid", jFields.getString("ssidName"));
            intent.putExtra("password", jFields.getString("ssidPassword"));
            // the new password goes only to those allowed to read the AP configuration
            mApplication.sendBroadcast(intent, "android.permission.OVERRIDE_WIFI_CONFIG");
        }
        return "{ \"reply\": \"" + (saved ? "ok" : "failure") + "\", \"fields\": " + ret.toJSONString() + " }";
    }
}
