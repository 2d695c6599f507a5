/*
 * Switch for the watchdog: when false, every tick resets the countdown, so no ping round or
 * countdown reboot happens; defaults to true.
 */
package com.welrivio.nanoweb.services.field.wan;

import com.welrivio.nanoweb.data.Config;
import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class TestConnect implements IQuery, ISet {

    @Override
    public Object query(String key) {
        return Config.inst().getBoolean("testConnect", true);
    }

    @Override
    public Object set(String key, Object value) {
        // Unboxing throws ClassCastException for a non-Boolean value and NullPointerException for
        // null.
        Config.inst().putBoolean("testConnect", (boolean) value);
        return Config.inst().getBoolean("testConnect", true);
    }
}
