/*
 * Installs an uploaded web.apk from the configured upload directory and then reboots. call() finds
 * the Application via ActivityThread and sends a com.elink.silenceinstall.androidApk broadcast
 * carrying the apk path and an openWhenInstalled flag. It then waits 10 seconds and calls
 * RebootSystem, returning an empty string if that call comes back. The static block deletes any
 * web.apk already in that directory when the class is first loaded.
 */
package com.welrivio.nanoweb.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.util.Config;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * use silenceinstall.androidApk to install the uploaded web.apk
 * */

public class UpgradeWebServer extends JsonApi {
    /**
     * Points at the same file that the static block deletes and that call() passes to the
     * installer broadcast.
     */
    private Uri apkUri = Uri.parse( "file://" + Config.getInstance().getUPLOAD() + File.separator + "web.apk");
    static {

       File f = new File(Config.getInstance().getUPLOAD() + File.separator + "web.apk");
       if(f.exists()){
           f.delete();
       }
    }

    /**
     * The install is left to whichever receiver handles this broadcast. sendBroadcast returns at
     * once, and call() never checks the result.
     */
    private void silenceinstallapk(Context context, String pathname) {
        Intent silenceinstall = new Intent("com.elink.silenceinstall.androidApk");
        silenceinstall.putExtra("mappPath", pathname);
        silenceinstall.putExtra("openWhenInstalled",true);
        context.sendBroadcast(silenceinstall);
    }

    /**
     * Opens apkUri with an ACTION_VIEW intent started from the Application context. Android
     * requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity context.
     */
    private void installapk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Log.d("UpgradeWebServer", "Environment.getExternalStorageDirectory() is " + Environment.getExternalStorageDirectory().getPath());
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application mApplication = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            mApplication = (Application)currentApplication.invoke(null,(Object[]) null);
        }
        catch (IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (mApplication == null)
            throw new AssertionError();
        else mApplication.startActivity(intent);
    }

    public String call(JSONObject json) {
        Application mApplication = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            mApplication = (Application)currentApplication.invoke(null, (Object[])null);

        }
        catch (IllegalAccessException |InvocationTargetException |ClassNotFoundException |NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (mApplication == null)
            throw new AssertionError();
        Context ctx = mApplication.getApplicationContext();
        silenceinstallapk(ctx, Config.getInstance().getUPLOAD() + File.separator + "web.apk");
        try {
            // The fixed 10 second pause is the only thing separating the install broadcast from
            // the reboot.
            Thread.sleep(10000L);
        }
        catch (InterruptedException e) { e.printStackTrace(); }

        new RebootSystem().call(null);

        return "";
    }
}
