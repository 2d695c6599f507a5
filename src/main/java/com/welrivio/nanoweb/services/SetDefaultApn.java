/*
 * Passes the id from QueryApn.apnId to setDefaultApn unchecked. Replying with queryApn(-1) shows
 * the client which APN is now current; ApnTest reads that through selectId.
 */
package com.welrivio.nanoweb.services;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.module.apn.ApnManager;

/**
 * fid "setDefaultApn": makes the APN fields.id the preferred one; the reply is queryApn(-1).
 */
public class SetDefaultApn extends JsonApi {

    @Override
    public String call(JSONObject json) {
        ApnManager.inst().setDefaultApn(QueryApn.apnId(json));
        return ApnManager.inst().queryApn(-1);
    }
}
