/*
 * Builds a name-to-field registry of every readable field once, when the class loads, and answers
 * queryFields from it. Each key comes from the field's class name, so renaming a class changes the
 * name clients must send. SetFields derives its settable map from this one, so a field registered
 * here also becomes settable when it implements ISet. call reads only the names the client asks
 * for. queryAll reads every field for the log, catching failures one field at a time.
 */
package com.welrivio.nanoweb.services;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.services.field.lan.DeviceCounts;
import com.welrivio.nanoweb.services.field.lan.DeviceList;
import com.welrivio.nanoweb.services.field.lan.DhcpFrom;
import com.welrivio.nanoweb.services.field.lan.DhcpLeases;
import com.welrivio.nanoweb.services.field.lan.DhcpSwitch;
import com.welrivio.nanoweb.services.field.lan.DhcpTo;
import com.welrivio.nanoweb.services.field.lan.IpAddress;
import com.welrivio.nanoweb.services.field.lan.SubnetMask;
import com.welrivio.nanoweb.services.field.locale.Language;
import com.welrivio.nanoweb.services.field.mobile.Apn;
import com.welrivio.nanoweb.services.field.mobile.Carrier;
import com.welrivio.nanoweb.services.field.mobile.IccId;
import com.welrivio.nanoweb.services.field.mobile.Imei;
import com.welrivio.nanoweb.services.field.mobile.Imsi;
import com.welrivio.nanoweb.services.field.mobile.SignalStrength;
import com.welrivio.nanoweb.services.field.mobile.SimCardCurrent;
import com.welrivio.nanoweb.services.field.mobile.SimCardSlotCount;
import com.welrivio.nanoweb.services.field.mobile.SimCardState;
import com.welrivio.nanoweb.services.field.mobile.SimCardSwitchCheck;
import com.welrivio.nanoweb.services.field.mobile.SimCardSwitchEnabled;
import com.welrivio.nanoweb.services.field.mobile.WriteImeiSwitchEnabled;
import com.welrivio.nanoweb.services.field.time.Dst;
import com.welrivio.nanoweb.services.field.time.Sntp1;
import com.welrivio.nanoweb.services.field.time.Sntp2;
import com.welrivio.nanoweb.services.field.time.Sntp3;
import com.welrivio.nanoweb.services.field.time.SystemRunTime;
import com.welrivio.nanoweb.services.field.time.TimeZone;
import com.welrivio.nanoweb.services.field.usb.NetWorkMode;
import com.welrivio.nanoweb.services.field.usb.UsbMode;
import com.welrivio.nanoweb.services.field.usb.WithMtp;
import com.welrivio.nanoweb.services.field.version.AppVersion;
import com.welrivio.nanoweb.services.field.version.HardwareVersion;
import com.welrivio.nanoweb.services.field.version.SystemVersion;
import com.welrivio.nanoweb.services.field.wan.EthType;
import com.welrivio.nanoweb.services.field.wan.InternetState;
import com.welrivio.nanoweb.services.field.wan.PingAddress1;
import com.welrivio.nanoweb.services.field.wan.PingAddress2;
import com.welrivio.nanoweb.services.field.wan.PingAddress3;
import com.welrivio.nanoweb.services.field.wan.TestConnect;
import com.welrivio.nanoweb.services.field.wan.TestInterval;
import com.welrivio.nanoweb.services.field.wan.TestTimes;
import com.welrivio.nanoweb.services.field.wifi.SsidBroadcast;
import com.welrivio.nanoweb.services.field.wifi.SsidMaxUserCount;
import com.welrivio.nanoweb.services.field.wifi.SsidName;
import com.welrivio.nanoweb.services.field.wifi.SsidPassword;
import com.welrivio.nanoweb.services.field.wifi.SsidSecureMode;
import com.welrivio.nanoweb.services.field.wifi.WifiApSwitch;
import com.welrivio.nanoweb.services.field.wifi.WifiClients;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * fid "queryFields": each name in fields answered by that field's query, an unknown name by null.
 */
public class QueryFields extends JsonApi {
    /** Every field, under its class name with the first letter lower-cased. */
    static final Map<String, IQuery> fields = new LinkedHashMap<>();

    static {
        // One shared instance per field serves every request. A field must be listed in this array
        // to be reachable by queryFields, setFields or queryAll.
        IQuery[] all = {
                new DeviceCounts(), new DeviceList(), new DhcpFrom(), new DhcpLeases(), new DhcpSwitch(),
                new DhcpTo(), new IpAddress(), new SubnetMask(), new Language(), new Apn(), new Carrier(),
                new IccId(), new Imei(), new Imsi(), new SignalStrength(), new SimCardCurrent(),
                new SimCardSlotCount(), new SimCardState(), new SimCardSwitchCheck(), new SimCardSwitchEnabled(),
                new WriteImeiSwitchEnabled(), new Dst(), new Sntp1(), new Sntp2(), new Sntp3(),
                new SystemRunTime(), new TimeZone(), new NetWorkMode(), new UsbMode(), new WithMtp(),
                new AppVersion(), new HardwareVersion(), new SystemVersion(), new EthType(), new InternetState(),
                new PingAddress1(), new PingAddress2(), new PingAddress3(), new TestConnect(), new TestInterval(),
                new TestTimes(), new SsidBroadcast(), new SsidMaxUserCount(), new SsidName(), new SsidPassword(),
                new SsidSecureMode(), new WifiApSwitch(), new WifiClients()};
        // Key derivation lower-cases only the first letter: SimCardSwitchCheck becomes
        // simCardSwitchCheck, and IpAddress becomes ipAddress. Two classes with the same simple
        // name in different packages would share one key, and the later one would replace the
        // earlier.
        for (IQuery field : all) {
            String name = field.getClass().getSimpleName();
            fields.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), field);
        }
    }

    @Override
    public String call(JSONObject json) {
        JSONObject ret = new JSONObject();
        // Throws when the request has no fields object. Only the keys of fields are used and their
        // values are ignored, so a client sends, for example, {"imei": "", "language": ""}.
        for (String fieldName : json.getJSONObject("fields").keySet()) {
            // An unknown name is still put, with null, and WriteMapNullValue keeps it in the
            // reply. Without that feature fastjson drops null entries, and the client would not
            // see which names went unanswered.
            IQuery q = fields.get(fieldName);
            // A field that throws is not caught here, unlike in queryAll, so the exception leaves
            // call and no reply is built for the other names.
            ret.put(fieldName, q == null ? null : q.query(fieldName));
        }
        return "{ \"reply\": \"ok\", \"fields\": " + JSON.toJSONString(ret, SerializerFeature.WriteMapNullValue) + " }";
    }

    /** Reads every field once, as the server starts, and logs what the device answers. */
    public void queryAll() {
        // The map is a LinkedHashMap, so the log lines follow the order of the array above.
        for (Map.Entry<String, IQuery> field : fields.entrySet()) {
            // Each read is caught on its own, so one failing field is logged and the rest are
            // still read.
            try {
                Log.d("QueryFields", field.getKey() + " = " + field.getValue().query(field.getKey()));
            } catch (Exception e) {
                Log.e("QueryFields", field.getKey() + " failed: " + e);
            }
        }
    }
}
