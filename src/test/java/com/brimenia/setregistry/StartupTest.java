/*
 * Drives the app from its launch activity under Robolectric against a local test server and checks
 * where each start leads: a maintenance dialog, three onboarding pages, the web log-in page, the
 * terms dialog or the main screen. Each test launches and then follows, through next, the activity
 * the previous one started. The app's local-only shared preferences carry the first-launch flag
 * and access token between steps, and the WebView cookie store carries the sign-in. Log-in is
 * imitated by posting the form over HTTP, storing the returned cookie in CookieManager, then
 * calling the page's JavaScript bridge by hand.
 */
package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.brimenia.setregistry.server.LocalServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Startup routing, onboarding, log in and the terms, run from the app's start. */
public class StartupTest extends AppTest {

    /**
     * Opens the same preferences file the app uses, named by the local_only_prefs_key resource, so
     * tests can read and preset the flag and token it stores.
     */
    private static SharedPreferences prefs() {
        Context ctx = RuntimeEnvironment.getApplication();
        return ctx.getSharedPreferences(ctx.getString(R.string.local_only_prefs_key), Context.MODE_PRIVATE);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void maintenanceFromTheDatabaseStopsTheStart() throws Exception {
        // The seed marks the service inactive and gives the title the dialog is expected to show.
        restartServer(seed -> {
            seed.getAsJsonObject("firebase").addProperty("isServiceActive", false);
            seed.getAsJsonObject("firebase").addProperty("title", "Down for upkeep");
        });
        Activity splash = launch();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Down for upkeep", shadowOf(dialog).getTitle().toString());
        // Confirming the maintenance dialog must finish the splash without starting any other
        // activity.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(splash::isFinishing);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onboardingPagesThenLogin() {
        // A fresh start with no stored first-launch flag is expected to route to onboarding.
        Activity onboarding = next(launch());
        ViewPager pager = onboarding.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        onboarding.findViewById(R.id.intro_btn_next).performClick();
        onboarding.findViewById(R.id.intro_btn_next).performClick();
        // Two clicks of next move from page 0 to page 2, the third and last page.
        idleUntil(() -> pager.getCurrentItem() == 2);
        // The pager holds more than one page as children, so the finish button is found by
        // matching page three's title rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView label = pager.getChildAt(i).findViewById(R.id.section_label);
            if (label.getText().toString().equals(string(R.string.section_three_title))) {
                pager.getChildAt(i).findViewById(R.id.intro_btn_finish).performClick();
            }
        }
        assertEquals(LoginActivity.class, next(onboarding).getClass());
        // The read defaults to true, so false shows the finish step wrote the flag.
        assertEquals(false, prefs().getBoolean(string(R.string.isFirstLaunchKey), true));
    }

