/*
 * Keeps the UI language in Config under the key "language", with "en" when nothing is stored. set
 * writes the value and then reads it back.
 */
package com.welrivio.nanoweb.services.field.locale;

import com.welrivio.nanoweb.data.Config;
import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

public class Language implements IQuery, ISet {

	@Override
	public Object query(String field) {
		return Config.inst().getString("language", "en");
	}

	@Override
	public Object set(String field, Object value) {
		// A value that is not a String throws ClassCastException here, before anything is stored.
		Config.inst().putString("language", (String)value);
		return Config.inst().getString("language", "en");
	}

}
