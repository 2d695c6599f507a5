/*
 * Checks what the started service serves without a login: the admin page for "/", for its aliases
 * and for any unknown path, static files with types chosen by their extension, a logo taken from a
 * configured file with a default when that file is absent, and 404 for missing or ".." cache
 * paths. It also checks that the boot receiver starts the service.
 */
package com.welrivio.nanoweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StartTest extends NanoWebTestBase {

    @Test
    public void startedServiceServesTheAdminPage() throws Exception {
        // Every unknown path answers with the same page, so the page's script can route by path.
        Reply index = get("/");
        assertEquals(200, index.status);
        assertTrue(index.text().contains("/static/js/app.js"));
        assertEquals(index.text(), get("/index").text());
        assertEquals(index.text(), get("/index.html").text());
        assertEquals(index.text(), get("/no/such/page").text());
        assertEquals(index.text(), get("/about/summary").text());

        Reply script = get("/static/js/app.js");
        // The content type follows the file extension.
        assertEquals("application/javascript", script.contentType);
        assertTrue(script.text().contains("/api/json"));
        assertEquals("image/x-icon", get("/favicon.ico").contentType);
    }

    @Test
    public void logoIsTheConfiguredFileElseTheDefault() throws Exception {
        // With nothing configured, a non-empty default PNG is served.
        Reply standard = get("/custom/logo.png");
        assertEquals(200, standard.status);
        assertEquals("image/png", standard.contentType);
        assertTrue(standard.body.length > 0);

        File custom = File.createTempFile("logo", ".png");
        Files.write(custom.toPath(), new byte[]{1, 2, 3});
        // The Settings.Global key names a file path, and its bytes are served unchanged.
        Settings.Global.putString(app.getContentResolver(), "YKM_KEY_WEBLOGO_PATH", custom.getPath());
        assertArrayEquals(new byte[]{1, 2, 3}, get("/custom/logo.png").body);

        // A path that does not exist falls back to the default logo, byte for byte.
        Settings.Global.putString(app.getContentResolver(), "YKM_KEY_WEBLOGO_PATH", custom.getPath() + ".missing");
        assertArrayEquals(standard.body, get("/custom/logo.png").body);
    }

    @Test
    public void missingOrClimbingCacheFileIsNotFound() throws Exception {
        Reply missing = get("/temp/img/none.png");
        assertEquals(404, missing.status);
        // The 404 reply has a body that contains the status number.
        assertTrue(missing.text().contains("404"));
        // A path that climbs out of the image directory with ".." is answered 404.
        assertEquals(404, get("/temp/img/../x.png").status);
    }

    @Test
    public void bootStartsTheService() {
        // onReceive is called directly, and the shadow records the service it started.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NanoWebService.class.getName(), started.getComponent().getClassName());
    }
}
