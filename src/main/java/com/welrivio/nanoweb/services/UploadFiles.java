/*
 * Routes a multipart upload to a handler chosen by request path. The static map ties each path to
 * an IUploadFiles instance. call() compiles every key as a regular expression and returns the
 * reply of the first handler whose pattern matches the whole uri.
 */
package com.welrivio.nanoweb.services;

import android.util.Log;

import com.welrivio.nanoweb.services.upload.UploadSystem;
import com.welrivio.nanoweb.services.upload.UploadSystemMd5;
import com.welrivio.nanoweb.services.upload.UploadWebServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;

public class UploadFiles {
    /**
     * Keys are treated as regex patterns. HashMap iteration order is unspecified, so if two
     * patterns could match the same uri, which one is used is not fixed.
     */
    private static Map<String, IUploadFiles> map = new HashMap<>();
    static {
        map.put("/upload/webserver", new UploadWebServer());
        map.put("/upload/system", new UploadSystem());
        map.put("/upload/system_md5", new UploadSystemMd5());
    }

    public String call(String uri, List<FileItem> fileItems) {
        Log.e("UploadFiles", uri);
        for (Map.Entry<String, IUploadFiles> entry : map.entrySet()) {
            Pattern uripattern = Pattern.compile(entry.getKey());
            Matcher matcher = uripattern.matcher(uri);
            // matches() requires the whole uri to match, so /upload/system does not catch
            // /upload/system_md5 or a uri that ends with a query string.
            if (matcher.matches()) {
                return entry.getValue().call(fileItems);
            }
        }
        // A uri with no matching handler still gets an ok reply, and its fileItems are left
        // untouched.
        return "{ \"reply\": \"ok\"}";
    }
}
