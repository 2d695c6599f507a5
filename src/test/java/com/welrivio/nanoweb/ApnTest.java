/*
 * Drives the APN fids through the login and api helpers of NanoWebTestBase. One test adds two
 * APNs, edits the first, makes the second default and deletes the first. The other checks that an
 * unknown id falls back to a placeholder. Ids are taken from the replies rather than fixed, so the
 * tests do not depend on how ApnManager numbers its rows.
 */
package com.welrivio.nanoweb;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class ApnTest extends NanoWebTestBase {

    /**
     * id -1 adds an APN and any other id updates it. authType 1 and pdpType IPV4V6 are sent every
     * time, and the reply's fields object is returned.
     */
    private static JSONObject setApn(String session, int id, String name, String apn) throws Exception {
        return api("setApn", session, "{\"id\": " + id + ", \"configName\": \"" + name + "\", \"apn\": \"" + apn + "\","
                + " \"authType\": 1, \"apnUser\": \"u\", \"apnPassword\": \"p\", \"apnProxy\": \"\", \"apnPort\": \"\","
                + " \"pdpType\": \"IPV4V6\"}").getJSONObject("fields");
    }

    @Test
    public void addEditDefaultAndDelete() throws Exception {
        String session = login();
        JSONObject first = setApn(session, -1, "Work", "work.apn");
        JSONObject second = setApn(session, -1, "Home", "home.apn");
        int firstId = first.getIntValue("id");
        int secondId = second.getIntValue("id");
        assertEquals("Home", second.getString("configName"));
        assertEquals(1, second.getIntValue("authType"));
        // A list of exactly two after the second add assumes the test starts with no APNs for this
        // SIM.
        assertEquals(2, second.getJSONArray("apnConfigs").size());

        JSONObject edited = setApn(session, firstId, "Work2", "work2.apn");
        assertEquals(firstId, edited.getIntValue("id"));
        assertEquals("work2.apn", edited.getString("apn"));

        JSONObject current = api("setDefaultApn", session, "{\"id\": " + secondId + "}").getJSONObject("fields");
        assertEquals(secondId, current.getIntValue("selectId"));
        assertEquals("home.apn", current.getString("currentApn"));
        // queryApn with no id reads the current APN, which confirms the default still holds after
        // the setDefaultApn reply.
        assertEquals(secondId, api("queryApn", session, "{}").getJSONObject("fields").getIntValue("selectId"));

        JSONArray left = api("deleteApn", session, "{\"id\": " + firstId + "}").getJSONObject("fields").getJSONArray("apnConfigs");
        assertEquals(1, left.size());
        assertEquals(secondId, left.getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void unknownIdGivesThePlaceholder() throws Exception {
        String session = login();
        setApn(session, -1, "Work", "work.apn");
        JSONObject f = api("queryApn", session, "{\"id\": 999}").getJSONObject("fields");
        assertEquals(-1, f.getIntValue("id"));
        assertEquals("", f.getString("configName"));
        assertEquals("IPV4", f.getString("pdpType"));
        assertEquals(1, f.getJSONArray("apnConfigs").size());
    }
}
