/*
 * Lists the devices tethered to this hotspot and counts them, in both cases by calling the hidden
 * ConnectivityManager.getTetherConnectedSta through reflection. query turns each returned
 * WifiDevice into a JSON object holding its name, IP, type, address and state. getConnectors
 * returns only the list size, which WechatWifiInfoApi reports as its connectors count. Both
 * methods look up the Application on their own and keep no state.
 */
package com.welrivio.nanoweb.services.field.lan;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiDevice;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.services.IQuery;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DeviceList implements IQuery {

    @Override
    public Object query(String request) {

        Application mApplication = null;
        try {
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
        if (mApplication == null)  throw new AssertionError();

        ConnectivityManager mConnectivityManager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);

        List<WifiDevice> wifiList;
        // Entries are appended in list order. If reflection or a field read fails part way, the
        // devices added so far are still returned, so an empty array can mean either no devices or
        // a failure.
        JSONArray ret = new JSONArray();
        try {
            //反射调用系统方法
            Method method = mConnectivityManager.getClass().getMethod("getTetherConnectedSta");
            method.setAccessible(true);
            wifiList = (List<WifiDevice>) method.invoke(mConnectivityManager);
            for (int i = 0; i < wifiList.size(); i++) {
                WifiDevice wifidev = wifiList.get(i);
                // deviceState is stored as read, so disconnected devices are listed too, unlike
                // the connected-only counts in DeviceCounts. Every public field of each device is
                // also written to the debug log.
                ret.add(new JSONObject()
                        .fluentPut("deviceName", wifidev.deviceName)
                        .fluentPut("deviceIp", wifidev.deviceIp)
                        .fluentPut("deviceType", wifidev.deviceType)
                        .fluentPut("deviceAddress", wifidev.deviceAddress)
                        .fluentPut("deviceState",wifidev.deviceState)
                );

                //获取设备对象的类型
                Class clazz = wifidev.getClass();
                //打印类中所有公有字段
                for (Field fld:clazz.getFields()
                        ) { Log.d("DeviceList", fld.getName() + " : " + fld.get(wifidev)); }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Counts every returned entry whatever its state, so the result can be larger than ethCount
     * plus wifiCount from DeviceCounts. It returns 0 when the list is empty or the reflective call
     * fails.
     */
    public int getConnectors() {
        Application mApplication = null;
        try {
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
        if (mApplication == null)  throw new AssertionError();

        ConnectivityManager mConnectivityManager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);

        List<WifiDevice> wifiList;
        int connectors = 0;
        try {
            //反射调用系统方法
            Method method = mConnectivityManager.getClass().getMethod("getTetherConnectedSta");
            method.setAccessible(true);
            wifiList = (List<WifiDevice>) method.invoke(mConnectivityManager);
            connectors = wifiList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connectors;
    }
}
