/*
 * Returns true only when persist.ufi.ft.simsw is exactly "1". When it is unset it defaults to "0",
 * which gives false.
 */
package com.welrivio.nanoweb.services.field.mobile;

import android.os.SystemProperties;

import com.welrivio.nanoweb.services.IQuery;

public class SimCardSwitchEnabled implements IQuery {

	@Override
	public Object query(String field) {

		return "1".equals( SystemProperties.get("persist.ufi.ft.simsw", "0") );
	}

}
