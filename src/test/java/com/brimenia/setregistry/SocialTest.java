/*
 * Each test starts signed in, taps through the screens and reads what they show, polling with
 * idleUntil wherever the app fetches over the network. The helpers turn views into comparable
 * strings: rows lays a RecyclerView out tall enough that its rows become children, texts walks a
 * view tree collecting visible, non-empty text, and started flattens the next started intent into
 * its short class name plus sorted extras. outcome tries the possible effects of a button in a
 * fixed order, so a started screen wins over a dialog fragment, a plain dialog, a clipboard copy
 * and, last, the selected bottom tab. Popups and dialogs linger between taps, so closeDialogs runs
 * after each one.
 */
package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.fragments.AchievementDialogFragment;
import com.brimenia.setregistry.fragments.HowItWorksDialogFragment;
import com.brimenia.setregistry.fragments.MedalsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Medals, achievement popups, leaderboard, profiles, activity centre and profile photo, each run
 * from the app's start as the seeded member ada against the local server.
 */
public class SocialTest extends AppTest {
    /**
     * Sign-in token of the seeded member that most tests act as.
     */
    private static final String ADA = "tok-ada-101";

    @Test
    public void medalsTabShowsRankPointsAndAchievementsByCategory() {
        MainActivity main = startSignedIn(ADA);
        View medals = openMedals(main);
        // Rank and points arrive from the server as "x of y" strings.
        assertEquals("2 of 4", text(medals, R.id.rank_value));
        // fetched while the log-in trigger is in flight: before or after it completes Regular (10 points)
        assertTrue(text(medals, R.id.points_value).matches("(50|60) of 280"));
        // The grid holds category header cells as well as achievement cells, so both the headers
        // and their point summaries appear among the texts.
        List<String> grid = texts(rows(medals.findViewById(R.id.achievement_recyclerview)));
        assertTrue(grid.containsAll(List.of("Community", "15 of 80 points", "Collection", "10 of 60 points",
                "Completion", "35 of 105 points", "Competition", "0 of 35 points")));
        // Completion comes before Competition in the grid.
        assertTrue(grid.indexOf("Competition") > grid.indexOf("Completion"));
        // earned ones show their title, open ones what to do; only the medal just earned is marked new
        assertTrue(newMark(medals, "Regular"));
        assertFalse(newMark(medals, "First Log-In"));
        assertTrue(grid.contains("Add a profile photo"));
        // fetched twice: the spinner gone, one set of sticky headers
        assertEquals(View.GONE, medals.findViewById(R.id.progressBar).getVisibility());
        // A single item decoration shows that the sticky header decoration was not added again
        // when the list was fetched a second time.
        assertEquals(1, ((RecyclerView) medals.findViewById(R.id.achievement_recyclerview)).getItemDecorationCount());

        // The help menu item shows HowItWorksDialogFragment.
        shadowOf(main).clickMenuItem(R.id.action_help);
        idleUntil(() -> fragment(main, HowItWorksDialogFragment.class) != null);
        // more than three medals: Play Core's review manager asks the Play Store's review service
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE",
                shadowOf(app()).peekNextStartedService().getAction());
    }

    @Test
    public void achievementPopupsLeadWhereTheirActionsSay() {
        MainActivity main = startSignedIn(ADA);
        View medals = openMedals(main);
        // the log-in at the start completed Regular
        assertEquals("Regular", text(popup(main), R.id.achievement_title));
        // The log-in popup is closed first so that it cannot be taken for the first row's outcome.
        closeDialogs(main);
        // Camera permission is granted so that the scan actions go straight on to the camera
        // screen.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Each row holds the cell text to tap, the label expected on the popup's first action
        // button, and the string that tapping the button must produce, in outcome's format.
        String[][] actions = {
            {"Add a profile photo", "Upload", "dialog Take Photo"},
            {"Log in 25 times", "View Profile", "ProfileActivity memberId=101"},
            {"Scan an item", "Scan", "CameraActivity AutoFocus=true bothSidesRequired=false isWhatIf=false showNextButton=false"},
            {"Scan 5 items", "What If", "CameraActivity AutoFocus=true bothSidesRequired=false isWhatIf=true showNextButton=false"},
            {"Keep 6 active items", "Add Item", "dialog Scan a Cert"},
            {"Build 3 showcases", "Start Set", "StartShowcaseDialogFragment"},
            {"Start 3 sets", "Start Set", "StartSetActivity"},
            {"Start 4 sets", "Find Set", "WebviewActivity title=1962 Coastline Rookies url=http://127.0.0.1:8765/web/view_composite_url/2"},
            {"Complete 2 sets", "Publish Set", "SetDetailActivity setId=501 setName=Harbor Starters showSetHeader=true"},
            {"Complete 3 sets", "Publish Set", "SetDetailActivity setId=501 setName=Harbor Starters showSetHeader=true"},
            {"Complete 5 sets", "Add Item to Set", "SetDetailActivity setId=501 setName=Harbor Starters"},
            {"Start 5 sets", "Go to Set", "SetDetailActivity setId=501 setName=Harbor Starters"},
            {"Keep 25 active items", "Explore", "WebviewActivity title=Explore url=http://127.0.0.1:8765/web/explore_category_url/1"},
            {"Start 6 sets", "Upload", "WebviewActivity title=Set Request url=http://127.0.0.1:8765/web/set_request_url"},
            {"Keep 10 active items", "Go to Inventory", "tab " + R.id.action_item2},
        };
        for (String[] a : actions) {
            View sheet = open(main, medals, a[0]);
            TextView button = sheet.findViewById(R.id.action1);
            // The cell text is the assertion message, so a failure names the row.
            assertEquals(a[0], a[1], button.getText().toString());
            button.performClick();
            assertEquals(a[0], a[2], outcome(main));
            // Dismissing the popup and any dialog it opened keeps each row's outcome apart from
            // the next.
            closeDialogs(main);
        }

        // an earned medal's share card is drawn to a 1080 square PNG and sent
        main.findViewById(R.id.action_item5).performClick();
        open(main, medals, "First Log-In").findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri card = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/png", share.getType());
        // The last segment of the streamed URI names a file under the cache's images folder, and
        // decoding that file checks the drawn width.
        assertEquals(1080, BitmapFactory.decodeFile(new File(new File(main.getCacheDir(), "images"),
                card.getLastPathSegment()).getPath()).getWidth());
    }

    @Test
    public void leaderboardRanksMembersAndOpensPublicProfiles() {
        MainActivity main = startSignedIn(ADA);
        // The test waits for the log-in popup so the log-in's points are counted before the board
        // is fetched.
        idleUntil(() -> popup(main) != null);
        main.findViewById(R.id.leaderboard).performClick();
        Activity board = next(main);
        RecyclerView list = board.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        List<View> rows = rows(list);
        // ranked by points; a private member stays anonymous
        assertEquals(List.of("1", "eve", "85", "2", "ada", "60", "3", "Anonymous", "25", "4", "cora", "15"), texts(rows));
        // The signed-in member's own row gets the green highlight background.
        assertEquals(board.getColor(R.color.green_highlight), ((ColorDrawable) rows.get(1).getBackground()).getColor());
        // The anonymous row is tapped before the first row; the assertion expects the profile of
        // member 105 as the started screen.
        rows.get(2).performClick();
        rows.get(0).performClick();
        assertEquals("ProfileActivity memberId=105", started(board));
    }

    @Test
    public void profilesShowMedalsFeaturedThingsOrThePrivateMessage() {
        MainActivity main = startSignedIn(ADA);
        openMedals(main).findViewById(R.id.profile_button).performClick();
        // profile waits until the content is visible and the menu has been prepared.
        Activity mine = profile(next(main));
        // Points show as earned/total and the medal count as earned/available.
        assertEquals(List.of("ada", "60/280", "2", "5/21"), List.of(text(mine, R.id.username),
                text(mine, R.id.points_value), text(mine, R.id.rank_value), text(mine, R.id.medal_count)));
        assertEquals(5, ((ViewGroup) mine.findViewById(R.id.medals_layout)).getChildCount());
        // About opens a plain dialog whose message is read from its decor view.
        mine.findViewById(R.id.about).performClick();
        assertEquals("Harbor League cards since 1998.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        List<View> sets = rows(mine.findViewById(R.id.set_recyclerview));
        // The first three texts of the first set row are its name, its full set title and a score.
        assertEquals(List.of("Harbor Starters", "1955 Harbor League Starters", "9.17"), texts(sets).subList(0, 3));
        sets.get(0).findViewById(R.id.set_name).performClick();
        assertEquals("WebviewActivity url=http://127.0.0.1:8765/web/website_base/set/501", started(mine));
        assertEquals("04/02/2024", text(rows(mine.findViewById(R.id.showcase_recyclerview)).get(0), R.id.showcase_last_updated));
        rows(mine.findViewById(R.id.inventory_recyclerview)).get(0).performClick();
        // The inventory row starts an implicit ACTION_VIEW with no component, so started reports
        // the action and data.
        assertEquals("android.intent.action.VIEW http://127.0.0.1:8765/web/cert_verification_base_link/40000101", started(mine));
        // The member's own profile offers edit and not contact.
        assertEquals(List.of(true, false), menu(mine));
        shadowOf(mine).clickMenuItem(R.id.action_edit);
        assertEquals("WebviewActivity title=Edit Profile url=http://127.0.0.1:8765/web/profile_base_url/101", started(mine));

        // the member who added ada's cert keeps a private profile
        main.findViewById(R.id.action_item1).performClick();
        idle();
        Activity centre = activityCentre(main);
        // Tapping the message of the first activity row opens the profile of the member it
        // mentions.
        rows(centre.findViewById(R.id.activity_list)).get(0).findViewById(R.id.message).performClick();
        Activity other = profile(next(centre));
        assertEquals(List.of("Anonymous", "This profile is private."), List.of(text(other, R.id.username), text(other, R.id.about)));
        assertEquals(View.GONE, other.findViewById(R.id.recent_medals_container).getVisibility());
        // A private profile offers neither menu item to a visitor.
        assertEquals(List.of(false, false), menu(other));
    }

    @Test
    public void privateMemberSeesAndEditsOwnProfileFromTheLeaderboard() {
        // Signs in as a different seeded member, whose profile is private.
        MainActivity main = startSignedIn("tok-dan-104");
        main.findViewById(R.id.action_item5).performClick();
        View medals = fragment(main, MedalsFragment.class).getView();
        // The rank text is empty until the server answers, so the test waits for it to fill.
        idleUntil(() -> text(medals, R.id.rank_value).length() > 0);
        assertEquals(List.of("3 of 4", "25 of 280"), List.of(text(medals, R.id.rank_value), text(medals, R.id.points_value)));
        medals.findViewById(R.id.leaderboard_button).performClick();
        Activity board = next(main);
        RecyclerView list = board.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        // The member's own row is third, matching the rank of 3 read above.
        View own = rows(list).get(2);
        assertEquals(List.of("3", "dan", "25"), texts(List.of(own)));
        own.performClick();
        Activity profile = profile(next(board));
        assertEquals("dan", text(profile, R.id.username));
        // Being private does not remove edit from the member's own profile.
        assertEquals(List.of(true, false), menu(profile));
        // a public member who shows the email can be contacted
        rows(list).get(3).performClick();
        Activity cora = profile(next(board));
        // Another member's profile offers contact and not edit.
        assertEquals(List.of(false, true), menu(cora));
        shadowOf(cora).clickMenuItem(R.id.action_contact);
        assertEquals("WebviewActivity title=Contact cora url=http://127.0.0.1:8765/web/contact_user_url/103", started(cora));
    }

    @Test
    public void activityCentreAnswersRequestsAndUploadsBothPhotos() throws Exception {
        MainActivity main = startSignedIn(ADA);
        Activity centre = activityCentre(main);
        RecyclerView list = centre.findViewById(R.id.activity_list);
        // The open requests tab lists three requests.
        assertEquals(List.of("Is this item still yours?", "Photos needed", "New slot proposed"), titles(list));
        assertEquals("04/22/2024", text(rows(list).get(0), R.id.date));
        // Tapping a row's subtitle opens the item's screen with its id.
        rows(list).get(0).findViewById(R.id.subtitle).performClick();
        assertEquals("ItemActivityPSA itemId=1005", started(centre));
        tap(list, "Is this item still yours?", "Still Own");
        // An answered request leaves the list, and the toast confirms it.
        idleUntil(() -> titles(list).size() == 2);
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        tap(list, "New slot proposed", "Cancel");
        idleUntil(() -> titles(list).equals(List.of("Photos needed")));

        // Camera permission lets the Upload answer open the camera screen.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        tap(list, "Photos needed", "Upload");
        Intent request = shadowOf(centre).getNextStartedActivity();
        // Robolectric does not launch a started activity, so the camera screen is started here
        // from the captured intent.
        Activity camera = start(request);
        // Two gallery picks, one for each side, of widths 40 and 41. Each result is delivered by
        // hand because Robolectric does not return it.
        for (int side = 0; side < 2; side++) {
            camera.findViewById(R.id.galleryFab).performClick();
            shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(photo(centre, "side" + side + ".jpg", 40 + side)));
        }
        camera.findViewById(R.id.finished).performClick();
        // The camera screen's result is forwarded to the centre as the answer to its request.
        shadowOf(centre).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TextView none = centre.findViewById(R.id.no_items);
        // Once the last request goes, the empty label shows and the list has no rows.
        idleUntil(() -> none.getVisibility() == View.VISIBLE && titles(list).isEmpty());
        assertEquals("No notifications.", none.getText().toString());
        // the server keeps the front photo as the request's history image
        assertEquals(40, BitmapFactory.decodeStream(new URL("http://127.0.0.1:8765/images/request-3-front.jpg").openStream()).getWidth());

        ((TabLayout) centre.findViewById(R.id.activity_tabs)).getTabAt(1).select();
        List<View> history = rows(list);
        assertTrue(texts(history).containsAll(List.of("You chose: Upload", "You chose: Cancel", "You chose: Still Own",
                "Set complete", "New follower")));
        // The last history row, the follow, opens its member's profile from its icon.
        history.get(history.size() - 1).findViewById(R.id.activity_icon).performClick();
        assertEquals("ProfileActivity memberId=103", started(centre));
    }

    @Test
    public void twoAnswersOnTheirWayEachRemoveTheirOwnRequest() throws Exception {
        Activity centre = activityCentre(startSignedIn(ADA));
        RecyclerView list = centre.findViewById(R.id.activity_list);
        tap(list, "Is this item still yours?", "Still Own");
        // away and back (the progress goes) before the first answer shows, then a second answer
        leaveAndReturn(centre);
        // A real-time pause before the second answer, while the main looper is not advanced.
        Thread.sleep(500);
        tap(list, "New slot proposed", "Cancel");
        // Each answer removes only its own request, so the third request is left.
        idleUntil(() -> titles(list).equals(List.of("Photos needed")));
    }

    @Test
    public void historyAvatarsOpenOnlyTheirOwnMembers() throws Exception {
        // four more rows without a member, older than the follow
        restartServer(seed -> {
            // Each copy is seeded row 1 with ids 11 to 14 and an older date built from the loop
            // index.
            JsonArray activities = seed.getAsJsonArray("activities");
            for (int i = 1; i <= 4; i++) {
                JsonObject old = activities.get(1).getAsJsonObject().deepCopy();
                old.addProperty("id", 10 + i);
                old.addProperty("date", "2024-01-0" + i + "T00:00:00");
                activities.add(old);
            }
        });
        Activity centre = activityCentre(startSignedIn(ADA));
        RecyclerView list = centre.findViewById(R.id.activity_list);
        // to and fro between the tabs the history rows come back in recycled views
        for (int tab : new int[] {1, 0, 1}) {
            ((TabLayout) centre.findViewById(R.id.activity_tabs)).getTabAt(tab).select();
            // rows is called after each tab switch so the views are laid out and recycled between
            // the tabs.
            rows(list);
        }
        assertEquals(List.of("Set complete", "New follower"), titles(list).subList(0, 2));
        // The first history row has no member, so tapping its icon must start nothing.
        rows(list).get(0).findViewById(R.id.activity_icon).performClick();
        assertNull(started(centre));
    }

    @Test
    public void requestAnsweredElsewhereShowsTheErrorAndStays() {
        MainActivity main = startSignedIn(ADA);
        Activity first = activityCentre(main);
        // A second activity centre is started directly and holds its own copy of the requests.
        Activity second = start(new Intent(main, ActivityActivity.class));
        RecyclerView list = second.findViewById(R.id.activity_list);
        idleUntil(() -> titles(list).size() == 3);
        tap(list, "Is this item still yours?", "Release");
        idleUntil(() -> titles(list).size() == 2);
        RecyclerView stale = first.findViewById(R.id.activity_list);
        // The first centre still shows the request that the second one released, so answering it
        // fails on the server.
        tap(stale, "Is this item still yours?", "Still Own");
        idleUntil(() -> "Network error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed answer keeps all three rows.
        assertEquals(3, titles(stale).size());
    }

    @Test
    public void newProfilePhotoFromTheDrawerEarnsItsMedalOnce() throws Exception {
        MainActivity main = startSignedIn(ADA);
        idleUntil(() -> popup(main) != null);
        closeDialogs(main);
        // The avatar of the drawer header's current account opens the photo source choices.
        View avatar = BaseApplication.getNavDrawer().getHeader().findViewById(R.id.material_drawer_account_header_current);
        for (int upload = 1; upload <= 2; upload++) {
            avatar.performClick();
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("Photo Library", choices.getAdapter().getItem(1));
            // Position 1 is the Photo Library choice checked above, which fires ACTION_PICK.
            choices.performItemClick(null, 1, 1);
            Intent pick = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(main, "me.jpg", 60)));
            // The expected stored image name ends with the upload number, 1 and then 2.
            String url = "http://127.0.0.1:8765/web/profile_image_base_url/member-101-" + upload + ".jpg";
            // Success is seen through the URI of the drawer profile's icon, read from the header
            // view's tag.
            idleUntil(() -> url.equals(((IProfile) avatar.getTag(R.id.material_drawer_profile_header)).getIcon().getUri().toString()));
            assertEquals("Profile photo updated.", ShadowToast.getTextOfLatestToast());
            // The server keeps the picked photo at its width of 60.
            assertEquals(60, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
            if (upload == 1) {
                // the profile achievement check completes Say Cheese; a second photo completes nothing
                idleUntil(() -> popup(main) != null);
                assertEquals("Say Cheese", text(popup(main), R.id.achievement_title));
                closeDialogs(main);
            }
        }
        // A further second of main looper time with no popup shows that the second photo completed
        // no medal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(popup(main));
    }

    @Test
    public void aProfileThatCannotLoadSaysSo() {
        MainActivity main = startSignedIn(ADA);
        View medals = openMedals(main);
        // The server stops after the medals tab has loaded, so only the profile fetch fails.
        server.stop();
        medals.findViewById(R.id.profile_button).performClick();
        Activity profile = next(main);
        idleUntil(() -> profile.findViewById(R.id.profile_progress).getVisibility() == View.GONE);
        assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraProfilePhotoArrivesAfterTheScreenIsRecreated() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a resolvable camera app, so that an ACTION_IMAGE_CAPTURE intent finds a
        // handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity main = startSignedIn(ADA);
        idleUntil(() -> popup(main) != null);
        closeDialogs(main);
        BaseApplication.getNavDrawer().getHeader().findViewById(R.id.material_drawer_account_header_current).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent capture = shadowOf(main).getNextStartedActivity();
        // While the camera is open the main screen is recreated; the camera writes its photo
        Activity again = recreate(main);
        // The photo is written under the capture intent's output URI name in the external pictures
        // directory, as a camera would. The result then goes to the recreated activity, not to the
        // one that asked.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idleUntil(() -> "Profile photo updated.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // Waits for the log-in popup and the first medals list, shows the Medals tab and returns its
    // view once the list is fetched again.
    private static View openMedals(MainActivity main) {
        MedalsFragment medals = fragment(main, MedalsFragment.class);
        RecyclerView grid = medals.getView().findViewById(R.id.achievement_recyclerview);
        idleUntil(() -> popup(main) != null && grid.getAdapter() != null);
        // The first adapter is kept so that the wait can tell the second fetch's adapter from it.
        RecyclerView.Adapter<?> first = grid.getAdapter();
        main.findViewById(R.id.action_item5).performClick();
        idleUntil(() -> grid.getAdapter() != first && text(medals.getView(), R.id.rank_value).length() > 0);
        return medals.getView();
    }

    // Waits for the profile to arrive and its menu to be prepared.
    private static Activity profile(Activity profile) {
        idleUntil(() -> profile.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        idle();
        return profile;
    }

    // Whether the profile menu shows "edit" and "contact".
    private static List<Boolean> menu(Activity profile) {
        // Edit and contact visibility is read from the toolbar menu, in that order.
        Menu menu = ((Toolbar) profile.findViewById(R.id.tabanim_toolbar)).getMenu();
        return List.of(menu.findItem(R.id.action_edit).isVisible(), menu.findItem(R.id.action_contact).isVisible());
    }

    // Opens the activity centre from the home toolbar and waits for its list.
    private static Activity activityCentre(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_activity);
        Activity centre = next(main);
        // The list is filled once at least one title is present.
        idleUntil(() -> !titles(centre.findViewById(R.id.activity_list)).isEmpty());
        return centre;
    }

    /**
     * The title of each laid-out row, in order.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(text(row, R.id.title));
        }
        return titles;
    }

    // Taps the button with the label in the row with the title.
    private static void tap(RecyclerView list, String title, String label) {
        for (View row : rows(list)) {
            // A row with another title gets an empty FrameLayout, so the inner loop runs zero
            // times for it and one loop serves all rows.
            ViewGroup buttons = text(row, R.id.title).equals(title) ? row.findViewById(R.id.action_container) : new FrameLayout(row.getContext());
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (((TextView) buttons.getChildAt(i)).getText().toString().equals(label)) {
                    buttons.getChildAt(i).performClick();
                    return;
                }
            }
        }
        // Reached only when no row with the title has a button with that label.
        throw new AssertionError("no button " + label);
    }

    // A JPEG photo of the width (3:4) in the app's files, as a gallery hands it over.
    private static Uri photo(Context context, String name, int width) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The height is width × 4 / 3 in integer arithmetic: 40 gives 53 and 60 gives 80.
            Bitmap.createBitmap(width, width * 4 / 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    // Taps the grid cell showing the text and returns the popup's view.
    private static View open(MainActivity main, View medals, String cell) {
        for (View row : rows(medals.findViewById(R.id.achievement_recyclerview))) {
            // Matches any row whose visible texts include the cell text, header cells included,
            // and clicks each such row.
            if (texts(List.of(row)).contains(cell)) {
                row.performClick();
            }
        }
        idleUntil(() -> popup(main) != null);
        return popup(main);
    }

    /**
     * Whether the first cell holding the text shows its new badge; fails when no cell holds it.
     */
    private static boolean newMark(View medals, String cell) {
        for (View row : rows(medals.findViewById(R.id.achievement_recyclerview))) {
            if (texts(List.of(row)).contains(cell)) {
                return row.findViewById(R.id.new_badge).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no cell " + cell);
    }

    /**
     * The view of the last AchievementDialogFragment found, or null when there is none.
     */
    private static View popup(FragmentActivity activity) {
        AchievementDialogFragment popup = fragment(activity, AchievementDialogFragment.class);
        return popup == null ? null : popup.getView();
    }

    // Closes every dialog the app shows.
    private static void closeDialogs(FragmentActivity activity) {
        // dismissAllowingStateLoss does not fail when state has already been saved, for example
        // after an action has started another screen.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
        // The latest plain dialog is closed too, because not every dialog is a fragment.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        // fragment matches subclasses, so this waits until no DialogFragment of any kind is left.
        idleUntil(() -> fragment(activity, DialogFragment.class) == null);
    }

    // What an action led to: the started screen and its extras, a dialog fragment, a dialog's
    // first choice, the copied text or the tab shown.
    private static String outcome(MainActivity main) {
        String started = started(main);
        if (started != null) {
            return started;
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The achievement popup is left out, since it may still be present when the action
            // opens another dialog fragment.
            if (f instanceof DialogFragment && !(f instanceof AchievementDialogFragment)) {
                return f.getClass().getSimpleName();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            // A plain AlertDialog is reported by its first list entry, for example "dialog Take
            // Photo".
            return "dialog " + ((AlertDialog) dialog).getListView().getAdapter().getItem(0);
        }
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            return "copied " + clipboard.getPrimaryClip().getItemAt(0).getText();
        }
        // When nothing else happened, the bottom bar's selected item id is reported, matching "tab
        // " plus the id in the table.
        return "tab " + ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId();
    }

    // The screen the activity started last with its extras (or the action and data), else null.
    private static String started(Activity activity) {
        // The main looper runs first so that pending starts are recorded.
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent with no component is implicit and is reported as its action and data; null
        // means nothing was started.
        if (next == null || next.getComponent() == null) {
            return next == null ? null : next.getAction() + " " + next.getData();
        }
        // getShortClassName starts with a dot for a class in the app's package, and substring(1)
        // drops the dot, so ".ProfileActivity" becomes "ProfileActivity".
        StringBuilder s = new StringBuilder(next.getComponent().getShortClassName().substring(1));
        Bundle extras = next.getExtras();
        // TreeSet sorts the extra keys so that the string compares in a stable order. Null extras
        // give just the class name.
        for (String key : new TreeSet<>(extras == null ? List.of() : extras.keySet())) {
            s.append(' ').append(key).append('=').append(extras.get(key));
        }
        return s.toString();
    }

    private static void idle() {
        // Advances the main looper by 100 ms, running posted work and short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The last matching fragment wins; null when none matches.
            found = type.isInstance(f) ? type.cast(f) : found;
        }
        return found;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Lays the list out tall enough for all its rows and returns them.
    private static List<View> rows(RecyclerView list) {
        // The exact height of 40000 makes the list lay out all its rows as children. rows reads
        // children, not adapter positions.
        int tall = View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), tall);
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    // The texts of the visible text views under the views, in order.
    private static List<String> texts(List<View> views) {
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            // An invisible view is skipped together with its whole subtree.
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Empty text is left out, so blank labels never shift the positions of the texts.
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts.addAll(texts(List.of(((ViewGroup) v).getChildAt(i))));
                }
            }
        }
        return texts;
    }
}
