/*
 * Reads and writes the persistent gateway Ethernet type property as a string.
 */
package com.welrivio.nanoweb.services.field.wan;

import android.os.SystemProperties;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class EthType implements IQuery, ISet {

    @Override
    public Object query(String key) {
        return SystemProperties.get("persist.cpe.gw.eth.type");
    }

    @Override
    public Object set(String key, Object value) {
        // A non-String value throws ClassCastException before anything is written.
        SystemProperties.set("persist.cpe.gw.eth.type", (String) value);
        // Returns the value read back rather than the argument, so the caller sees what the
        // property actually holds.
        return SystemProperties.get("persist.cpe.gw.eth.type");
    }
}
