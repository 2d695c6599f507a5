/*
 * Reports a fixed web application version string for any key, independent of device state.
 */
package com.welrivio.nanoweb.services.field.version;

import com.welrivio.nanoweb.services.IQuery;

public class AppVersion implements IQuery {
    public static String factory = "default";

    @Override
    public Object query(String key) {
        return "WEB_V1.0.181#";
    }
}
