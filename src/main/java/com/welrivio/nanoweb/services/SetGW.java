/*
 * Applies gateway and DHCP settings from a JSON request to the hotspot configuration, then
 * restarts the device. call() gets the Application through ActivityThread and turns Ethernet
 * tethering off. It reads the AP configuration with getWifiConfiguration(), switches the AP off,
 * writes six fields through the private setters and saves the result with setWifiApConfiguration.
 * It then turns the AP back on if it was on before, turns Ethernet tethering back on after a pause
 * and calls RebootSystem. The reply echoes each requested field as re-read through SetFields.sets,
 * with "ok" only when the save did not throw.
 */
package com.welrivio.nanoweb.services;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.field.wifi.WifiApSwitch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SetGW extends JsonApi {
    /**
     * Fetches the current hotspot configuration by calling WifiManager's getWifiApConfiguration
     * through reflection. If that call fails, the error is printed and null is returned; if no
     * Application is found, it ends with AssertionError.
     */
    public WifiConfiguration getWifiConfiguration() {
        Application mApplication = null;
        try {
            // ActivityThread.currentApplication is reached by reflection, so the process
            // Application is found without any Context being passed in.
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

    /**
     * Expects json to hold a "fields" object with ipAddress, subnetMask, dhcpFrom, dhcpTo,
     * dhcpLeases and dhcpSwitch strings. A missing key reads as null, and the setters store that
     * null as it is, except dhcpSwitch, which becomes "static".
     */
    public String call(JSONObject json) {
        JSONObject ret = new JSONObject();
        JSONObject jFields = json.getJSONObject("fields");

        Application mApplication = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            mApplication = (Application)currentApplication.invoke(null, (Object[])null);

        }
        catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        ConnectivityManager mCM = (ConnectivityManager)mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Ethernet tethering is switched off before the AP is touched and switched back on only
        // near the end, after the new configuration is saved and the AP is restored.
        try {
            Log.d ("NetState","setEthTethering false");
            Method mSetEthTethering = mCM.getClass().getMethod("setEthTethering", boolean.class);
            mSetEthTethering.setAccessible(true);
            mSetEthTethering.invoke(mCM,false);
        }
        catch(Exception e) { e.printStackTrace();}


        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            mApplication = (Application)currentApplication.invoke(null,(Object[]) null);
            }
        catch (IllegalAccessException |InvocationTargetException |NoSuchMethodException|ClassNotFoundException e) {
            e.printStackTrace();
            }

        if (mApplication == null)
            throw new AssertionError();

        WifiManager mWifiManager = (WifiManager)mApplication.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifi = getWifiConfiguration();
        // The AP state is read before the AP is disabled below, so the AP is turned back on only
        // if it was enabled when the request arrived.
        boolean apEnabled = (new WifiApSwitch().getWifiAPState() == WifiManager.WIFI_AP_STATE_ENABLED);

        // The AP is switched off first, and the same wifi object is then edited in place and
        // saved.
        new WifiApSwitch().set(mWifiManager, wifi, false);

        // Each setter writes one String field of the WifiConfiguration by name. If the class lacks
        // that field, the error is printed and the remaining setters still run.
        setIpAddress(wifi, jFields.getString("ipAddress"));
        setSubnetMask(wifi, jFields.getString("subnetMask"));
        setDhcpFrom(wifi, jFields.getString("dhcpFrom"));
        setDhcpTo(wifi, jFields.getString("dhcpTo"));
        setDhcpLeases(wifi, jFields.getString("dhcpLeases"));
        setDhcpSwitch(wifi, jFields.getString("dhcpSwitch"));

        // saved stays false if the reflective setWifiApConfiguration call throws for any reason,
        // and this flag alone decides between "ok" and "failure" in the reply.
        boolean saved = false;
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, wifi);
            saved = true;
        }
        catch (Exception e) { e.printStackTrace();}

        if (apEnabled) {
            new WifiApSwitch().set(mWifiManager, wifi, true);
        }


        try {
            // There is a 5 second wait between restoring the AP and re-enabling Ethernet
            // tethering, and a further 1 second before RebootSystem is called.
            Thread.sleep(5000L);

            Log.d ("NetState","setEthTethering true");
            Method mSetEthTethering = mCM.getClass().getMethod("setEthTethering", boolean.class);
            mSetEthTethering.setAccessible(true);
            mSetEthTethering.invoke(mCM,true);
        }
        catch(Exception e) { e.printStackTrace();}

        try {
            Thread.sleep(1000L);
            // RebootSystem is called with null json, and the reply below is built only if that
            // call returns.
            new RebootSystem().call(null);
        }
        catch(InterruptedException ex) {
            ex.printStackTrace();
        }

        // Each field named in the request is read back through its SetFields.sets entry, so the
        // reply reports the queried values rather than the requested ones. Names without an entry
        // map to null.
        for (String fieldName : jFields.keySet()) {
            IQuery q = SetFields.sets.get(fieldName);
            if (q != null) {
                ret.put(fieldName, q.query(fieldName));
            } else {
                ret.put(fieldName, null);
            }
        }
        return "{ \"reply\": \"" + (saved ? "ok" : "failure") + "\", \"fields\": " + ret.toJSONString() + " }";
    }

    /**
     * A dhcpSwitch of "on" stores "dhcp" in cpe_gw_dhcp_type; any other value, including null,
     * stores "static".
     */
    private void setDhcpSwitch(WifiConfiguration config, String value) {
        try {
            Field f = config.getClass().getField("cpe_gw_dhcp_type");
            f.setAccessible(true);
            f.set(config, "on".equals(value) ? "dhcp" : "static");
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setDhcpLeases(WifiConfiguration config, String value) {
        try {
            Field f = config.getClass().getField("cpe_gw_dhcp_leasetime");
            f.setAccessible(true);
            f.set(config, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setDhcpTo(WifiConfiguration config, String value) {
        try {
            Field f = config.getClass().getField("cpe_gw_dhcp_end");
            f.setAccessible(true);
            f.set(config, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setDhcpFrom(WifiConfiguration config, String value) {
        try {
            Field f = config.getClass().getField("cpe_gw_dhcp_start");
            f.setAccessible(true);
            f.set(config, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setSubnetMask(WifiConfiguration config, String value) {
        try {
            Field f = config.getClass().getField("cpe_gw_netmask");
            f.setAccessible(true);
            f.set(config, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other setters, this writes a public field found by getField, so setAccessible only
     * matters if the lookup succeeds.
     */
    private void setIpAddress(WifiConfiguration config, String value) {
        try {
            Field f = config.getClass().getField("cpe_gw_ip");
            f.setAccessible(true);
            f.set(config, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
