package com.welrivio.nanoweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.welrivio.nanoweb.device.Device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the real service on the stand-in device for each test and talks to it over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NanoWebTestBase {
    /**
     * The Robolectric application of the current test, set again before each test.
     */
    protected Application app;
    private ServiceController<NanoWebService> service;

    /** The status and body of one HTTP exchange. */
    protected static class Reply {
        public int status;
        public byte[] body;
        public String contentType;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install(app);
        // create() runs only onCreate and sends no start command, so the server must come up from
        // onCreate alone.
        service = Robolectric.buildService(NanoWebService.class).create();
    }

    @After
    public void stopDevice() {
        // Runs onDestroy so the next test's service starts without this one still running.
        service.destroy();
    }

    protected static Reply request(String method, String path, String contentType, byte[] body, String authorization) throws IOException {
        // Every call opens a new connection to the fixed loopback port, so no state is kept
        // between requests on the client side.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        c.setRequestMethod(method);
        // The upload and /config tests pass the session id here in the header, not in a JSON body.
        if (authorization != null) c.setRequestProperty("authorization", authorization);
        // A body and its Content-Type are only sent when a body is given, so GETs carry neither.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        Reply r = new Reply();
        r.status = c.getResponseCode();
        r.contentType = c.getContentType();
        // HttpURLConnection throws from getInputStream at status 400 and above, so error bodies
        // are read from getErrorStream, which can return null and then leaves the body empty.
        try (InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) in.transferTo(bytes);
            r.body = bytes.toByteArray();
        }
        return r;
    }

    protected static Reply get(String path) throws IOException {
        return request("GET", path, null, null, null);
    }

    /** POST /api/json with fields given as JSON text. */
    protected static JSONObject api(String fid, String sessionId, String fields) throws IOException {
        // The fields text is parsed and then written out again with WriteMapNullValue so that
        // names mapped to null reach the server.
        JSONObject json = new JSONObject().fluentPut("fid", fid).fluentPut("sessionId", sessionId)
                .fluentPut("fields", JSONObject.parseObject(fields));
        Reply r = request("POST", "/api/json", "application/json", JSONObject.toJSONString(json, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8), null);
        // The status is not checked; the body is always parsed as JSON.
        return JSONObject.parseObject(r.text());
    }

    protected static String login() throws IOException {
        // Uses the default password and returns null when the login is refused, which tests use to
        // check a password change.
        return api("login", null, "{\"password\": \"admin\"}").getString("sessionId");
    }

    /** Delivers what was posted to the main looper, such as broadcasts. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
