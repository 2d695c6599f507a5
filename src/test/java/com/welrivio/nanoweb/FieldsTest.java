/*
 * Checks the queryFields and setFields requests against the running service by posting field names
 * and reading the "fields" object of each reply. Some tests first change the device through
 * Robolectric shadows or the Device handles and then query again. names() builds a query body in
 * which every asked name maps to JSON null. Tests that set and then query use one session from a
 * single login, because a later login ends the earlier session.
 */
package com.welrivio.nanoweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.device.Device;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FieldsTest extends NanoWebTestBase {
    /**
     * Every field name the full read test asks for in one request; a field is only covered by that
     * test if its name is listed here.
     */
    static final String[] ALL = {"deviceCounts", "deviceList", "dhcpFrom", "dhcpLeases", "dhcpSwitch", "dhcpTo",
            "ipAddress", "subnetMask", "language", "apn", "carrier", "iccId", "imei", "imsi", "signalStrength",
            "simCardCurrent", "simCardSlotCount", "simCardState", "simCardSwitchCheck", "simCardSwitchEnabled",
            "writeImeiSwitchEnabled", "dst", "sntp1", "sntp2", "sntp3", "systemRunTime", "timeZone", "netWorkMode",
            "usbMode", "withMtp", "appVersion", "hardwareVersion", "systemVersion", "ethType", "internetState",
            "pingAddress1", "pingAddress2", "pingAddress3", "testConnect", "testInterval", "testTimes", "ssidBroadcast",
            "ssidMaxUserCount", "ssidName", "ssidPassword", "ssidSecureMode", "wifiApSwitch", "wifiClients"};

    /**
     * Builds the JSON text of a query, for example names("language", "apn") gives an object with
     * both keys mapped to null.
     */
    static String names(String... names) {
        JSONObject fields = new JSONObject();
        Arrays.stream(names).forEach(n -> fields.put(n, null));
        // WriteMapNullValue is needed because fastjson leaves out null-valued keys by default, so
        // without it names("imei") would serialize to "{}" and ask the server for nothing.
        return JSONObject.toJSONString(fields, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }

    @Test
    public void queryFieldsReadsEveryFieldFromTheDevice() throws Exception {
        // The expected values come from the Device constants and the shadows that Device.install
        // sets up, so this test only holds with that installed device.
        JSONObject f = api("queryFields", login(), names(ALL)).getJSONObject("fields");
        assertEquals(Device.IMEI, f.getString("imei"));
        assertEquals(Device.IMSI, f.getString("imsi"));
        assertEquals(Device.ICCID, f.getString("iccId"));
        assertEquals("China Unicom", f.getString("carrier"));
        // Only the range is checked, strictly between -200 and 0, because the reading is not a
        // fixed value.
        assertTrue(f.getIntValue("signalStrength") < 0 && f.getIntValue("signalStrength") > -200);
        assertEquals("ready", f.getString("simCardState"));
        assertEquals(Device.SSID, f.getString("ssidName"));
        assertEquals(Device.WIFI_PASSWORD, f.getString("ssidPassword"));
        assertEquals("WPA2_PSK", f.getString("ssidSecureMode"));
        assertEquals("on", f.getString("wifiApSwitch"));
        assertEquals("connected", f.getString("internetState"));
        // The station list and the counts must agree: two stations, the first of type WIFI, and
        // one Wi-Fi and one Ethernet client in deviceCounts.
        JSONArray stations = f.getJSONArray("deviceList");
        assertEquals(2, stations.size());
        assertEquals("WIFI", stations.getJSONObject(0).getString("deviceType"));
        assertEquals("192.168.43.101", stations.getJSONObject(1).getString("deviceIp"));
        assertEquals(1, f.getJSONObject("deviceCounts").getIntValue("wifiCount"));
        assertEquals(1, f.getJSONObject("deviceCounts").getIntValue("ethCount"));
    }

    @Test
    public void unknownNameGivesNull() throws Exception {
        String session = login();
        JSONObject q = api("queryFields", session, names("noSuchField")).getJSONObject("fields");
        // An unknown name is still echoed back as a key, with a null value rather than being
        // dropped.
        assertTrue(q.containsKey("noSuchField"));
        assertNull(q.get("noSuchField"));
        // setFields answers null for an unknown name and also for imei and simCardCurrent.
        JSONObject s = api("setFields", session, "{\"noSuchField\": 1, \"imei\": \"1\", \"simCardCurrent\": 1}").getJSONObject("fields");
        assertNull(s.get("noSuchField"));
        assertNull(s.get("imei"));
        assertNull(s.get("simCardCurrent"));
    }

    @Test
    public void setFieldsChangesWhatTheNextQueryShows() throws Exception {
        String session = login();
        // One request mixes a string, a number and a boolean to show that each type is taken as
        // sent.
        JSONObject set = api("setFields", session, "{\"language\": \"zh\", \"testInterval\": 30, \"pingAddress1\": \"127.0.0.1\","
                + " \"ssidBroadcast\": false, \"netWorkMode\": 9}").getJSONObject("fields");
        assertEquals("zh", set.getString("language"));
        JSONObject f = api("queryFields", session, names("language", "testInterval", "pingAddress1", "ssidBroadcast",
                "netWorkMode", "carrier")).getJSONObject("fields");
        assertEquals("zh", f.getString("language"));
        assertEquals(30, f.getIntValue("testInterval"));
        assertEquals("127.0.0.1", f.getString("pingAddress1"));
        assertFalse(f.getBoolean("ssidBroadcast"));
        assertEquals(9, f.getIntValue("netWorkMode"));
        assertEquals("中国联通", f.getString("carrier"));
    }

    @Test
    public void secureModeOutsideTheList() throws Exception {
        String session = login();
        // Lower-case input is accepted and answered in upper case, and the AP configuration gets
        // the matching key management bit.
        assertEquals("WPA2_PSK", api("setFields", session, "{\"ssidSecureMode\": \"wpa2_psk\"}").getJSONObject("fields").getString("ssidSecureMode"));
        assertTrue(Device.wifi.getWifiApConfiguration().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK));

        WifiConfiguration sae = Device.wifi.getWifiApConfiguration();
        // Clearing the bits first leaves SAE as the only key management, a mode the service does
        // not map; the query then answers an empty string rather than null.
        sae.allowedKeyManagement.clear();
        sae.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.SAE);
        Device.wifi.setWifiApConfiguration(sae);
        assertEquals("", api("queryFields", session, names("ssidSecureMode")).getJSONObject("fields").getString("ssidSecureMode"));
    }

    @Test
    public void signalWithoutACellKeepsTheLastReadings() throws Exception {
        String session = login();
        int before = api("queryFields", session, names("signalStrength")).getJSONObject("fields").getIntValue("signalStrength");
        // With an empty cell list there is no new reading, and after the 1100 ms sleep the value
        // must still equal the earlier one.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.emptyList());
        Thread.sleep(1100);
        assertEquals(before, api("queryFields", session, names("signalStrength")).getJSONObject("fields").getIntValue("signalStrength"));
    }

    @Test
    public void qrCodeOfTheWifiIsServedAfterThePasswordIsRead() throws Exception {
        // Deleting the file first makes the 404 check independent of any earlier test that created
        // it; the file in the download cache directory is the one served at /temp/img/qrcode.png.
        new File(Environment.getDownloadCacheDirectory(), "qrcode.png").delete();
        assertEquals(404, get("/temp/img/qrcode.png").status);
        // Reading ssidPassword is what writes the QR image; no other request in this test could
        // create it.
        api("queryFields", login(), names("ssidPassword"));
        Reply png = get("/temp/img/qrcode.png");
        assertEquals(200, png.status);
        assertEquals("image/png", png.contentType);
        // Only the first four bytes are compared, which are the PNG file signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png.body, 4));
    }

    @Test
    public void carrierOutsideTheBuiltInTableComesFromApnsConf() throws Exception {
        // A subscriber id outside the built-in table makes the service look the carrier name up in
        // apns-conf instead.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310260123456789");
        assertEquals("T-Mobile US", api("queryFields", login(), names("carrier")).getJSONObject("fields").getString("carrier"));
    }

    @Test
    public void simWithoutReadyStateIsInvalid() throws Exception {
        // Any SIM state other than ready, here absent, is reported as "invalid".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("invalid", api("queryFields", login(), names("simCardState")).getJSONObject("fields").getString("simCardState"));
    }
}
