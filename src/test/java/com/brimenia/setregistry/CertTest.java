/*
 * Drives the home screen, the inventory tab and the scanner against the local server, signed in
 * through AppTest's helpers with seeded member tokens, and waits with idleUntil for the view,
 * dialog or toast that each answer changes. Scans skip the camera: scan pulls the barcode
 * processor out of CameraActivity's camera source by reflection and hands it a made-up detection.
 * Before any step that opens an alert, shown records how many dialogs have been shown so far, and
 * alert then looks only at the dialogs shown after that count, so an alert left from an earlier
 * step is not picked up. quickAdd and whatIf return once a view changes, not after a fixed time.
 */
package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brimenia.setregistry.fragments.AchievementDialogFragment;
import com.brimenia.setregistry.fragments.InventoryFragment;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * Adding items by cert number (typed or scanned), what-if and removal requests, against the
 * certs seeded in the local server.
 */
public class CertTest extends AppTest {

    /**
     * Quick add from three places: the upcoming medal's action on home, the home card's field, and
     * the inventory tab's floating button menu.
     */
    @Test
    public void quickAddByTypedCertFromHomeInventoryAndAddItemDialog() {
        MainActivity main = startSignedIn("tok-cora-103");
        // The window's root view, so every home-card view can be looked up by id from one place.
        View home = main.findViewById(R.id.quickAddField).getRootView();
        // add-item dialog, from the upcoming medal's action (cora's next medal: 3 items)
        idleUntil(() -> text(home, R.id.action_button).equals(main.getString(R.string.action_add_item)));
        // Count of dialogs shown before the tap, so alert(n) finds the list dialog the action
        // button opens.
        int n = shown();
        home.findViewById(R.id.action_button).performClick();
        // Taps list position 1 of that alert; the quick-add dialog fragment tagged "dialog" is
        // expected to appear from it.
        alert(n).getListView().performItemClick(null, 1, 1);
        View dialog = quickAddDialog(main);
        assertEquals("1962 Coastline Rookies #9 Al Pike was added to your inventory.", quickAdd(dialog, "40000303"));
        // The coin view shows once the add succeeds, in the dialog as on the home card.
        assertTrue(dialog.findViewById(R.id.quickAddViewCoin).isShown());
        // achievement waits for the AchievementDialogFragment's view and reads its title.
        assertEquals("Set Builder", achievement(main));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();

        // Home card: already yours, then a cert the server does not know
        assertEquals("Cert 40000303 is already in your inventory.", quickAdd(home, "40000303"));
        // Adding an owned cert still shows the coin, which leads to the item already held.
        assertTrue(home.findViewById(R.id.quickAddViewCoin).isShown());
        home.findViewById(R.id.quickAddViewCoin).performClick();
        // The coin only records the intent here; it is read, not started.
        Intent item = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemActivityPSA.class.getName(), item.getComponent().getClassName());
        assertEquals(1103, item.getIntExtra("itemId", 0));
        // For a cert the server does not know, the coin is hidden again.
        assertEquals("Cert 99999999 was not found.", quickAdd(home, "99999999"));
        assertEquals(View.GONE, home.findViewById(R.id.quickAddViewCoin).getVisibility());
        // An autograph authentication is no graded item: the app says so
        n = shown();
        // Submitted directly rather than through quickAdd, because the answer checked here is an
        // alert's title, not the result text quickAdd waits on.
        type(home, R.id.quickAddField, "50000001");
        home.findViewById(R.id.quickAddSubmit).performClick();
        assertEquals(main.getString(R.string.dnaCardMessageTitle), text(alert(n), androidx.appcompat.R.id.alertTitle));

