/*
 * Reports the carrier name that ApnConfig derives from the string returned by Imsi's query.
 */
package com.welrivio.nanoweb.services.field.mobile;

import com.welrivio.nanoweb.services.IQuery;

public class Carrier implements IQuery {

	@Override
	public Object query(String field) {
		return ApnConfig.inst().getCarrier((String) new Imsi().query(""));
	}

}
