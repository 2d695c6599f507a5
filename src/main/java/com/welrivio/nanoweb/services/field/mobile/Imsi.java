/*
 * Answers imsi with TelephonyManager.getSubscriberId, read on every query. The static getIMSI is
 * what query returns, and other code can call it without an instance.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.util.ServerFileUtils;

public class Imsi implements IQuery {

	@Override
	public Object query(String field) {
		return getIMSI();
	}

	/**
	 * The SIM's IMSI, never null: "" without a SIM.
	 */
	public static String getIMSI() {
		TelephonyManager tm = (TelephonyManager) ServerFileUtils.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		return imsi == null ? "" : imsi;
	}
}
