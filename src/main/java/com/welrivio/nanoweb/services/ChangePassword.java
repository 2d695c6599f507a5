/*
 * Takes both passwords from fields. It stores newPassword only when oldPassword equals the current
 * admin password and newPassword is present. The next login then checks against the new password,
 * and the open session is left as it is.
 */
package com.welrivio.nanoweb.services;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.data.Config;

/**
 * fid "changePassword": the old admin password must match before the new one replaces it.
 */
public class ChangePassword extends JsonApi {

    @Override
    public String call(JSONObject json) {
        JSONObject jFields = json.getJSONObject("fields");
        String newPassword = jFields.getString("newPassword");
        if (!AdminLogin.getPassword().equals(jFields.getString("oldPassword")) || newPassword == null) {
            return "{ \"reply\": \"password error\" }";
        }
        Config.inst().putString("adminPassword", newPassword);
        return "{ \"reply\": \"ok\" }";
    }
}
