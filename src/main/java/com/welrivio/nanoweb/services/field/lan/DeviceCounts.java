/*
 * Counts the tethered clients that are currently connected, split into wired and wireless, by
 * calling the hidden ConnectivityManager.getTetherConnectedSta through reflection. The request
 * string is ignored, and the result is a JSON object holding ethCount and wifiCount.
 */
package com.welrivio.nanoweb.services.field.lan;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiDevice;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.services.IQuery;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DeviceCounts implements IQuery {

    @Override
    public Object query(String request) {

        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (mApplication == null)  throw new AssertionError();

        ConnectivityManager mConnectivityManager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);

        List<WifiDevice> wifiList;
        int ethCount=0,wifiCount=0;
        JSONObject ret = new JSONObject();
        try {
            //反射调用系统方法
            Method method = mConnectivityManager.getClass().getMethod("getTetherConnectedSta");
            method.setAccessible(true);
            wifiList = (List<WifiDevice>) method.invoke(mConnectivityManager);
            // Only entries whose state is CONNECTED are counted, and any type other than "ETH" or
            // "WIFI" is skipped. For two connected WIFI devices and one disconnected ETH device,
            // the result is ethCount 0 and wifiCount 2.
            for (int i = 0; i < wifiList.size(); i++) {
                WifiDevice wifidev = wifiList.get(i);
                if(wifidev.deviceState == WifiDevice.CONNECTED){
                    if("ETH".equals(wifidev.deviceType)) ethCount++;
                    else if ("WIFI".equals(wifidev.deviceType))wifiCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Counts gathered before a failure are kept, so a reflection error gives zeros rather than
        // an exception.
        ret.fluentPut("ethCount", ethCount).fluentPut("wifiCount", wifiCount);
        return ret;
    }
}
