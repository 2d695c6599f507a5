/*
 * value is the raw parsed JSON value from the request, so each implementation converts it itself.
 */
package com.welrivio.nanoweb.services;

/**
 * A field that can be written; set returns the value as the device holds it afterwards, so every
 * settable field can be read too.
 */
public interface ISet extends IQuery {

    Object set(String name, Object value);
}
