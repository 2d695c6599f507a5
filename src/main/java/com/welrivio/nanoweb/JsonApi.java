/*
 * Every fid handler extends this and returns its reply already rendered as JSON text, not as an
 * object.
 */
package com.welrivio.nanoweb;

import com.alibaba.fastjson.JSONObject;

/**
 * One fid of POST /api/json: takes the whole request ({"fid", "sessionId", "fields"}) and returns
 * the JSON text of the reply.
 */
public abstract class JsonApi {

    public abstract String call(JSONObject json);
}
