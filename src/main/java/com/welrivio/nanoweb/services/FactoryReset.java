/*
 * Broadcasts the system factory-reset intent, limited to the "android" package, flagged foreground
 * for prompt delivery and carrying a reason extra. The "ok" reply is returned as soon as the
 * broadcast is sent, before any wipe happens.
 */
package com.welrivio.nanoweb.services;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.util.ServerFileUtils;

/**
 * fid "factoryReset": asks the system to wipe the user data and reboot, as a system app does.
 */
public class FactoryReset extends JsonApi {

    @Override
    public String call(JSONObject json) {
        Intent intent = new Intent(Intent.ACTION_FACTORY_RESET);
        intent.setPackage("android");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra(Intent.EXTRA_REASON, "NanoWeb factory reset");
        ServerFileUtils.getApplication().sendBroadcast(intent);
        return "{ \"reply\": \"ok\" }";
    }
}
