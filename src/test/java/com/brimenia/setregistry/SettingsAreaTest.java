/*
 * Exercises the drawer, settings, about screen, in-app web page, feedback card and inventory lock,
 * signed in with one of two member tokens. Results are checked either through the activity intents
 * the app starts, caught by after, or by fetching the member's stored preferences from the server
 * with prefs and waiting for them to change. Settings rows are tapped through the list adapter's
 * position for each preference key, and openSettings lets values posted on load land before a test
 * acts. The web page test takes the engine's part itself, calling the client callbacks and pushing
 * history entries by hand.
 */
package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drawer, settings, about, in-app web pages, feedback card and the inventory lock. */
public class SettingsAreaTest extends AppTest {
    /**
     * Member whose inventory lock is scheduled for a later date range.
     */
    private static final String ADA = "tok-ada-101";
    /**
     * Member whose inventory is locked when the test starts.
     */
    private static final String CORA = "tok-cora-103";

    @Test
    public void drawerEntriesOpenWhatTheyName() {
        MainActivity main = startSignedIn(ADA);
        assertEquals(str(R.string.awards_url), drawer(main, R.string.awards).getStringExtra("url"));
        Intent request = drawer(main, R.string.set_request);
        assertEquals(str(R.string.set_request), request.getStringExtra("title"));
        assertEquals(str(R.string.set_request_url), request.getStringExtra("url"));
        // External links carry their target in the intent's data, not in a "url" extra.
        assertEquals(str(R.string.collectors_club_join_url), drawer(main, R.string.collectors_club).getDataString());
        assertEquals(str(R.string.market_url) + str(R.string.certverification_package),
                drawer(main, R.string.certverification_name).getDataString());
        assertEquals(str(R.string.facebook_url), drawer(main, R.string.follow_facebook).getDataString());
        assertEquals(str(R.string.instagram_url), drawer(main, R.string.follow_instagram).getDataString());
        assertEquals(str(R.string.twitter_url), drawer(main, R.string.follow_twitter).getDataString());
        assertEquals(AboutActivity.class.getName(), drawer(main, R.string.about).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), drawer(main, R.string.settings).getComponent().getClassName());
        // Feedback starts a chooser; mailedTo unwraps it to the address.
        assertEquals(str(R.string.app_feedback_email), mailedTo(drawer(main, R.string.feedback)));

