/*
 * Checks how sessions gate the JSON API: login hands out a session id, and every other fid except
 * init answers "Authorization" without a current one. Only the most recent login's session works.
 * The password checked by login can be changed through changePassword, and uploads check the
 * session sent in the authorization header.
 */
package com.welrivio.nanoweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SessionTest extends NanoWebTestBase {
    /**
     * The reply text the service gives when a session is missing or no longer current.
     */
    static final String AUTHORIZATION = "Authorization";

    @Test
    public void loginOpensASessionThatOtherFidsNeed() throws Exception {
        // Both a null and an empty session id are refused.
        assertEquals(AUTHORIZATION, api("queryFields", null, "{\"language\": null}").getString("reply"));
        assertEquals(AUTHORIZATION, api("queryFields", "", "{\"language\": null}").getString("reply"));

        String session = login();
        assertNotNull(session);
        assertEquals("en", api("queryFields", session, "{\"language\": null}").getJSONObject("fields").getString("language"));

        // A second login ends the first session, so only one session is valid at a time.
        String second = login();
        assertEquals(AUTHORIZATION, api("queryFields", session, "{\"language\": null}").getString("reply"));
        assertEquals("ok", api("queryFields", second, "{\"language\": null}").getString("reply"));
    }

    @Test
    public void wrongPasswordIsRefusedAndKeepsTheSession() throws Exception {
        String session = login();
        // A wrong password returns no session id and leaves the existing session usable.
        var refused = api("login", null, "{\"password\": \"wrong\"}");
        assertEquals("password error", refused.getString("reply"));
        assertNull(refused.getString("sessionId"));
        assertEquals("ok", api("queryFields", session, "{}").getString("reply"));
    }

    @Test
    public void initAnswersWithoutASession() throws Exception {
        // init is the one fid that needs no session and still returns fields.
        var init = api("init", null, "{}");
        assertEquals("ok", init.getString("reply"));
        assertEquals("en", init.getJSONObject("fields").getString("language"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        String session = login();
        // A wrong old password leaves "admin" in force, so the next default login still succeeds.
        assertEquals("password error",
                api("changePassword", session, "{\"oldPassword\": \"nope\", \"newPassword\": \"secret1\"}").getString("reply"));
        assertNotNull(login());

        session = login();
        assertEquals("ok", api("changePassword", session, "{\"oldPassword\": \"admin\", \"newPassword\": \"secret1\"}").getString("reply"));
        // After the change the default password is refused and only the new one opens a session.
        assertNull(login());
        assertNotNull(api("login", null, "{\"password\": \"secret1\"}").getString("sessionId"));
    }

    @Test
    public void uploadWithoutTheSessionIsRefused() throws Exception {
        login();
        // The header carries a stale value and the body is only a closing boundary; the exact
        // reply text, spacing included, is compared.
        Reply r = request("POST", "/upload/webserver", "multipart/form-data; boundary=b", "--b--\r\n".getBytes(), "stale");
        assertEquals("{ \"reply\": \"Authorization\"}", r.text());
    }
}
