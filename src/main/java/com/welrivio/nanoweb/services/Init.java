/*
 * Replies with the current language so the page can be shown before any session exists. json is
 * never read.
 */
package com.welrivio.nanoweb.services;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.field.locale.Language;

/**
 * fid "init", answered before login: what the login page shows.
 */
public class Init extends JsonApi {

    @Override
    public String call(JSONObject json) {
        JSONObject ret = new JSONObject();
        ret.put("language", new Language().query("language"));
        return "{ \"reply\": \"ok\", \"fields\": " + ret.toJSONString() + " }";
    }
}