        tapDrawer(main, R.string.contact_sr_cs);
        android.app.AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        // The contact dialog's negative button dials the phone number as a tel: URI.
        Intent call = after(() -> contact.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + str(R.string.sr_customer_service_phone), call.getDataString());
        // The dialog is opened a second time to try its positive button, which mails the service
        // address.
        tapDrawer(main, R.string.contact_sr_cs);
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.sr_customer_service_email),
                mailedTo(after(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick())));
    }

    @Test
    public void settingsShowAndSaveTheMembersPreferences() {
        PreferenceFragmentCompat settings = openSettings(ADA);
        SwitchPreference images = settings.findPreference("official_images_pref");
        SwitchPreference lock = settings.findPreference("lock_inventory_pref");
        assertTrue(images.isEnabled() && images.isChecked());
        assertTrue(lock.isChecked());
        // The summary shows the stored lock dates in month/day/year form.
        assertEquals("Lock scheduled from 06/01/2099 to 06/30/2099.", lock.getSummary().toString());
        assertEquals("Version 3.8.10", settings.findPreference("about_preference").getTitle().toString());

        // The licences screen pauses Settings; back from it, the switches still post
        Intent licences = after(() -> tap(settings, "licenses_preference"));
        assertEquals(OssLicensesMenuActivity.class.getName(), licences.getComponent().getClassName());
        // The licences screen pauses Settings; leaveAndReturn pauses and resumes it before the
        // switches are tried again.
        leaveAndReturn(settings.requireActivity());
        tap(settings, "official_images_pref");
        // Waits until the server has stored EnableOfficialImages as false.
        idleUntil(() -> !prefs(ADA).get("EnableOfficialImages").getAsBoolean());
        tap(settings, "lock_inventory_pref");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.unlock_inventory_warning), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Turning the lock off asks first; the positive button confirms, and the server then drops
        // InventoryLock entirely.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !prefs(ADA).has("InventoryLock"));
        assertFalse(lock.isChecked());
    }

    @Test
    public void lockRules() {
        PreferenceFragmentCompat settings = openSettings(ADA);
        SwitchPreference lock = settings.findPreference("lock_inventory_pref");
        // Cancelling the warning keeps the scheduled lock
        tap(settings, "lock_inventory_pref");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // settle gives a wrongly posted change time to land before the checks.
        settle();
        assertTrue(lock.isChecked());
        // The scheduled start date is kept, and the inventory is still not locked now.
        assertEquals("2099-06-01T00:00:00", prefs(ADA).getAsJsonObject("InventoryLock").get("StartDate").getAsString());
        assertFalse(prefs(ADA).get("IsInventoryLocked").getAsBoolean());
        // Off and on again: a lock in force from today for 30 days
        tap(settings, "lock_inventory_pref");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !prefs(ADA).has("InventoryLock"));
        tap(settings, "lock_inventory_pref");
        // Turning the switch on again creates a lock in force, so IsInventoryLocked becomes true.
        idleUntil(() -> prefs(ADA).get("IsInventoryLocked").getAsBoolean());
    }

    @Test
    public void lockedInventoryShowsItsDatesAndUnlocks() {
        MainActivity main = startSignedIn(CORA);
        // The banner belongs to the screen behind action_item2.
        main.findViewById(R.id.action_item2).performClick();
        View banner = main.findViewById(R.id.inventory_locked_container);
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Your inventory is locked from 01/01/2024 to 12/31/2099.", text(main, R.id.inventory_locked_message));
        main.findViewById(R.id.unlock_inventory).performClick();
        // Unlocking hides the banner at once, checked without waiting; the server catches up
        // afterwards.
        assertEquals(View.GONE, banner.getVisibility());
        idleUntil(() -> !prefs(CORA).get("IsInventoryLocked").getAsBoolean());
        assertFalse(prefs(CORA).has("InventoryLock"));
    }

    @Test
    public void hidePricesTakesEffect() {
        // (the add-to-collection switch is run by CertTest's add-to-collection test)
        tap(openSettings(ADA), "hide_prices_pref");
        // A fresh signed-in main reads the changed preference, so the prices subheader is gone.
        MainActivity main = startSignedIn(ADA);
        main.findViewById(R.id.action_item2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.prices_subheader).getVisibility());
    }

    @Test
    public void aboutShowsVersionCompanyAndPrivacy() {
        MainActivity main = startSignedIn(ADA);
        tapDrawer(main, R.string.about);
        Activity about = next(main);
        // About shows "Version: 3.8.10", with a colon, unlike the "Version 3.8.10" title in
        // Settings.
        assertEquals("Version: 3.8.10", text(about, R.id.version));
        about.findViewById(R.id.about).performClick();
        assertEquals(str(R.string.about_company), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Intent privacy = after(() -> about.findViewById(R.id.privacy).performClick());
        assertEquals(str(R.string.privacy_policy_url), privacy.getDataString());
    }

    @Test
    public void webPageOpensWithTitleReloadsAndGoesBack() throws Exception {
        MainActivity main = startSignedIn(ADA);
        tapDrawer(main, R.string.set_request);
        WebviewActivity web = (WebviewActivity) next(main);
        assertEquals(str(R.string.set_request), web.getSupportActionBar().getTitle().toString());
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView engine = shadowOf(view);
        String first = engine.getLastLoadedUrl();
        assertEquals(str(R.string.set_request_url), first);
        // The web engine's part: show the page and follow its link to the awards
        String html = http(first, null, null);
        engine.pushEntryToHistory(first);
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(href.find());
        String link = URI.create(first).resolve(href.group(1)).toString();
        // false means the WebView follows the link itself rather than the app handing it off.
        assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(view, link));
        engine.getWebViewClient().onPageStarted(view, link, null);
        engine.pushEntryToHistory(link);

        // A pull: the spinner shows until the page has loaded again
        SwipeRefreshLayout refresh = web.findViewById(R.id.refreshLayout);
        refresh.setRefreshing(true);
        // The refresh listener is private, so it is read by reflection and called as a pull would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh reloads the current page, the link, and the spinner stops once that page
        // finishes.
        assertEquals(link, engine.getLastLoadedUrl());
        engine.getWebViewClient().onPageStarted(view, link, null);
        engine.getWebViewClient().onPageFinished(view, link);
        assertFalse(refresh.isRefreshing());

        // The page's file input: the chooser is closed without a pick, and the page hears so
        List<Uri[]> picked = new ArrayList<>();
        // picked::add is the page's callback, and the chooser is asked for images only.
        engine.getWebChromeClient().onShowFileChooser(view, picked::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // Returning RESULT_CANCELED for the chooser intent must still answer the page, with one
        // null entry.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(1, picked.size());
        assertEquals(null, picked.get(0));
        // The first back goes to the previous page in the history; the second, with no history
        // left, finishes the activity.
        web.onBackPressed();
        assertEquals(first, view.getUrl());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void feedbackLikeOpensTheStorePageAndTheCardStaysAnswered() {
        MainActivity main = startSignedIn(ADA);
        assertEquals(View.VISIBLE, main.findViewById(R.id.feedbackCard).getVisibility());
        main.findViewById(R.id.feedback_like).performClick();
        // The first like only changes the card's message to the review prompt.
        assertEquals(str(R.string.app_review_prompt), text(main, R.id.feedback_message));
        // The second like opens the store page and shows the thanks message.
        Intent store = after(() -> main.findViewById(R.id.feedback_like).performClick());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith(str(R.string.market_url)));
        assertEquals(str(R.string.feedback_thanks), text(main, R.id.feedback_message));
        // A fresh sign-in hides the card, so the answer persists.
        assertEquals(View.GONE, startSignedIn(ADA).findViewById(R.id.feedbackCard).getVisibility());
    }

    @Test
    public void feedbackDislikeOpensTheFeedbackEmail() {
        MainActivity main = startSignedIn(ADA);
        main.findViewById(R.id.feedback_dislike).performClick();
        assertEquals(str(R.string.send_feedback_prompt), text(main, R.id.feedback_message));
        // After a dislike, the same like button sends the feedback email.
        assertEquals(str(R.string.app_feedback_email), mailedTo(after(() -> main.findViewById(R.id.feedback_like).performClick())));
    }

    private PreferenceFragmentCompat openSettings(String token) {
        MainActivity main = startSignedIn(token);
        tapDrawer(main, R.string.settings);
        SettingsActivity activity = (SettingsActivity) next(main);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        // Waits until the lock switch is enabled before anything is tapped.
        idleUntil(() -> settings.findPreference("lock_inventory_pref").isEnabled());
        // The switches the answer set post their values back; let those land first
        settle();
        return settings;
    }

    // Taps the drawer entry with the label and returns the intent it starts.
    private static Intent drawer(MainActivity main, int label) {
        return after(() -> tapDrawer(main, label));
    }

    private static void tap(PreferenceFragmentCompat settings, String key) {
        // The list is passed through layout so its holders exist; each key is mapped to its
        // adapter position, and that row's view is clicked.
        RecyclerView list = layout(settings.getListView());
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // Runs the action and returns the activity intent it started.
    private static Intent after(Runnable action) {
        // Each call takes one queued intent, so the loop empties the queue and the intent read
        // afterwards is the action's own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop intents started earlier
        }
        action.run();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void settle() {
        // Idles for 600 ms of wall-clock time whatever the app does.
        long end = System.currentTimeMillis() + 600;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static String mailedTo(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must wrap an email intent; its first EXTRA_EMAIL address is returned.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject prefs(String token) {
        // Reads the member's stored preferences from the server and parses them as a JSON object.
        return new Gson().fromJson(http("get_member_preferences_url", token, null), JsonObject.class);
    }
}
