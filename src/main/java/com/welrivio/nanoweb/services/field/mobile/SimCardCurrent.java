/*
 * Reads the current slot from a persisted system property and requests a change by broadcasting a
 * switch intent with the slot as an int extra. sendBroadcast returns before any receiver acts, so
 * set usually reports the slot from before the switch.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.content.Intent;
import android.os.SystemProperties;

import com.welrivio.nanoweb.services.ISet;
import com.welrivio.nanoweb.util.ServerFileUtils;

public class SimCardCurrent implements ISet {
	private static final String ELINK_SIM_SWITCH = "android.intent.action.ELINK_SIM_SWITCH";

	/**
	 * The SIM slot in use, as the device keeps it; 0 when unset.
	 */
	@Override
	public Object query(String field) {
		return SystemProperties.getInt("persist.elink.sim.current", 0);
	}

	/**
	 * Asks the device to switch to the slot given as an Integer; the device records it once it
	 * has switched.
	 */
	@Override
	public Object set(String field, Object value) {
		Intent intent = new Intent(ELINK_SIM_SWITCH);
		// value must be an Integer: a String throws ClassCastException, and null throws
		// NullPointerException on unboxing.
		intent.putExtra("slot", (int) (Integer) value);
		ServerFileUtils.getApplication().sendBroadcast(intent);
		return query(field);
	}
}
