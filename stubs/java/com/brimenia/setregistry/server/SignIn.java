// Stand-in for the app's web API (a working replacement): the plain sign-in page that sets the member cookie.
package com.brimenia.setregistry.server;

import java.util.Map;

/**
 * Replaces the sign-in web service with one form at /web/normal_membership_url. A right user name
 * and password set the cookie srtoken (string cookie_name) to the member's token for 127.0.0.1.
 */
public class SignIn {

    private static final String FORM = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
            + "<title>Sign in</title></head><body><h1>Sign in</h1>%s"
            + "<form method=\"post\" action=\"/web/normal_membership_url\">"
            + "<p><label>User name <input name=\"username\"></label></p>"
            + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
            + "<p><label><input type=\"checkbox\" id=\"RememberMe\" name=\"RememberMe\" value=\"true\"> Remember me</label></p>"
            + "<p><button type=\"submit\">Sign in</button></p></form></body></html>";

    /**
     * Adds the sign-in page to the server.
     */
    public static void register(LocalServer server) {
        server.page("normal_membership_url", ex -> {
            if (!ex.getRequestMethod().equals("POST")) {
                LocalServer.send(ex, 200, "text/html", String.format(FORM, ""));
                return;
            }
            Map<String, String> form = Call.params(ex);
            Store.Member m = server.store.memberByName(String.valueOf(form.get("username")));
            if (m == null || !m.password.equals(form.get("password"))) {
                LocalServer.send(ex, 200, "text/html", String.format(FORM, "<p id=\"error\">Wrong user name or password.</p>"));
                return;
            }
            ex.getResponseHeaders().add("Set-Cookie", LocalServer.COOKIE + "=" + m.token + "; Path=/");
            LocalServer.send(ex, 200, "text/html", "<!DOCTYPE html><html><head><title>Signed in</title></head>"
                    + "<body><p>Signed in as " + m.displayName + ".</p></body></html>");
        });
    }
}
