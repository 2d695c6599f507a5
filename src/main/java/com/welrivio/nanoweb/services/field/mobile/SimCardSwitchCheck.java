/*
 * Returns true unless persist.ufi.ft.simsw_pw reads exactly "0". When the property is unset it
 * defaults to "0", which gives false.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.os.SystemProperties;

import com.welrivio.nanoweb.services.IQuery;

public class SimCardSwitchCheck implements IQuery {

	@Override
	public Object query(String field) {

		return !"0".equals( SystemProperties.get("persist.ufi.ft.simsw_pw", "0") );
	}

}
