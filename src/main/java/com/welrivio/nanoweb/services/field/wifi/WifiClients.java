/*
 * Answers every query with null and reports no client data.
 */
package com.welrivio.nanoweb.services.field.wifi;

import com.welrivio.nanoweb.services.IQuery;

public class WifiClients implements IQuery {
    @Override
    public Object query(String entityName) {
        return null;
    }
}
