/*
 * Reads and writes an integer network mode kept in the global setting ELINK_NETWORK_TYPE. Both
 * paths find the running Application by reflection on ActivityThread.currentApplication and throw
 * AssertionError if it cannot be obtained. query derives a fallback from the SIM's IMSI prefix (11
 * for the listed prefixes, otherwise 12) and returns the stored setting when present, else that
 * fallback. set stores the value through call and then returns whatever query reads back, so the
 * caller sees the effective mode rather than the requested one.
 */
package com.welrivio.nanoweb.services.field.usb;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

import java.lang.reflect.InvocationTargetException;

public class NetWorkMode implements IQuery, ISet {

    public NetWorkMode() {
    }

    @Override
    public Object query(String key) {
        Log.d("NetWorkMode","----query---");

        // Reflection failures are only printed, leaving mApplication null so the check below
        // throws.
        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null,(Object[])null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mApplication == null) {
            throw new AssertionError();
        }

        // Both start at 12 so any failure in the IMSI step or the settings read still yields a
        // defined mode.
        int netWorkMode = 12;
        int workMode = 12;
        try {
            TelephonyManager tm = (TelephonyManager) mApplication.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);

            // 获取SIM卡的IMSI码
            String imsi = tm.getSubscriberId();
            if (imsi == null) {
                imsi = "";
            }
            // A null IMSI becomes "", so substring throws; the catch below then leaves workMode at
            // 12. Any IMSI shorter than five characters does the same.
            String imsi_5 = imsi.substring(0, 5);
            if (imsi_5.equals("46000") || imsi_5.equals("46002")
                    || imsi_5.equals("46004") || imsi_5.equals("46007")
                    || imsi_5.equals("46008") || imsi_5.equals("46013")) {
                workMode = 11;
            }

            if (imsi_5.equals("46003") || imsi_5.equals("46011")
                    || imsi_5.equals("46012")) {
                workMode = 11;
            }

            // Only the first four characters are compared, so every IMSI starting 4602 or 4605
            // maps to 11 regardless of its fifth digit.
            if (imsi.substring(0, 4).equals("4602")
                    || imsi.substring(0, 4).equals("4605")) {
                workMode = 11;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("NetWorkMode","----imsitest---" + e.getMessage());
        }

        try {
            // A stored ELINK_NETWORK_TYPE always wins, and the IMSI-derived workMode is only the
            // default when the key is absent. If this call throws, the result is 12 regardless of
            // the IMSI.
            netWorkMode = Settings.Global.getInt(mApplication.getContentResolver(),
                    "ELINK_NETWORK_TYPE", workMode);
        } catch (Exception e) {
            Log.d("NetWorkMode","----test---" + e.getMessage());

        }
        return netWorkMode;
    }

    @Override
    public Object set(String key, Object value) {

        // The key is ignored; a value that is not an Integer throws ClassCastException and a null
        // value throws NullPointerException on unboxing, before anything is written.
        call((Integer) value);
        // Reading back through query means a failed putInt shows up as the previous or
        // IMSI-derived mode.
        return query("");
    }

    public void call(int value) {
            Application mApplication = null;
            try {
                mApplication = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null,(Object[])null);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (mApplication == null) {
                throw new AssertionError();
            }
        try {
            // A write failure is only logged, so call returns normally and the caller learns of it
            // only through the subsequent query.
            Settings.Global.putInt(mApplication.getContentResolver(), "ELINK_NETWORK_TYPE",value);
        } catch (Exception e) {
            Log.d("NetWorkMode","----test==---" + e.getMessage());
        }
    }
}
