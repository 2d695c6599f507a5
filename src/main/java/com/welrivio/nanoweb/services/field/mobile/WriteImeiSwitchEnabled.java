/*
 * Returns true only when persist.ufi.ft.only_sn is exactly "0". When it is unset it defaults to
 * "1", which gives false.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.os.SystemProperties;

import com.welrivio.nanoweb.services.IQuery;

public class WriteImeiSwitchEnabled implements IQuery {

	@Override
	public Object query(String field) {

		return "0".equals( SystemProperties.get("persist.ufi.ft.only_sn", "1") );
	}

}
