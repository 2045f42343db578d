/*
 * Robolectric tests that start MainActivity with a seeded member's token, often after
 * restartServer rewrites the seed JSON, and then drive the main looper until the screen shows what
 * the server answered. Waits go through idleUntil instead of direct assertions, because dashboard
 * text, cards and badges only fill in after requests complete. The tests check Home dashboard
 * values, medal cards, the tab shell and its badge, the drawer header, the what's-new dialog shown
 * once, late answers after leaving, and sign-out state.
 */
package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brimenia.setregistry.fragments.HomeFragment;
import com.brimenia.setregistry.fragments.InventoryFragment;
import com.brimenia.setregistry.fragments.MedalsFragment;
import com.brimenia.setregistry.fragments.SetsFragment;
import com.brimenia.setregistry.fragments.ShowcasesFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen and its Home tab, signed in as the seeded member ada. */
public class MainScreenTest extends AppTest {

    /**
     * Throws NullPointerException when the id is not in the tree and ClassCastException when the
     * view is not a TextView, so a missing view fails the test right away.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class of the only visible fragment that is not a dialog, null when none is
     * visible, and Object.class when two or more are visible, so a check against a tab class fails
     * while tabs overlap.
     */
    private static Class<?> visibleTab(MainActivity main) {
        Class<?> visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && !(f instanceof androidx.fragment.app.DialogFragment)) {
                // For example, a visible HomeFragment gives HomeFragment.class; a second visible
                // fragment then turns the result into Object.class.
                visible = visible == null ? f.getClass() : Object.class;
            }
        }
        return visible;
    }

    @Test
    public void homeShowsTheDashboardTheServerComputed() {
        MainActivity main = startSignedIn("tok-ada-101");
        // Both the view and non-empty text are required: the view exists before the dashboard
        // answer arrives, so checking only for the view would pass too early.
        idleUntil(() -> main.findViewById(R.id.highestGradedSetName) != null
                && text(main.findViewById(R.id.highestGradedSetName), R.id.highestGradedSetName).length() > 0);
        View home = main.getWindow().getDecorView();
        // These counts and set names are what the default seed yields for ada.
        assertEquals("1", text(home, R.id.completeSetsValue));
        assertEquals("1", text(home, R.id.incompleteSetsValue));
        assertEquals("4", text(home, R.id.activeItemsValue));
        assertEquals("1", text(home, R.id.soldItemsValue));
        assertEquals("Coastline Run", text(home, R.id.highestGradedSetName));
        assertEquals("Harbor Starters", text(home, R.id.highestRatedSetName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.medalsCard).getVisibility());
        // Polled rather than asserted, as the banner may turn visible only after the dashboard
        // text has filled in.
        idleUntil(() -> home.findViewById(R.id.bannerCard).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.welcomeCard).getVisibility());
        idleUntil(() -> main.findViewById(R.id.activity_item_badge) != null
                && "3".equals(text(main.getWindow().getDecorView(), R.id.activity_item_badge)));
    }

    @Test
    public void allMedalsCardOpensTheMedalsTab() throws Exception {
        // Marks every seeded achievement as completed, with a fixed timestamp, for the member at
        // index 4.
        restartServer(seed -> {
            JsonObject done = new JsonObject();
            for (JsonElement a : seed.getAsJsonArray("achievements")) {
                done.addProperty(a.getAsJsonObject().get("id").getAsString(), "2024-01-01T08:00:00");
            }
            // Index 4 must be the member whose token, tok-eve-105, is used below; otherwise the
            // complete card never shows.
            seed.getAsJsonArray("members").get(4).getAsJsonObject().add("completed", done);
        });
        MainActivity main = startSignedIn("tok-eve-105");
        idleUntil(() -> main.findViewById(R.id.achievementsCompleteCard).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.medals_button).performClick();
        // Passes only once the Medals tab is the single visible tab.
        idleUntil(() -> visibleTab(main) == MedalsFragment.class);
    }

    @Test
    public void upcomingMedalsAreTheNextTwoInProgressOrNone() throws Exception {
        // ben: nothing done, and nothing his log-in completes
        restartServer(seed -> {
            seed.getAsJsonArray("members").get(1).getAsJsonObject().addProperty("agreedToEula", true);
            JsonArray open = new JsonArray();
            for (JsonElement a : seed.getAsJsonArray("achievements")) {
                // String.matches tests the whole rule, so only rules exactly "logins" or "photo"
                // are dropped; signing in then completes nothing.
                if (!a.getAsJsonObject().get("rule").getAsString().matches("logins|photo")) {
                    open.add(a);
                }
            }
            seed.add("achievements", open);
        });
        ViewGroup cards = startSignedIn("tok-ben-102").findViewById(R.id.container_linear_layout);
        // With two or more open achievements, exactly two upcoming cards appear; the next line
        // checks that they differ.
        idleUntil(() -> cards.getChildCount() == 2);
        assertNotEquals(text(cards.getChildAt(0), R.id.upcoming_medal_title), text(cards.getChildAt(1), R.id.upcoming_medal_title));

        // With an empty achievement list the Home medals card is hidden.
        restartServer(seed -> seed.add("achievements", new JsonArray()));
        View home = startSignedIn("tok-ada-101").getWindow().getDecorView();
        idleUntil(() -> text(home, R.id.highestGradedSetName).length() > 0);
        assertEquals(View.GONE, home.findViewById(R.id.medalsCard).getVisibility());
    }

    @Test
    public void answersArrivingAfterHomeIsLeftAreDropped() {
        // the dashboard fetched again on coming back to Home
        MainActivity main = startSignedIn("tok-ada-101");
        idleFor(1000);
        // Switching to Inventory and back to Home fetches the dashboard again; the activity is
        // then closed while answers may still be pending. The test has no assertions and passes if
        // nothing throws.
        main.findViewById(R.id.action_item2).performClick();
        main.findViewById(R.id.action_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        close(main);
        idleFor(1000);

        // a what-if that fails
        MainActivity again = startSignedIn("tok-ada-101");
        idleFor(1000);
        ((TextView) again.findViewById(R.id.whatIfField)).setText("40000301");
        // Stopping the server makes the what-if request fail, and the activity is closed before
        // that failure is delivered.
        server.stop();
        again.findViewById(R.id.whatIfSubmit).performClick();
        close(again);
        idleFor(1000);
    }

    @Test
    public void shellShowsProfileWhatsNewOnceTabsAndTheMedalBadge() {
        MainActivity main = startSignedIn("tok-ada-101");
        View header = BaseApplication.getNavDrawer().getHeader();
        idleUntil(() -> "ada".equals(text(header, com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name)));
        assertEquals("ada@example.test", text(header, com.mikepenz.materialdrawer.R.id.material_drawer_account_header_email));

        // Picks the showing AlertDialog whose message is the what's-new text; if there is none,
        // whatsNew stays null and the click below throws.
        AlertDialog whatsNew = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString()
                    .equals(main.getString(R.string.what_new_message))) {
                whatsNew = (AlertDialog) d;
            }
        }
        whatsNew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Her fifth log-in completes a medal: the popup shows and the medals tab gets a badge.
        idleUntil(() -> main.findViewById(R.id.badge_text) != null);
        // The medal badge reads one after her log-in completes a medal.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.badge_text));
        // Back from another screen the badge is still one; seeing the medals clears it
        leaveAndReturn(main);

        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        // items[i] pairs with shown[i]; visiting Medals clears the badge, and ending on Home
        // leaves the screen where it started.
        int[] items = {R.id.action_item2, R.id.action_item3, R.id.action_item4, R.id.action_item5, R.id.action_item1};
        Class<?>[] shown = {InventoryFragment.class, SetsFragment.class, ShowcasesFragment.class, MedalsFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            tabs.setSelectedItemId(items[i]);
            // Copied into a final local so the lambda captures this iteration's class.
            Class<?> expected = shown[i];
            idleUntil(() -> visibleTab(main) == expected);
        }
        assertEquals(null, main.findViewById(R.id.badge_text));

        // Clears the recorded dialogs so the loop below sees only those from the relaunch and can
        // check that what's-new is not shown a second time.
        ShadowDialog.reset();
        // next follows the activity that launch routes to, which must be MainActivity for a stored
        // token.
        MainActivity again = (MainActivity) next(launch());
        idleUntil(() -> again.findViewById(R.id.highestGradedSetName) != null
                && text(again.getWindow().getDecorView(), R.id.highestGradedSetName).length() > 0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            assertTrue(message == null || !message.getText().toString()
                    .equals(RuntimeEnvironment.getApplication().getString(R.string.what_new_message)));
        }
        assertEquals(MainActivity.class, again.getClass());
    }

    @Test
    public void logOutFromTheDrawerClearsTheTokenAndCookies() {
        MainActivity main = startSignedIn("tok-ada-101");
        // Plants a cookie for the auth URL so its removal on sign-out can be observed.
        CookieManager.getInstance().setCookie(main.getString(R.string.auth_base_url), "srtoken=tok-ada-101");
        tapDrawer(main, R.string.logout);
        assertEquals(LoginActivity.class, next(main).getClass());
        // The token is overwritten with an empty string rather than removed, so the null default
        // would not be returned.
        assertEquals("", main.getSharedPreferences(main.getString(R.string.local_only_prefs_key), 0)
                .getString(main.getString(R.string.accessTokenKey), null));
        assertEquals(null, CookieManager.getInstance().getCookie(main.getString(R.string.auth_base_url)));
    }
}
