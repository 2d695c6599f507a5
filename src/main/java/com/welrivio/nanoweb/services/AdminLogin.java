/*
 * Checks fields.password against the stored admin password, which is "admin" until ChangePassword
 * stores another. On a match it replaces the static session with a fresh random-UUID session, so
 * only the latest login's sessionId stays current.
 */
package com.welrivio.nanoweb.services;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.data.Config;

import java.util.UUID;

/**
 * fid "login": the admin password opens a new session, and the session before it ends.
 */
public class AdminLogin extends JsonApi {
    static final String DEFAULT_PASSWORD = "admin";

    public static class Session {
        private final String sessionId = UUID.randomUUID().toString();

        public String getSessionId() {
            return sessionId;
        }
    }

    /** The one current session; the first is held by no client. */
    public static volatile Session session = new Session();

    static String getPassword() {
        return Config.inst().getString("adminPassword", DEFAULT_PASSWORD);
    }

    @Override
    public String call(JSONObject json) {
        // Throws when fields is absent. A missing password reads as null, which never equals the
        // stored non-null password, so it gets the error reply.
        String password = json.getJSONObject("fields").getString("password");
        if (!getPassword().equals(password)) {
            return "{ \"reply\": \"password error\" }";
        }
        session = new Session();
        return "{ \"reply\": \"ok\", \"sessionId\": \"" + session.getSessionId() + "\" }";
    }
}
