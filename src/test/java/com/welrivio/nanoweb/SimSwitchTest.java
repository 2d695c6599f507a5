/*
 * Checks switchSimCard: moving to a slot above zero needs no password, while moving back to slot 0
 * needs one. The accepted slot-0 password comes from the first source that applies: the
 * Settings.Global value switchSimPwd, then a usable system property, then the default built from
 * the IMEI. A second property turns the check off. Each test switches to slot 1 first so that
 * every slot-0 attempt is a real change.
 */
package com.welrivio.nanoweb;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Test;

public class SimSwitchTest extends NanoWebTestBase {

    /**
     * idle() runs after every request so the switch, which is delivered on the main looper, is
     * done before the slot is read.
     */
    private String switchTo(String session, int slot, String password) throws Exception {
        String reply = api("switchSimCard", session, "{\"simCardCurrent\": " + slot + ", \"password\": \"" + password + "\"}")
                .getString("reply");
        idle();
        return reply;
    }

    private int slot(String session) throws Exception {
        // The value sent for the name does not matter; the reply carries the current slot as a
        // number.
        return api("queryFields", session, "{\"simCardCurrent\": \"\"}").getJSONObject("fields").getIntValue("simCardCurrent");
    }

    @Test
    public void slotAboveZeroSwitchesWithoutPassword() throws Exception {
        String session = login();
        assertEquals("ok", switchTo(session, 1, ""));
        assertEquals(1, slot(session));
    }

    @Test
    public void slotZeroNeedsThePasswordInItsOrder() throws Exception {
        String session = login();
        switchTo(session, 1, "");

        // no password set anywhere: the last six IMEI digits and "66"
        assertEquals("password error", switchTo(session, 0, "123456"));
        // A refused password leaves the device on slot 1.
        assertEquals(1, slot(session));
        assertEquals("ok", switchTo(session, 0, "89012366"));
        assertEquals(0, slot(session));

        // With this property value the default password is still accepted.
        SystemProperties.set("persist.ufi.ft.simswitchpword", "zx");
        switchTo(session, 1, "");
        assertEquals("ok", switchTo(session, 0, "89012366"));

        // A numeric property replaces the default, which is then refused.
        SystemProperties.set("persist.ufi.ft.simswitchpword", "4321");
        switchTo(session, 1, "");
        assertEquals("password error", switchTo(session, 0, "89012366"));
        assertEquals("ok", switchTo(session, 0, "4321"));

        // The Settings.Global value overrides the property, so the property password is refused
        // from here on.
        Settings.Global.putString(app.getContentResolver(), "switchSimPwd", "9999");
        switchTo(session, 1, "");
        assertEquals("password error", switchTo(session, 0, "4321"));
        assertEquals(1, slot(session));
        assertEquals("ok", switchTo(session, 0, "9999"));
        assertEquals(0, slot(session));
    }

    @Test
    public void passwordCanBeTurnedOff() throws Exception {
        String session = login();
        switchTo(session, 1, "");
        // A value of "0" turns the check off, so any password, even a wrong one, is accepted.
        SystemProperties.set("persist.ufi.ft.simsw_pw", "0");
        assertEquals("ok", switchTo(session, 0, "wrong"));
        assertEquals(0, slot(session));
    }
}
