/*
 * Returns the custom software version system property, or an empty string when that property is
 * unset.
 */
package com.welrivio.nanoweb.services.field.version;

import android.os.SystemProperties;

import com.welrivio.nanoweb.services.IQuery;

public class SystemVersion implements IQuery {

    @Override
    public Object query(String key) {
        return SystemProperties.get("ro.build.sw.custom.version");
    }
}
