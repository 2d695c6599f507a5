/*
 * Persists the watchdog interval in ticks (seconds) as a long, default 120. InternetState reads it
 * at class load and on every reset.
 */
package com.welrivio.nanoweb.services.field.wan;

import com.welrivio.nanoweb.data.Config;
import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class TestInterval implements IQuery, ISet {

    @Override
    public Object query(String key) {
        return Config.inst().getLong("testInterval", 120);
    }

    @Override
    public Object set(String key, Object value) {
        // Integers are widened to long before storing; any type other than Integer or Long throws
        // ClassCastException at the long cast.
        if (value instanceof Integer) {
            Config.inst().putLong("testInterval", (int) value);
        } else {
            Config.inst().putLong("testInterval", (long) value);
        }
        return Config.inst().getLong("testInterval", 120);
    }
}
