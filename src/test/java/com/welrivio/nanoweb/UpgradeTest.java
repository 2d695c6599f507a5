/*
 * Checks the upload and upgrade flow. Files are posted as multipart to /upload paths with the
 * session in the authorization header. upgradeWebServer broadcasts a silent install of the stored
 * package and then reboots. upgradeSystem installs the stored update through recovery only when
 * its MD5 file matches. rebootSystem and factoryReset are also checked. RecoveryStandIn.installed
 * records every install and is shared static state.
 */
package com.welrivio.nanoweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.welrivio.nanoweb.device.RecoveryStandIn;
import com.welrivio.nanoweb.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class UpgradeTest extends NanoWebTestBase {
    private String session;

    @Before
    public void loginAndForgetInstalls() throws Exception {
        session = login();
        // installed is static, so it is cleared here to keep earlier tests' installs out of the
        // checks.
        RecoveryStandIn.installed.clear();
    }

    private ShadowPowerManager power() {
        return shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));
    }

    /**
     * Wraps the content in one multipart part named "file" with boundary "xyz" and returns the raw
     * reply text.
     */
    private String upload(String path, byte[] content) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f.bin\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n--xyz--\r\n".getBytes(StandardCharsets.UTF_8));
        return request("POST", path, "multipart/form-data; boundary=xyz", body.toByteArray(), session).text();
    }

    @Test
    public void uploadedWebApkIsInstalledSilentlyThenReboots() throws Exception {
        // Arbitrary bytes; they are only compared byte for byte after storage.
        byte[] apk = {'P', 'K', 3, 4, 42};
        assertEquals("{ \"reply\": \"ok\"}", upload("/upload/webserver", apk));
        // The stored name is web.apk whatever filename the part gave.
        File stored = new File(Config.getInstance().getUPLOAD(), "web.apk");
        assertArrayEquals(apk, Files.readAllBytes(stored.toPath()));

        // The install broadcast carries the stored path in "mappPath", and exactly one reboot
        // follows it.
        api("upgradeWebServer", session, "{}");
        Intent install = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.elink.silenceinstall.androidApk".equals(i.getAction())).findFirst().get();
        assertEquals(stored.getPath(), install.getStringExtra("mappPath"));
        assertEquals(1, power().getTimesRebooted());
    }

    @Test
    public void systemUpdateWithItsMd5IsInstalledThroughRecovery() throws Exception {
        byte[] zip = "update package".getBytes(StandardCharsets.UTF_8);
        // BigInteger with signum 1 keeps the digest positive, and %032x pads the hex back to 32
        // digits when the digest starts with zero bytes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
        assertEquals("{ \"reply\": \"ok\"}", upload("/upload/system", zip));
        // The checksum file has the form "hash  name" with two spaces, so the service must take
        // only the leading hash.
        assertEquals("{ \"reply\": \"ok\"}", upload("/upload/system_md5", (md5 + "  update.zip\n").getBytes(StandardCharsets.UTF_8)));

        assertEquals("ok", api("upgradeSystem", session, "{}").getString("reply"));
        // The update is installed from /data/update.zip and the reboot reason is
        // "recovery-update".
        assertEquals(Collections.singletonList(new File("/data/update.zip")), RecoveryStandIn.installed);
        assertEquals("recovery-update", power().getRebootReasons().get(0));
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        upload("/upload/system", "update package".getBytes(StandardCharsets.UTF_8));
        // An all-zero checksum does not match the package, so the upgrade fails.
        upload("/upload/system_md5", "00000000000000000000000000000000".getBytes(StandardCharsets.UTF_8));
        assertEquals("failure", api("upgradeSystem", session, "{}").getString("reply"));
        // With the checksum file at /data/update.zip.md5 removed, the upgrade also fails.
        new File("/data/update.zip.md5").delete();
        assertEquals("failure", api("upgradeSystem", session, "{}").getString("reply"));
        // A failed check neither installs nor reboots.
        assertTrue(RecoveryStandIn.installed.isEmpty());
        assertEquals(0, power().getTimesRebooted());
    }

    @Test
    public void rebootAndFactoryResetReachTheDevice() throws Exception {
        assertEquals("ok", api("rebootSystem", session, "{}").getString("reply"));
        assertEquals(1, power().getTimesRebooted());
        assertEquals("ok", api("factoryReset", session, "{}").getString("reply"));
        // The factory reset broadcast must be addressed to the "android" package.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_FACTORY_RESET.equals(i.getAction()) && "android".equals(i.getPackage())));
    }
}
