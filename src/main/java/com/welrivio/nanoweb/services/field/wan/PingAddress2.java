/*
 * Keeps the second watchdog ping host in Config under pingAddress2, with the same default that
 * InternetState applies.
 */
package com.welrivio.nanoweb.services.field.wan;

import com.welrivio.nanoweb.data.Config;
import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class PingAddress2 implements IQuery, ISet {

    @Override
    public Object query(String key) {
        return Config.inst().getString("pingAddress2", "8.8.8.8");
    }

    @Override
    public Object set(String key, Object value) {
        // Casts to String, so another type throws before storing; the result is the stored value
        // read back.
        Config.inst().putString("pingAddress2", (String) value);
        return Config.inst().getString("pingAddress2", "8.8.8.8");
    }
}
