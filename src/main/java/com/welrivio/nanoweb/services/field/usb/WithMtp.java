/*
 * Reports whether the persistent withmtp flag is set: true only when the property is exactly "1",
 * false when unset or any other value.
 */
package com.welrivio.nanoweb.services.field.usb;

import android.os.SystemProperties;

import com.welrivio.nanoweb.services.IQuery;

public class WithMtp implements IQuery {

    @Override
    public Object query(String key) {
        String value = SystemProperties.get("persist.ufi.ft.withmtp", "0");
        return "1".equals(value);
    }
}
