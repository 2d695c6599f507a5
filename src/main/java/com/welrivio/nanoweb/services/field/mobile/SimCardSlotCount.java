/*
 * Reports the SIM slot count from system property persist.elink.sim.count, or 2 when it is unset.
 * set ignores its arguments, writes nothing and returns the same value.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.os.SystemProperties;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class SimCardSlotCount implements IQuery, ISet {
	private static final String ELINK_SIM_SWITCH = "android.intent.action.ELINK_SIM_SWITCH";

	@Override
	public Object query(String field) {
		return  SystemProperties.getInt("persist.elink.sim.count", 2);
	}

	@Override
	public Object set(String field, Object value) {
		return SystemProperties.getInt("persist.elink.sim.count", 2);
	}
}
