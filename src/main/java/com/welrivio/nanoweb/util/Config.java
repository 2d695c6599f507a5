/*
 * A lazily created singleton holding the server's fixed settings. Nothing is read from storage, so
 * changing the port or folders means changing these methods.
 */
package com.welrivio.nanoweb.util;

import android.os.Environment;

/**
 * Where the web server listens and where it finds and keeps its files.
 */
public class Config {
    private static Config instance;

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /** The asset folder of the admin page. */
    public String getWEBDOC() {
        return "webdoc";
    }

    public int getPORT() {
        return 8080;
    }

    /** The folder that uploads are written to: the download cache, which the installer reads. */
    public String getUPLOAD() {
        // Resolved from Environment on every call, so the path follows the device.
        return Environment.getDownloadCacheDirectory().getAbsolutePath();
    }
}
