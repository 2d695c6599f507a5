/*
 * Asks PowerManager to reboot with no reason string. json is never read, which is why callers may
 * pass null. PowerManager.reboot does not return once the reboot goes ahead, so the "ok" reply is
 * reached only if the call returns.
 */
package com.welrivio.nanoweb.services;

import android.content.Context;
import android.os.PowerManager;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.util.ServerFileUtils;

/**
 * fid "rebootSystem"; also called with null by the APIs and the watchdog that end in a reboot.
 */
public class RebootSystem extends JsonApi {

    @Override
    public String call(JSONObject json) {
        PowerManager pm = (PowerManager) ServerFileUtils.getApplication().getSystemService(Context.POWER_SERVICE);
        pm.reboot(null);
        return "{ \"reply\": \"ok\" }";
    }
}
