/*
 * Maps a file extension to a MIME type through a fixed table filled once in the private
 * constructor. getInstance creates the single instance lazily under the class lock. The table is
 * never changed afterwards, so lookups need no locking.
 */
package com.welrivio.nanoweb.util;

import java.util.HashMap;
import java.util.Map;

/**
 * MIME types by file extension; anything else is served as text/html.
 */
public class MimeUtil {
    private static MimeUtil instance;
    private final Map<String, String> types = new HashMap<>();

    private MimeUtil() {
        types.put("html", "text/html");
        types.put("htm", "text/html");
        types.put("css", "text/css");
        types.put("js", "application/javascript");
        types.put("json", "application/json");
        types.put("png", "image/png");
        types.put("jpg", "image/jpeg");
        types.put("jpeg", "image/jpeg");
        types.put("gif", "image/gif");
        types.put("svg", "image/svg+xml");
        types.put("ico", "image/x-icon");
        types.put("woff", "font/woff");
        types.put("woff2", "font/woff2");
        types.put("ttf", "font/ttf");
    }

    public static synchronized MimeUtil getInstance() {
        if (instance == null) {
            instance = new MimeUtil();
        }
        return instance;
    }

    public String getMimeType(String ext) {
        // Keys carry no dot: "PNG" gives image/png after lower-casing, while ".png" misses and
        // falls back to text/html. A null ext throws.
        String type = types.get(ext.toLowerCase());
        return type == null ? "text/html" : type;
    }
}
