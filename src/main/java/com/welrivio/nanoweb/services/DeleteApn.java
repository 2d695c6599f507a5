/*
 * Passes the id from QueryApn.apnId (-1 when fields.id is absent) to deleteAPN unchecked. The
 * reply is the current APN and list, as queryApn gives them.
 */
package com.welrivio.nanoweb.services;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.module.apn.ApnManager;

/**
 * fid "deleteApn": removes the APN fields.id; the reply is queryApn(-1).
 */
public class DeleteApn extends JsonApi {

    @Override
    public String call(JSONObject json) {
        ApnManager.inst().deleteAPN(QueryApn.apnId(json));
        return ApnManager.inst().queryApn(-1);
    }
}
