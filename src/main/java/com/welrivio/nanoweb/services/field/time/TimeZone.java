/*
 * query returns the long display name of the JVM's default time zone in the default locale; set
 * leaves the zone unchanged and returns null.
 */
package com.welrivio.nanoweb.services.field.time;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class TimeZone implements IQuery, ISet {

    @Override
    public Object query(String name) {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        return tz.getDisplayName();
    }

    @Override
    public Object set(String name, Object value) {
        return null;
    }
}