        // Inventory tab: FAB menu, enter cert
        main.findViewById(R.id.action_item2).performClick();
        // fragment returns the first InventoryFragment the support manager holds; its view holds
        // the floating buttons and the list.
        View inventory = fragment(main, InventoryFragment.class).getView();
        // The primary button opens the menu first; enterCertFAB is only tapped after it.
        inventory.findViewById(R.id.primaryFab).performClick();
        inventory.findViewById(R.id.enterCertFAB).performClick();
        assertEquals("1962 Coastline Rookies #8 Jo Hale was added to your inventory.", quickAdd(quickAddDialog(main), "40000302"));
        // Closing the dialog reloads the list, last added first: her oldest item comes last
        ((AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog())
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The list reloads in the background, so the wait covers both the count of 4 and the title
        // of the last row.
        RecyclerView list = inventory.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter().getItemCount() == 4 && text(row(list, 3), R.id.title).endsWith("Ray Vance"));
    }

    /**
     * Scanner flow: an autograph cert, a cert added at once, a cert added with photos, and a
     * failed add.
     */
    @Test
    public void scanSlabToQuickAddOrAddWithImages() throws Exception {
        MainActivity main = startSignedIn("tok-cora-103");
        // openCamera grants the camera permission, taps the camera button and starts the
        // CameraActivity that the tap asks for.
        CameraActivity cam = openCamera(main, R.id.quickAddCamera);
        // An autograph authentication gets its own message, and scanning goes on
        int n = shown();
        // Detection id 3 in ITF format; the value is passed to the app exactly as written.
        scan(cam, 3, Barcode.ITF, "0050000002");
        // left while it looks the cert up and back
        leaveAndReturn(cam);
        assertEquals(main.getString(R.string.dnaCardMessageTitle), text(alert(n), androidx.appcompat.R.id.alertTitle));
        n = shown();
        scan(cam, 1, Barcode.ITF, "0040000303");
        AlertDialog found = alert(n);
        // The found alert lists set, player and grade on two lines.
        assertEquals("1962 Coastline Rookies Al Pike\nGrade: NM 7", text(found, android.R.id.message));
        n = shown();
        // The neutral button adds the item; a new alert with the added message follows.
        click(found, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog added = alert(n);
        assertEquals("1962 Coastline Rookies #9 Al Pike was added to your inventory.", text(added, android.R.id.message));
        click(added, AlertDialog.BUTTON_NEUTRAL);

        // Add Images: one photo taken, one picked, uploaded after the add
        n = shown();
        // A QR code carrying a cert URL rather than a bare number.
        scan(cam, 2, Barcode.QR_CODE, "http://127.0.0.1:8765/cert/40000302");
        // The positive button keeps the scanner open for photos, with the cert's details shown in
        // certDetails.
        click(alert(n), AlertDialog.BUTTON_POSITIVE);
        assertEquals("1962 Coastline Rookies Jo Hale\nNM-MT 8", text(cam.getWindow().getDecorView(), R.id.certDetails));
        // The shutter takes one photo; the image strip becomes visible once it holds a picture.
        cam.findViewById(R.id.shutter).performClick();
        idleUntil(() -> cam.findViewById(R.id.imageList).getVisibility() == View.VISIBLE);
        cam.findViewById(R.id.galleryFab).performClick();
        // The gallery button starts ACTION_PICK for a result; the test answers with a 64 by 48
        // JPEG written to the scanner's cache.
        Intent pick = shadowOf(cam).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File jpeg = new File(cam.getCacheDir(), "back.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        n = shown();
        // Quick Add here adds the item and then its photos; the added alert's positive button
        // opens the new item, id 1104.
        cam.findViewById(R.id.quickAdd).performClick();
        added = alert(n);
        assertEquals("1962 Coastline Rookies #8 Jo Hale was added to your inventory.", text(added, android.R.id.message));
        click(added, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1104, shadowOf(cam).getNextStartedActivity().getIntExtra("itemId", 0));

        // The server gone at Quick Add: the button is back for another try
        n = shown();
        scan(cam, 4, Barcode.QR_CODE, "http://127.0.0.1:8765/cert/40000301");
        click(alert(n), AlertDialog.BUTTON_POSITIVE);
        // The server is stopped after the lookup, so only the add request meets a dead server.
        server.stop();
        cam.findViewById(R.id.quickAdd).performClick();
        // On failure the button comes back and its progress indicator is hidden.
        idleUntil(() -> cam.findViewById(R.id.quickAdd).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cam.findViewById(R.id.quickAddProgress).getVisibility());
    }

    /**
     * What-if by typed cert on home, then by scan, where the results come in a dialog.
     */
    @Test
    public void whatIfByTypedCertAndByScan() throws Exception {
        MainActivity main = startSignedIn("tok-ada-101");
        View home = main.findViewById(R.id.whatIfField).getRootView();
        RecyclerView list = whatIf(home, "40000302");
        // row lays the list out before reading a holder, since the list has no size of its own
        // here.
        View row = row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Coastline Run", text(row, R.id.setName));
        assertEquals("4.000", text(row, R.id.currentRating));
        // The up-pointing triangle (U+25B2) marks a value the cert would raise.
        assertEquals("\u25B2 7.200", text(row, R.id.whatIfRating));
        assertEquals("9.000", text(row, R.id.whatIfGrade));
        whatIf(home, "40000304");
        // With no upgrade the list gives way to a message naming the cert.
        assertEquals("40000304 would not upgrade any of your sets.", text(home, R.id.whatIfNoUpgrades));

        CameraActivity cam = openCamera(main, R.id.whatIfCamera);
        scan(cam, 1, Barcode.QR_CODE, "http://127.0.0.1:8765/cert/40000301");
        // frameworkDialog waits for the android.app.DialogFragment tagged "whatIfDialog" and its
        // dialog.
        Dialog dialog = frameworkDialog(cam, "whatIfDialog");
        assertEquals("1 set would improve", text(dialog, androidx.appcompat.R.id.alertTitle));
        row = row(dialog.findViewById(R.id.whatIfResultList), 0);
        assertEquals("Harbor Starters", text(row, R.id.setName));
        assertEquals("9.167", text(row, R.id.currentRating));
        assertEquals("\u25B2 9.333", text(row, R.id.whatIfGrade));
    }

    @Test
    public void scrolledWhatIfResultsShowOnlyImprovedValuesInGreen() throws Exception {
        // Adds 18 sets for member 101 on composite 1 with ids 510 to 527; i / 6 == 1 picks slot 13
        // with item 1003 for i of 6 to 11, slot 12 with item 1002 otherwise; for example i = 7
        // gives "13":1003 and i = 12 gives "12":1002.
        restartServer(seed -> {
            for (int i = 0; i < 18; i++) {
                // Tom Ortiz MINT 9 raises the grade of the first and last six, the rank of the middle six
                seed.getAsJsonArray("sets").add(JsonParser.parseString("{\"id\":" + (510 + i) + ",\"memberId\":101,"
                        + "\"compositeId\":1,\"name\":\"Copy " + i + "\",\"slots\":{" + (i / 6 == 1 ? "\"13\":1003}}" : "\"12\":1002}}")));
            }
        });
        CameraActivity cam = openCamera(startSignedIn("tok-ada-101"), R.id.whatIfCamera);
        scan(cam, 1, Barcode.QR_CODE, "http://127.0.0.1:8765/cert/40000301");
        RecyclerView list = frameworkDialog(cam, "whatIfDialog").findViewById(R.id.whatIfResultList);
        // A 600 px tall viewport holds only some rows, so scrolling reuses view holders for new
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
        // 40 steps of 100 px each cover up to 4000 px; the scroll runs after each pass, so the
        // first pass checks the unscrolled rows.
        for (int step = 0; step < 40; step++, list.scrollBy(0, 100)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int id : new int[] {R.id.whatIfRank, R.id.whatIfRating, R.id.whatIfGrade}) {
                    TextView value = list.getChildAt(i).findViewById(id);
                    // The message is the value's text; the check fails if the text starts with the
                    // triangle and the color is not green, or the other way round.
                    assertEquals(value.getText().toString(), value.getText().toString().startsWith("\u25B2"),
                            value.getCurrentTextColor() == cam.getColor(R.color.green_accent));
                }
            }
        }
    }

    @Test
    public void removalRequestForAnotherMembersCert() {
        // Cert 40000201 is owned by another member, so the app offers a removal request instead of
        // an add.
        MainActivity main = startSignedIn("tok-ada-101");
        View home = main.findViewById(R.id.quickAddField).getRootView();
        type(home, R.id.quickAddField, "40000201");
        home.findViewById(R.id.quickAddSubmit).performClick();
        click((AlertDialog) frameworkDialog(main, "removalRequestDialog"), AlertDialog.BUTTON_POSITIVE);
        // Waits for any toast, then checks its text.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your request was sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removalRequestAfterTurningTheDevice() throws Exception {
        // The same removal request, reached by scan and sent after the scanner is recreated.
        CameraActivity cam = openCamera(startSignedIn("tok-ada-101"), R.id.quickAddCamera);
        int n = shown();
        scan(cam, 1, Barcode.ITF, "0040000201");
        // The neutral button of the found alert leads to the removal request dialog.
        click(alert(n), AlertDialog.BUTTON_NEUTRAL);
        // Waits for the dialog first, so the recreation happens while it is showing.
        frameworkDialog(cam, "removalRequestDialog");
        // recreate returns the new CameraActivity; the dialog must be shown again there.
        Dialog dialog = frameworkDialog(recreate(cam), "removalRequestDialog");
        // The cert number is checked with a space on each side so that it matches as a whole word.
        assertTrue(text(dialog, R.id.dialogMessage).contains(" 40000201 "));
        click((AlertDialog) dialog, AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your request was sent.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The "add_to_collection_pref" setting decides whether a quick add also fills the member's
     * set.
     */
    @Test
    public void addToCollectionSettingDecidesWhetherTheAddFillsTheSet() {
        MainActivity main = startSignedIn("tok-ada-101");
        View home = main.findViewById(R.id.quickAddField).getRootView();
        // the Settings switch "Add to Collection"
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("add_to_collection_pref", false).commit();
        // With the setting off the added cert still upgrades one set, so it was not placed in a
        // set.
        quickAdd(home, "40000301");
        assertEquals(1, whatIf(home, "40000301").getAdapter().getItemCount());
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("add_to_collection_pref", true).commit();
        quickAdd(home, "40000302");
        whatIf(home, "40000302");
        // With the setting on the added cert fills its set and upgrades none.
        assertEquals("40000302 would not upgrade any of your sets.", text(home, R.id.whatIfNoUpgrades));
    }

    // Types the cert into the quick-add field of the card or dialog, submits it, returns the answer.
    private static String quickAdd(View root, String cert) {
        // The text before submitting is kept so the wait can tell when the answer arrives.
        TextView result = root.findViewById(R.id.quickAddResult);
        String before = result.getText().toString();
        type(root, R.id.quickAddField, cert);
        root.findViewById(R.id.quickAddSubmit).performClick();
        // The answer must differ from the text already shown, or idleUntil fails after 15 s.
        idleUntil(() -> !result.getText().toString().equals(before));
        return result.getText().toString();
    }

    private static RecyclerView whatIf(View home, String cert) {
        type(home, R.id.whatIfField, cert);
        home.findViewById(R.id.whatIfSubmit).performClick();
        // Returns once the submit button is visible again.
        idleUntil(() -> home.findViewById(R.id.whatIfSubmit).getVisibility() == View.VISIBLE);
        return home.findViewById(R.id.whatIfResultList);
    }

    // The dialog of the app's android.app.DialogFragment with the tag, once shown.
    private static Dialog frameworkDialog(Activity activity, String tag) {
        // A one-element array lets the lambda hand the found fragment out of the wait.
        android.app.DialogFragment[] f = new android.app.DialogFragment[1];
        // Waits for both the fragment and its dialog, since the fragment is added before its
        // dialog is created.
        idleUntil(() -> (f[0] = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null);
        return f[0].getDialog();
    }

    private static View quickAddDialog(FragmentActivity activity) {
        DialogFragment[] dialog = new DialogFragment[1];
        idleUntil(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")) != null
                && dialog[0].getDialog() != null);
        // The decor view, so ids inside the dialog can be looked up.
        return dialog[0].getDialog().getWindow().getDecorView();
    }

    // Grants the camera, opens the scanner from the button and lets the preview surface appear.
    private static CameraActivity openCamera(MainActivity main, int button) {
        // Granted before the tap, so the app starts the scanner rather than asking for the
        // permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(button).performClick();
        CameraActivity cam = (CameraActivity) next(main);
        SurfaceView surface = (SurfaceView) ((ViewGroup) cam.findViewById(R.id.preview)).getChildAt(0);
        // The test calls surfaceCreated on every callback registered with the fake holder, as a
        // real surface would on creation.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
        return cam;
    }

    // Hands a barcode to the processor the app set on its detector, as the detector does.
    @SuppressWarnings("unchecked")
    private static void scan(CameraActivity cam, int id, int format, String value) throws Exception {
        // mCameraSource is read from CameraActivity itself; mDetector is looked up on the camera
        // source's runtime class.
        Object detector = field(field(cam, CameraActivity.class, "mCameraSource"), null, "mDetector");
        Detector.Processor<Barcode> processor = null;
        // The processor field is found by its type, not its name; if several matched, the last one
        // would be used.
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                processor = (Detector.Processor<Barcode>) f.get(detector);
            }
        }
        Barcode barcode = new Barcode();
        barcode.format = format;
        barcode.rawValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(id, barcode);
        // The detections hold one barcode under the given id, empty metadata, and true for an
        // operational detector.
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // With no type given the owner's runtime class is used; getDeclaredField sees only fields
        // declared on that exact class.
        Field f = (type == null ? owner.getClass() : type).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static int shown() {
        // Every dialog shown so far in the test, showing or not.
        return ShadowDialog.getShownDialogs().size();
    }

    // The alert dialog shown since the given count of shown dialogs (popups may show above it).
    private static AlertDialog alert(int since) {
        AlertDialog[] alert = new AlertDialog[1];
        idleUntil(() -> {
            // Only dialogs shown after the given count are looked at; the last alert that is still
            // showing wins.
            for (Dialog d : ShadowDialog.getShownDialogs().subList(since, shown())) {
                if (d instanceof AlertDialog && d.isShowing()) {
                    alert[0] = (AlertDialog) d;
                }
            }
            return alert[0] != null;
        });
        return alert[0];
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the main-looper work the button's click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String achievement(FragmentActivity activity) {
        Fragment[] popup = new Fragment[1];
        // Waits for both the fragment and its view before reading the title.
        idleUntil(() -> (popup[0] = fragment(activity, AchievementDialogFragment.class)) != null && popup[0].getView() != null);
        return text(popup[0].getView(), R.id.achievement_title);
    }

    private static Fragment fragment(FragmentActivity activity, Class<?> type) {
        // First fragment of the given type in the support manager, or null if none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at 1080 by 1920, so only rows that fit in that height get a view
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(View root, int field, String text) {
        ((TextView) root.findViewById(field)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // Looks the id up inside the dialog's window.
        return text(dialog.getWindow().getDecorView(), id);
    }
}
