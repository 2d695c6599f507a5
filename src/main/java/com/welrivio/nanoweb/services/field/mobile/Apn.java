/*
 * Both query and set return null for every field and value, and set stores nothing.
 */
package com.welrivio.nanoweb.services.field.mobile;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class Apn implements IQuery, ISet {

	@Override
	public Object query(String field) {
		return null;
	}

	@Override
	public Object set(String field, Object value) {
		return null;
	}

}
