/*
 * Formats the current local time as year.month.day hour:minute:second, with no zero padding.
 */
package com.welrivio.nanoweb.util;

import java.util.Calendar;

public class TimeUtil {

    public static String getNowTime() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so 1 is added and January prints as 1.
        return now.get(Calendar.YEAR)+"."+(now.get(Calendar.MONTH)+1) + "." +now.get(Calendar.DAY_OF_MONTH)+" " +
                +now.get(Calendar.HOUR_OF_DAY)+":" +now.get(Calendar.MINUTE)+":" +now.get(Calendar.SECOND);
    }
}
