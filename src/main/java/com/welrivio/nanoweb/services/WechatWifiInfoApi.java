/*
 * Reports and changes the device's Wi-Fi hotspot settings through hidden WifiManager methods that
 * are reached by reflection. getWifiInfo gathers the hotspot name and key, IMEI, ICCID, mobile
 * signal in dBm and the number of tethered clients into one JSON reply. modifyWifi reads the
 * current hotspot configuration with getWifiConfiguration and overlays the requested name and
 * password. It then passes the result to updateWifiConfig, which stops the hotspot, stores the
 * configuration and restarts it, after which a broadcast announces the new values. Each method
 * finds the Application itself through ActivityThread.currentApplication, so no state is kept
 * between calls.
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
import com.welrivio.nanoweb.services.field.lan.DeviceList;
import com.welrivio.nanoweb.services.field.mobile.IccId;
import com.welrivio.nanoweb.services.field.mobile.Imei;
import com.welrivio.nanoweb.services.field.mobile.SignalStrength;
import com.welrivio.nanoweb.services.field.wifi.SsidPassword;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WechatWifiInfoApi extends JsonApi {

    public WechatWifiInfoApi(){ super();}

    @Override
    public String call(JSONObject postData) {

        return null;
    }
    /**
     {
     "iccid": "12345679123",
     "imei":" 123456789",
     "signal":" 50",
     "name":" ww",
     "password":" 123456",
     "connectors":" 2",
     }
     */

    public String getWifiInfo() {
        SsidPassword ssidPass = new SsidPassword();
        String ssid = ssidPass.getApSSIDAndPwd(0);
        String password = ssidPass.getApSSIDAndPwd(1);
        String IMEI = Imei.getIMEI();

        String iccid = IccId.getIccId();
        int signal = SignalStrength.getMobileDbm();
        int connectors = new DeviceList().getConnectors();

        // Numbers are turned into strings before they go in, so every value in the reply is text;
        // a signal of -85 becomes "-85", as the sample above shows.
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("iccid", iccid);
        dataMap.put("imei", IMEI);
        dataMap.put("signal", String.valueOf(signal));
        dataMap.put("name", ssid);
        dataMap.put("password", password);
        dataMap.put("connectors", String.valueOf(connectors));

        JSONObject data = new JSONObject(dataMap);

        HashMap<String, Object> respMap = new HashMap<>();
        // The inner object is serialized before it is nested, so "data" is a JSON string inside
        // the outer object and a client must parse it a second time. error_code is always "0"
        // here, because an exception from any getter leaves the method before this point.
        respMap.put("error_code","0");
        respMap.put("data", data.toJSONString());
        JSONObject resp = new JSONObject(respMap);
        return resp.toJSONString();
    }

    /**
     * Returns the stored hotspot configuration from the hidden getWifiApConfiguration method, or
     * null when the reflective call fails. A missing Application throws AssertionError instead of
     * returning.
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
     * Only the first value of the "name" and "password" lists is used. A missing list, an empty
     * list or an empty string each mean "keep the current value".
     */
    public void modifyWifi(Map<String, List<String>> paras) {
        List<String> ssidArr = paras.get("name");
        List<String> passArr = paras.get("password");
        String ssid = null;
        String password = null;
        if(ssidArr != null && ssidArr.size()>0) ssid = ssidArr.get(0);
        if(passArr != null && passArr.size()>0) password = passArr.get(0);
        Log.d("modifyWifi??", "name===" + ssid);
        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        WifiConfiguration wifiConfig = getWifiConfiguration();
        // Without a readable configuration the method returns with no change and no broadcast.
        if (wifiConfig == null) return;

        // The broadcast values are worked out before the configuration is edited. With name
        // ["home"] and no password, ssidLast is "home" and passLast is the existing preSharedKey.
        String ssidLast = (ssid!=null && ssid.length()>0 ?ssid :wifiConfig.SSID);
        String passLast = (password!=null && password.length()>0 ?password :wifiConfig.preSharedKey);

        if(ssid!=null && ssid.length()>0) wifiConfig.SSID=ssid;
        if(password!=null && password.length()>0) wifiConfig.preSharedKey =password;

        // Every save also makes the network visible, even when only the password was given.
        wifiConfig.hiddenSSID=false;

        boolean applied = updateWifiConfig(mApplication,wifiConfig);

        // The broadcast goes out only when storing the configuration succeeded, and only receivers
        // that hold the OVERRIDE_WIFI_CONFIG permission get it.
        if(applied && mApplication!=null){
            Intent intent = new Intent("com.elink.wifi.updateInfo");
            intent.putExtra("ssid", ssidLast);
            intent.putExtra("password", passLast);
            mApplication.sendBroadcast(intent, "android.permission.OVERRIDE_WIFI_CONFIG");
        }

    }

    /**
     * Turns off station Wi-Fi and the hotspot, waits one second, stores the new configuration and
     * then restarts the hotspot. The restart passes null rather than initWifiConfig, so it depends
     * on the configuration just stored. The result is true only when setWifiApConfiguration ran
     * without throwing, and the restart is attempted either way.
     */
    private boolean updateWifiConfig(Application mApplication,WifiConfiguration initWifiConfig) {
        if (mApplication == null)  throw new AssertionError();
        WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);

        // Station Wi-Fi is turned off before the hotspot is touched; enableWifiAp keeps the same
        // order.
        mWifiManager.setWifiEnabled(false);

        try {
            //把之前的关了先
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The one-second pause comes between stopping the hotspot and writing the new
        // configuration. An interrupt only ends the wait early.
        try {Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }

        boolean applied = false;
        try {
            //设置修改的参数属性
            Method method = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, initWifiConfig);
            applied = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //修改完属性后，再把属性属性好的wifi打开。
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applied;
    }

    /**
     * Switches the hotspot on or off as requested. Station Wi-Fi is turned off in both cases, and
     * the call blocks for one more second after the request.
     */
    public void enableWifiAp(boolean enable) {
        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mApplication == null)  throw new AssertionError();
        WifiManager mWifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);

        mWifiManager.setWifiEnabled(false);

        try {
            //按参数打开或关闭热点
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            method.invoke(mWifiManager, null, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
    }

}
