/*
 * Checks the Wi-Fi and gateway requests. setWifi writes the name, password, mode, broadcast and AP
 * switch to the WifiManager configuration and keeps the old name and password when they are too
 * short. A package-targeted broadcast turns the AP off or on. setGW restarts Ethernet tethering
 * and reboots. /summary answers without a session, while /config needs the session in the
 * authorization header. ssid() reads the AP configuration directly, so the checks do not depend on
 * the service's own replies.
 */
package com.welrivio.nanoweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WifiTest extends NanoWebTestBase {

    /**
     * Reads the configuration straight from the Wi-Fi manager, not through the API.
     */
    private String ssid() {
        return Device.wifi.getWifiApConfiguration().SSID;
    }

    @Test
    public void setWifiAppliesTheFieldsAndTurnsTheApOn() throws Exception {
        // another app, without the Wi-Fi configuration permission, does not hear the new password
        PackageInfo other = new PackageInfo();
        // Installs a second package and registers an exported receiver under its context to see
        // whether the update broadcast reaches an app without the permission.
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        List<Intent> heard = new ArrayList<>();
        app.createPackageContext(other.packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.elink.wifi.updateInfo"), Context.RECEIVER_EXPORTED);
        String session = login();
        JSONObject f = api("setWifi", session, "{\"ssidName\": \"Office-AP\", \"ssidPassword\": \"abcdefgh1\","
                + " \"ssidSecureMode\": \"WPA_PSK\", \"ssidBroadcast\": false, \"wifiApSwitch\": \"on\"}").getJSONObject("fields");
        assertEquals("Office-AP", f.getString("ssidName"));
        assertEquals("abcdefgh1", f.getString("ssidPassword"));
        assertEquals("WPA_PSK", f.getString("ssidSecureMode"));
        assertFalse(f.getBoolean("ssidBroadcast"));
        assertEquals("on", f.getString("wifiApSwitch"));
        // Turning the switch on is applied to the real AP state, not only echoed in the reply.
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, Device.wifi.getWifiApState());
        // idle delivers any queued broadcast before the check, so an empty list means nothing was
        // sent to that receiver.
        idle();
        assertTrue(heard.isEmpty());

        // too short: the fields keep what they had
        api("setWifi", session, "{\"ssidName\": \"abc\", \"ssidPassword\": \"short\", \"ssidSecureMode\": \"WPA_PSK\","
                + " \"ssidBroadcast\": true, \"wifiApSwitch\": \"off\"}");
        assertEquals("Office-AP", ssid());
        assertEquals("abcdefgh1", Device.wifi.getWifiApConfiguration().preSharedKey);
        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, Device.wifi.getWifiApState());
    }

    @Test
    public void apSwitchBroadcastTurnsTheApOffAndOn() {
        // Here cmd 2 turns the AP off and cmd 1 turns it on; setPackage limits delivery to this
        // app.
        app.sendBroadcast(new Intent("com.welrivio.nanoweb.WIFI_AP_SWITCH").setPackage(app.getPackageName()).putExtra("cmd", 2));
        idle();
        assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, Device.wifi.getWifiApState());
        app.sendBroadcast(new Intent("com.welrivio.nanoweb.WIFI_AP_SWITCH").setPackage(app.getPackageName()).putExtra("cmd", 1));
        idle();
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, Device.wifi.getWifiApState());
    }

    @Test
    public void setGwRestartsTetheringAndReboots() throws Exception {
        JSONObject reply = api("setGW", login(), "{\"ipAddress\": \"192.168.8.1\", \"subnetMask\": \"255.255.255.0\","
                + " \"dhcpFrom\": \"192.168.8.100\", \"dhcpTo\": \"192.168.8.200\", \"dhcpLeases\": \"24\", \"dhcpSwitch\": \"on\"}");
        assertEquals("ok", reply.getString("reply"));
        // The reply answers an empty ipAddress even though the request succeeded.
        assertEquals("", reply.getJSONObject("fields").getString("ipAddress"));
        // Ethernet tethering is stopped and then started, in that order.
        assertEquals(Arrays.asList(false, true), Device.connectivity.ethTetheringCalls);
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, Device.wifi.getWifiApState());
        // The new gateway settings end in exactly one reboot.
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }

    @Test
    public void wechatSummaryAndConfig() throws Exception {
        Reply summary = request("GET", "/summary", null, null, null);
        // The "data" member is JSON text inside the reply, so it is parsed a second time.
        JSONObject data = JSONObject.parseObject(JSONObject.parseObject(summary.text()).getString("data"));
        assertEquals(Device.ICCID, data.getString("iccid"));
        assertEquals(Device.IMEI, data.getString("imei"));
        assertEquals(Device.SSID, data.getString("name"));
        assertEquals(Device.WIFI_PASSWORD, data.getString("password"));
        // The connector count matches the two stations of the installed device.
        assertEquals("2", data.getString("connectors"));
        assertTrue(data.getIntValue("signal") < 0);

        // Without a session, /config is refused and the SSID stays as it was.
        assertEquals("Authorization", JSONObject.parseObject(get("/config?name=Guest-Net&password=guestpass1").text()).getString("reply"));
        assertEquals(Device.SSID, ssid());
        String session = login();
        // With the session in the authorization header, the reply's error_code is "200" and the
        // name and password are both applied.
        assertEquals("200", JSONObject.parseObject(request("GET", "/config?name=Guest-Net&password=guestpass1", null, null, session).text()).getString("error_code"));
        assertEquals("Guest-Net", ssid());
        assertEquals("guestpass1", Device.wifi.getWifiApConfiguration().preSharedKey);
        // A request with only a password changes the password and leaves the name as it was, as
        // both /summary and queryFields show.
        request("GET", "/config?password=another123", null, null, session);
        assertEquals("Guest-Net", JSONObject.parseObject(JSONObject.parseObject(get("/summary").text()).getString("data")).getString("name"));
        assertEquals("another123", api("queryFields", session, "{\"ssidPassword\": \"\"}").getJSONObject("fields").getString("ssidPassword"));
    }
}
