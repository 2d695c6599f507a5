/*
 * Derives the settable subset of QueryFields.fields when the class loads, reusing the same field
 * instances and names. Reading QueryFields.fields first runs QueryFields' static initializer, so
 * the source map is complete before it is filtered. call invokes set for each requested name and
 * returns what each field reports afterwards.
 */
package com.welrivio.nanoweb.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.welrivio.nanoweb.JsonApi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * fid "setFields": each settable name in fields is set, and the reply holds what the field then
 * answers; other names give null.
 */
public class SetFields extends JsonApi {
    /** The settable fields. simCardCurrent is left out: a SIM switch goes through switchSimCard. */
    public static final Map<String, ISet> sets = new LinkedHashMap<>();

    static {
        for (Map.Entry<String, IQuery> field : QueryFields.fields.entrySet()) {
            if (field.getValue() instanceof ISet && !field.getKey().equals("simCardCurrent")) {
                sets.put(field.getKey(), (ISet) field.getValue());
            }
        }
    }

    @Override
    public String call(JSONObject json) {
        JSONObject jFields = json.getJSONObject("fields");
        JSONObject ret = new JSONObject();
        // Values reach set as fastjson parsed them, for example Integer or String. An unknown or
        // read-only name, simCardCurrent included, gets null without touching the device, and
        // WriteMapNullValue keeps that null in the reply.
        for (String fieldName : jFields.keySet()) {
            ISet s = sets.get(fieldName);
            ret.put(fieldName, s == null ? null : s.set(fieldName, jFields.get(fieldName)));
        }
        return "{ \"reply\": \"ok\", \"fields\": " + JSON.toJSONString(ret, SerializerFeature.WriteMapNullValue) + " }";
    }
}
