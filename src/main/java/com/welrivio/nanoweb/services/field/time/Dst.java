/*
 * Answers both query and set with null for any name and value, reading and storing nothing.
 */
package com.welrivio.nanoweb.services.field.time;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class Dst implements IQuery, ISet {

    @Override
    public Object query(String name) {
        return null;
    }

    @Override
    public Object set(String name, Object value) {
        return null;
    }
}