    /** Signs in on the server's sign-in page as a browser would and returns its cookie. */
    private static String signInOnPage(String name, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(string(R.string.normal_membership_url)).openConnection();
        // Redirects are not followed, so the Set-Cookie of the sign-in response itself is read and
        // its status must be 200.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The fields are not URL-encoded, so names and passwords passed here must need no
            // escaping.
            out.write(("username=" + name + "&password=" + password + "&RememberMe=on").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        // Gives null when the response sets no cookie, as the wrong-password test expects.
        return post.getHeaderField("Set-Cookie");
    }

    private static LoginActivity loginScreen() {
        // commit writes synchronously, so the flag is stored before launch and onboarding is
        // skipped.
        prefs().edit().putBoolean(string(R.string.isFirstLaunchKey), false).commit();
        LoginActivity login = (LoginActivity) next(launch());
        WebView webview = login.findViewById(R.id.login_webview);
        assertEquals(string(R.string.normal_membership_url), shadowOf(webview).getLastLoadedUrl());
        return login;
    }

    /**
     * Robolectric does not run the page's script, so the test calls the interface registered as
     * "Android" directly, as the page would after sign-in.
     */
    private static void pageCallsBridge(LoginActivity login) {
        WebView webview = login.findViewById(R.id.login_webview);
        ((LoginActivity.MyJavascriptInterface) shadowOf(webview).getJavascriptInterface("Android")).showWebView();
    }

    @Test
    public void logInStoresTheCookieAsTokenAndOpensMain() throws Exception {
        LoginActivity login = loginScreen();
        CookieManager.getInstance().setCookie(string(R.string.auth_base_url), signInOnPage("ada", "ada-pass"));
        pageCallsBridge(login);
        assertEquals(MainActivity.class, next(login).getClass());
        // The stored token is the one the server ties to ada's session, not the cookie text
        // itself.
        assertEquals("tok-ada-101", prefs().getString(string(R.string.accessTokenKey), ""));
    }

    @Test
    public void logInWithAnUnknownTokenShowsTheAuthenticationError() throws Exception {
        LoginActivity login = loginScreen();
        // A wrong password gives no cookie, so a cookie named by cookie_name with an unknown value
        // is set instead and the token lookup fails.
        assertEquals(null, signInOnPage("ada", "wrong"));
        CookieManager.getInstance().setCookie(string(R.string.auth_base_url), string(R.string.cookie_name) + "=stale");
        pageCallsBridge(login);
        // The log-in screen is started again, an authentication toast is shown and no token is
        // kept.
        assertEquals(LoginActivity.class, next(login).getClass());
        assertEquals(string(R.string.authentication_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString(string(R.string.accessTokenKey), ""));
    }

    @Test
    public void aFailedDashboardSignsOutWithTheGenericError() {
        // The server knows no member with this token, so the dashboard call fails and the app
        // clears the token and returns to log in.
        signIn("tok-nobody");
        Activity splash = launch();
        assertEquals(LoginActivity.class, next(splash).getClass());
        assertEquals(string(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString(string(R.string.accessTokenKey), ""));
    }

    @Test
    public void backingOutOfTheSplashOpensNothing() {
        signIn("tok-ada-101");
        Activity splash = launch();
        // After backing out and idling two seconds, the splash must not start the activity it was
        // routing to.
        splash.onBackPressed();
        idleFor(2000);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aPauseWhileTheDashboardLoadsStillOpensMain() throws Exception {
        signIn("tok-ada-101");
        Activity splash = launch();
        // The splash is paused and resumed while the network is slowed, and must still open Main
        // once the dashboard arrives.
        slowNetwork(() -> {
            idleFor(2000);
            leaveAndReturn(splash);
        });
        assertEquals(MainActivity.class, next(splash).getClass());

        // The same on the log-in page, right after the web sign-in
        prefs().edit().putString(string(R.string.accessTokenKey), "").commit();
        // The token is cleared first so this launch routes to the log-in page again.
        LoginActivity login = loginScreen();
        CookieManager.getInstance().setCookie(string(R.string.auth_base_url), signInOnPage("ada", "ada-pass"));
        pageCallsBridge(login);
        leaveAndReturn(login);
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void acceptingTheTermsOpensMainAndIsRemembered() throws Exception {
        // This member has not agreed to the terms, so the splash shows the dialog tagged tocDialog
        // instead of opening Main.
        signIn("tok-ben-102");
        Activity splash = launch();
        idleUntil(() -> splash.getFragmentManager().findFragmentByTag("tocDialog") != null);
        DialogFragment terms = (DialogFragment) splash.getFragmentManager().findFragmentByTag("tocDialog");
        // not recorded while the server is down: the terms stay to be agreed to again
        server.stop();
        ((AlertDialog) terms.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        // A failed agreement must leave the dialog open so it can be confirmed again.
        assertTrue(terms.getDialog().isShowing());
        // The server is restarted on port 8765 before the second confirmation.
        server = LocalServer.start(8765);
        ((AlertDialog) terms.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivity main = (MainActivity) next(splash);
        idleUntil(() -> main.findViewById(R.id.welcomeCard) != null
                && main.findViewById(R.id.welcomeCard).getVisibility() == android.view.View.VISIBLE);
        // A fresh launch goes straight to Main, showing the agreement was recorded.
        assertEquals(MainActivity.class, next(launch()).getClass());
    }
}
