/*
 * Verifies and then installs an update package. md5 streams the file through MessageDigest in 8
 * KiB chunks and formats the digest as 32 lowercase hex digits. call compares that
 * case-insensitively with the first whitespace-separated word of the .md5 file, and only on a
 * match hands the package to RecoverySystem.installPackage, which reboots into recovery. Any
 * exception, such as a missing package or .md5 file, ends in the failure reply.
 */
package com.welrivio.nanoweb.services;

import android.os.RecoverySystem;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welrivio.nanoweb.JsonApi;
import com.welrivio.nanoweb.util.ServerFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * fid "upgradeSystem": installs the uploaded /data/update.zip through recovery when its MD5
 * matches the uploaded /data/update.zip.md5.
 */
public class UpgradeSystem extends JsonApi {
    static final String PACKAGE = "/data/update.zip";

    static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        // Signum 1 keeps the digest from being read as a negative number. %032x pads back the
        // leading zeros BigInteger drops, so a digest whose first byte is 0x0a still gives 32
        // digits starting with "0a".
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    @Override
    public String call(JSONObject json) {
        try {
            File update = new File(PACKAGE);
            // The .md5 file holds the digest, optionally followed by the file name as md5sum writes it
            String expected = new String(Files.readAllBytes(new File(PACKAGE + ".md5").toPath()),
                    StandardCharsets.UTF_8).trim().split("\\s+")[0];
            if (!md5(update).equalsIgnoreCase(expected)) {
                Log.e("UpgradeSystem", "md5 mismatch");
                return "{ \"reply\": \"failure\" }";
            }
            RecoverySystem.installPackage(ServerFileUtils.getApplication(), update);
            return "{ \"reply\": \"ok\" }";
        } catch (Exception e) {
            Log.e("UpgradeSystem", "upgrade failed: " + e);
            return "{ \"reply\": \"failure\" }";
        }
    }
}
