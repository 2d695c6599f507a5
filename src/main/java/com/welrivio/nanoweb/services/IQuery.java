/*
 * The returned Object is put as it is into the JSON reply.
 */
package com.welrivio.nanoweb.services;

/**
 * A field that can be read; name is the field's name as the client sent it.
 */
public interface IQuery {

    Object query(String name);
}
