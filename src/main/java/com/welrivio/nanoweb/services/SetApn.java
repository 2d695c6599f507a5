/*
 * Collects the APN settings from fields. With id -1 it adds a new APN; otherwise it updates the
 * APN with that id. Either way it replies with queryApn for that id.
 */
package com.welrivio.nanoweb.services;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.module.apn.ApnManager;

/**
 * fid "setApn": adds an APN for the SIM (id -1) or changes the one with that id; the reply is
 * queryApn of that APN.
 */
public class SetApn extends JsonApi {

    @Override
    public String call(JSONObject json) {
        JSONObject f = json.getJSONObject("fields");
        ApnManager apn = ApnManager.inst();
        int id = QueryApn.apnId(json);
        // fields must be present: apnId tolerates its absence but f.getIntValue does not. A
        // missing authType reads as 0 rather than failing.
        int authType = f.getIntValue("authType");
        if (id == -1) {
            // addAPN returns the new APN's id, which replaces -1 so the reply describes the APN
            // just added. numeric, mcc and mnc come from ApnManager, not from the request.
            id = apn.addAPN(f.getString("configName"), apn.numeric(), apn.mcc(), apn.mnc(), f.getString("apn"),
                    f.getString("apnUser"), "", f.getString("apnPassword"), f.getString("apnProxy"),
                    f.getString("apnPort"), f.getString("pdpType"), authType, "default");
        } else {
            apn.updateAPN(id, f.getString("configName"), apn.numeric(), apn.mcc(), apn.mnc(), f.getString("apn"),
                    f.getString("apnUser"), "", f.getString("apnPassword"), f.getString("apnProxy"),
                    f.getString("apnPort"), f.getString("pdpType"), authType, "default");
        }
        return apn.queryApn(id);
    }
}
