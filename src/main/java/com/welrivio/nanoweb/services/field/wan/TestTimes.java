package com.welrivio.nanoweb.services.field.wan;

import com.welrivio.nanoweb.data.Config;
import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

/**
 * Persists the maximum number of ping rounds per watchdog check as a long, default 5.
 */
public class TestTimes implements IQuery, ISet {

    @Override
    public Object query(String key) {
        return Config.inst().getLong("testTimes", 5);
    }

    @Override
    public Object set(String key, Object value) {
        // Integers are widened to long before storing; any other non-Long value throws
        // ClassCastException at the cast.
        if (value instanceof Integer) {
            Config.inst().putLong("testTimes", (int) value);
        } else {
            Config.inst().putLong("testTimes", (long) value);
        }
        return Config.inst().getLong("testTimes", 5);
    }
}
