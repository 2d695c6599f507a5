/*
 * Keeps the third watchdog ping host in Config under pingAddress3, with the same default that
 * InternetState applies.
 */
package com.welrivio.nanoweb.services.field.wan;

import com.welrivio.nanoweb.data.Config;
import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class PingAddress3 implements IQuery, ISet {

    @Override
    public Object query(String key) {
        return Config.inst().getString("pingAddress3", "www.baidu.com");
    }

    @Override
    public Object set(String key, Object value) {
        // A non-String value throws ClassCastException; what is returned is the stored value read
        // back.
        Config.inst().putString("pingAddress3", (String) value);
        return Config.inst().getString("pingAddress3", "www.baidu.com");
    }
}
