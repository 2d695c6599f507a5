/*
 * apnId turns a request into an APN id, giving -1 when fields or fields.id is missing. DeleteApn,
 * SetApn and SetDefaultApn share it too. call passes the id to ApnManager.queryApn and returns
 * that JSON text as the reply.
 */
package com.welrivio.nanoweb.services;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.module.apn.ApnManager;

/**
 * fid "queryApn": the APN fields.id (-1 or absent: the current one) with the SIM's APN list.
 */
public class QueryApn extends JsonApi {

    static int apnId(JSONObject json) {
        JSONObject jFields = json.getJSONObject("fields");
        Integer id = jFields == null ? null : jFields.getInteger("id");
        return id == null ? -1 : id;
    }

    @Override
    public String call(JSONObject json) {
        return ApnManager.inst().queryApn(apnId(json));
    }
}
