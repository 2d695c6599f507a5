/*
 * Reports the time since boot, including deep sleep, as whole seconds truncated by division.
 */
package com.welrivio.nanoweb.services.field.time;

import android.os.SystemClock;

import com.welrivio.nanoweb.services.IQuery;

public class SystemRunTime implements IQuery {

    @Override
    public Object query(String name) {
        return SystemClock.elapsedRealtime() / 1000;
    }
}
