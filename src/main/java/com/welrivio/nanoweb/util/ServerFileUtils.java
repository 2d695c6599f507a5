/*
 * Gives code without a Context access to the app. getApplication calls
 * ActivityThread.currentApplication by reflection, and the asset reader builds on it. A reflection
 * failure becomes an AssertionError, which is an Error, so catch (Exception) blocks such as the
 * one in queryAll do not catch it.
 */
package com.welrivio.nanoweb.util;

import android.app.Application;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ServerFileUtils {

    /**
     * The running application, reached through the hidden ActivityThread as the fields reach it.
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens a file of the app's assets, such as "webdoc/index.html"; null when there is none.
     */
    public static InputStream getInputStreamForAssets(String path) {
        try {
            // The caller owns the returned stream and must close it.
            return getApplication().getAssets().open(path);
        } catch (IOException e) {
            Log.e("ServerFileUtils", "no asset " + path);
            return null;
        }
    }
}
