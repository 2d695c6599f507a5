/*
 * Reports a fixed client limit of 10, and set returns that same constant whatever value is passed.
 */
package com.welrivio.nanoweb.services.field.wifi;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class SsidMaxUserCount implements IQuery, ISet {
    @Override
    public Object query(String entityName) {
        return 10;
    }

    @Override
    public Object set(String entityName, Object value) {
        return 10;
    }
}
