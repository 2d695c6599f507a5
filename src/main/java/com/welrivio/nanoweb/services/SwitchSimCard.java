/*
 * Switches the active SIM slot, with a password check in some cases. call() takes the expected
 * password from the Settings.Global value switchSimPwd, or from the persist.ufi.ft.simswitchpword
 * property when that value is empty. If neither is usable, it derives the password from the IMEI.
 * The chosen slot goes to SimCardCurrent.set. ctx must be assigned before call() runs, because it
 * is needed to reach the content resolver.
 */
package com.welrivio.nanoweb.services;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.field.mobile.Imei;
import com.welrivio.nanoweb.services.field.mobile.SimCardCurrent;

public class SwitchSimCard extends JsonApi {
    /**
     * Assigned from outside this class; call() dereferences it with no null check.
     */
    public static Context ctx;

    @Override
    public String call(JSONObject json) {
        JSONObject jFields = json.getJSONObject("fields");
        String password = jFields.getString("password");
        String simswitchpd;
        // A non-empty switchSimPwd setting takes precedence over the system property.
        String changedPwd = Settings.Global.getString(ctx.getContentResolver(), "switchSimPwd");
        if (changedPwd!=null && changedPwd.length()>0)
            simswitchpd = changedPwd;
        else
            simswitchpd = SystemProperties.get("persist.ufi.ft.simswitchpword");
        int simCardCurrent = jFields.getInteger("simCardCurrent");
        String imei = (String)new Imei().query("");
        // A simCardCurrent above 0 is switched with no password check. The same holds for any
        // value when persist.ufi.ft.simsw_pw is "0". So only a request for 0 or less reaches the
        // checks below.
        if (simCardCurrent > 0 || "0".equals(SystemProperties.get("persist.ufi.ft.simsw_pw"))) {
            new SimCardCurrent().set("", simCardCurrent);
            return "{ \"reply\": \"ok\" }";
        }
        // A stored password that is null, empty or "zx" counts as unset and falls through to the
        // IMEI-derived password.
        if (simswitchpd!=null && !"".equals(simswitchpd) && !"zx".equals(simswitchpd)) {
            if (!simswitchpd.equals(password)) {
                return "{ \"reply\": \"password error\" }";
            }
            new SimCardCurrent().set("", simCardCurrent);
            return "{ \"reply\": \"ok\" }";
        }
        // Fallback password: last six IMEI digits followed by "66"
        if (imei.length() >= 6) {
            // For an IMEI ending in 123456 the expected password is 12345666. An IMEI shorter than
            // six characters gives "device info error" instead.
            String imeiPS = imei.substring(imei.length() - 6) + "66";
            if (!imeiPS.equals(password)){
                return "{ \"reply\": \"password error\" }";
            }
            new SimCardCurrent().set("", simCardCurrent);
            return "{ \"reply\": \"ok\" }";
        } else {
            return "{ \"reply\": \"device info error\" }";
        }
    }
}
