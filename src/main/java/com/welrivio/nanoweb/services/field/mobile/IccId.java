/*
 * Reads the SIM serial from TelephonyManager.getSimSerialNumber on every query. The static
 * getIccId lets other code read it without an instance and never returns null.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.util.ServerFileUtils;

public class IccId implements IQuery {

	@Override
	public Object query(String field) {
		return getIccId();
	}

	/**
	 * The SIM's serial number (ICCID), "" without a SIM.
	 */
	public static String getIccId() {
		TelephonyManager tm = (TelephonyManager) ServerFileUtils.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		String iccId = tm.getSimSerialNumber();
		return iccId == null ? "" : iccId;
	}
}
