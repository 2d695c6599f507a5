/*
 * Answers imei with TelephonyManager.getImei, read again on each query. getIMEI maps null to "",
 * so callers and the JSON reply never see null.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.util.ServerFileUtils;

public class Imei implements IQuery {

	@Override
	public Object query(String field) {
		return getIMEI();
	}

	/**
	 * The device's IMEI, "" when the modem gives none.
	 */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) ServerFileUtils.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getImei();
		return imei == null ? "" : imei;
	}
}
