/*
 * Reduces TelephonyManager.getSimState to two strings, read on every query. Every state other than
 * SIM_STATE_READY, unknown included, reports "invalid".
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.util.ServerFileUtils;

public class SimCardState implements IQuery {

	/**
	 * "ready" with a SIM that can be used, "invalid" when it is absent, locked or not ready.
	 */
	@Override
	public Object query(String field) {
		TelephonyManager tm = (TelephonyManager) ServerFileUtils.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY ? "ready" : "invalid";
	}
}
