/*
 * Runs the inventory screens from the app's launch, signed in with seeded tokens, and reads the
 * results the local server sends back. Screens open in a chain: a tap makes an activity ask for
 * another, started waits for that intent, AppTest's start builds the activity, and back hands the
 * child's result code and intent to its parent with receiveResult, as the system would. Lists are
 * read through row, which lays the RecyclerView out at 1080 by 5000 so every row gets a holder,
 * and through names, which cuts each title down to the player's name. Photos come from jpeg, which
 * writes a 40 by 30 JPEG into the cache.
 */
package com.brimenia.setregistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.brimenia.setregistry.fragments.InventoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The inventory jobs from the app's start against the local server: add by hand, browse, view,
 * edit and delete an item, add photos to it and view them full screen.
 */
public class InventoryTest extends AppTest {

    @Test
    public void addItemByHandFromSpecSearch() throws IOException {
        // Cora, token 103, starts with two items; the add below makes three.
        MainActivity main = startSignedIn("tok-cora-103");
        View inv = inventory(main);
        // addByHand opens the menu, taps the manual entry and returns the intent it started; start
        // then builds the add screen.
        Intent request = addByHand(main, inv);
        AddInventoryActivity add = (AddInventoryActivity) start(request);
        // pickSpec waits until the search gives exactly one suggestion and taps it, which fills
        // description, card number and spec number.
        pickSpec(add, "harbor dorn");
        assertEquals("1955 Harbor League #5 Max Dorn", text(add, R.id.descriptionEditText));
        assertEquals("5", text(add, R.id.cardNoEditText));
        assertEquals("7002", text(add, R.id.specNoEditText));

        type(add, R.id.gradeEditText, "NM 7");
        type(add, R.id.myCost, "30");
        type(add, R.id.currentValue, "80");
        type(add, R.id.source, "Flea market");
        add.findViewById(R.id.datePurchased).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 is March, since DatePicker months start at 0; the field shows it as 03.
        date.updateDate(2024, 2, 15);
        tap(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("03/15/2024", text(add, R.id.datePurchased));

        add.findViewById(R.id.addImageLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = started(add);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));

        // Leaving with unsaved data asks first: Cancel stays, Save saves
        add.onBackPressed();
        // The neutral button (Cancel) keeps the screen open.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(add.isFinishing());
        add.onBackPressed();
        // The positive button saves; the screen finishes once the save returns.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(add::isFinishing);
        assertEquals("Item added.", ShadowToast.getTextOfLatestToast());
        // Hands the add screen's result to the main screen as the system would when it closes.
        back(main, request, add);

        RecyclerView list = inv.findViewById(R.id.list);
        // The list reloads in the background, so the wait is on the count of 3.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        View row = row(list, 0);
        assertEquals("1955 Harbor League #5 Max Dorn", text(row, R.id.title));
        assertEquals("NM 7", text(row, R.id.grade));
        // The price guide value comes from the spec: the item was added by its spec number
        assertEquals("$75.00", text(row, R.id.price_guide_value));
        assertEquals("$80.00", text(row, R.id.user_value));
        assertEquals("Total cost: $290.00", text(inv, R.id.total_cost));
        row.findViewById(R.id.thumbnail).performClick();
        // The thumbnail opens the image viewer with the item's image URLs, served from member
        // 103's folder for item 1103.
        ArrayList<String> images = started(main).getStringArrayListExtra("images");
        assertTrue(images.get(0), images.get(0).startsWith("http://127.0.0.1:8765/images/103/1103/image_"));
    }

    @Test
    public void browseInventory() throws Exception {
        // Keeps the controller so the main screen can be paused and resumed later.
        ActivityController<MainActivity> main = main("tok-ada-101");
        View inv = inventory(main.get());
        RecyclerView list = inv.findViewById(R.id.list);
        // Active items (not sold), last added first; totals over the items not sold
        assertEquals("Sam Reyes, Lou Brandt, Tom Ortiz, Ray Vance", names(list));
        assertEquals("Total cost: $610.00", text(inv, R.id.total_cost));
        // The spinner's items are totals; its selection chooses which one shows.
        Spinner values = inv.findViewById(R.id.total_price_spinner);
        assertEquals("Total auction value: $1,775.00", values.getSelectedItem());
        values.setSelection(2);
        assertEquals("My value total: $1,000.00", values.getSelectedItem());

        FloatingSearchView search = inv.findViewById(R.id.floating_search_view);
        // search focuses the bar, waits for focus, then sets the query text.
        search(search, "harbor mint");
        assertEquals("Ray Vance", names(list));
        // Clears the query so the full list returns before the filter is tried.
        search(search, "");
        search.clearSearchFocus();

        Spinner filter = inv.findViewById(R.id.filterSpinner);
        // Filter position 4 leaves only Al Pike, who is not among the active items above.
        filter.setSelection(4);
        idleUntil(() -> names(list).equals("Al Pike"));
        filter.setSelection(0);
        ((Spinner) inv.findViewById(R.id.sortSpinner)).setSelection(4);
        // The order is checked as a whole; sort position 4 puts Tom Ortiz after Ray Vance.
        idleUntil(() -> names(list).equals("Sam Reyes, Lou Brandt, Ray Vance, Tom Ortiz, Al Pike"));
        inv.findViewById(R.id.sortOrder).performClick();
        // Toggling the order is checked as its own list, not as the reverse of the one before.
        assertEquals("Al Pike, Tom Ortiz, Ray Vance, Sam Reyes, Lou Brandt", names(list));

        // Changed elsewhere, then pulled in
        http("update_item_url", "tok-ada-101", "itemid=1001&price=500&displaygrade=MINT%2B+8.5");
        // pull makes the layout start a refresh and calls its listener, so the list is fetched
        // again.
        pull(inv.findViewById(R.id.refreshLayout));
        // Row 2 is waited on for the new value, since the refresh ends in the background.
        idleUntil(() -> text(row(list, 2), R.id.user_value).equals("$500.00"));
        assertEquals("MINT+ 8.5", text(row(list, 2), R.id.grade));
        assertEquals("My value total: $1,500.00", values.getSelectedItem());

        PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putBoolean("hide_prices_pref", true).commit();
        // The setting takes effect on resume, so the screen is paused and resumed.
        main.pause().resume();
        assertEquals(View.GONE, inv.findViewById(R.id.prices_subheader).getVisibility());
    }

    /**
     * Has no assertion: it passes if handling a list that comes back after the screen is destroyed
     * raises nothing while the looper runs.
     */
    @Test
    public void aListArrivingAfterTheScreenIsLeftIsDropped() throws Exception {
        ActivityController<MainActivity> main = main("tok-ada-101");
        View inv = inventory(main.get());
        // Lets the first load finish, so the refresh below is the request still in flight at
        // destroy.
        idleFor(1000);
        pull(inv.findViewById(R.id.refreshLayout));
        main.pause().stop().destroy();
        // Runs the looper long enough for the late answer to come back.
        idleFor(1000);
    }

    // On a tall screen the rows below the deleted one stay shown as they move up
    @Test
    @Config(qualifiers = "h1600dp")
    public void viewEditAndDeleteItem() {
        // Ada, token 101, starts with four active items; row 2 is Tom Ortiz's.
        MainActivity main = startSignedIn("tok-ada-101");
        View inv = inventory(main);
        RecyclerView list = inv.findViewById(R.id.list);
        row(list, 2).performClick();
        Intent open = started(main);
        ItemActivityPSA item = (ItemActivityPSA) start(open);
        // The details wrapper turns visible once the item has loaded.
        idleUntil(() -> item.findViewById(R.id.itemDetailWrapper).getVisibility() == View.VISIBLE);
        assertEquals("1955 Harbor League #2 Tom Ortiz", text(item, R.id.description));
        assertEquals("40000102", text(item, R.id.certNo));
        assertEquals("NM-MT 8", text(item, R.id.grade));
        assertEquals("$90.00", text(item, R.id.priceGuideValue));
        assertEquals("$40.00", text(item, R.id.myCost));
        assertEquals("Active", text(item, R.id.location));
        // The indicator counts the item's photos: the first of two.
        assertEquals("1 of 2", text(item, R.id.indicator));

        shadowOf(item).clickMenuItem(R.id.action_edit);
        Intent editRequest = started(item);
        AddInventoryActivity edit = (AddInventoryActivity) start(editRequest);
        // Removes the first photo; the confirm alert's positive button sends the removal.
        row(edit.findViewById(R.id.imageListView), 0).findViewById(R.id.removeImage).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The photo list shrinks only after the removal is answered.
        idleUntil(() -> ((RecyclerView) edit.findViewById(R.id.imageListView)).getAdapter().getItemCount() == 1);
        type(edit, R.id.comments, "Sharp corners");
        // Not a number: refused, and the button is back for another try
        type(edit, R.id.myCost, ".");
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.saveBtn).getVisibility());
        type(edit, R.id.myCost, "45");
        ((Spinner) edit.findViewById(R.id.spinner)).setSelection(2);
        // Runs the spinner's posted selection work before the save.
        shadowOf(Looper.getMainLooper()).idle();
        // Left while it saves and back: the save still ends
        edit.findViewById(R.id.saveBtn).performClick();
        // Pauses and resumes the edit screen while its save is in flight.
        leaveAndReturn(edit);
        idleUntil(edit::isFinishing);
        // The edit result goes to the item screen, which then loads the item again.
        back(item, editRequest, edit);
        // Left while it loads the edited item and back: it still loads
        leaveAndReturn(item);
        idleUntil(() -> text(item, R.id.ownersComments).equals("Sharp corners"));
        assertEquals("$45.00", text(item, R.id.myCost));
        assertEquals("For Sale", text(item, R.id.location));
        // One photo is left after the removal.
        assertEquals("1 of 1", text(item, R.id.indicator));

        shadowOf(item).clickMenuItem(R.id.action_delete);
        // The delete confirmation puts the delete on its negative button.
        tap((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        idleUntil(item::isFinishing);
        // The item screen's result goes to the main screen, which then drops the row.
        back(main, open, item);
        assertEquals("Sam Reyes, Lou Brandt, Ray Vance", names(list));
        // The row that moved up in its place acts for its own item
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(list, 2).findViewById(R.id.thumbnail).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Row 2 now holds Ray Vance, and the intent it starts must carry item id 1001.
        assertEquals(1001, started(main).getIntExtra("itemid", 0));
        inv.findViewById(R.id.sortOrder).performClick();
        assertEquals("Ray Vance, Lou Brandt, Sam Reyes", names(list));
    }

    /**
     * Two photos removed in quick succession must both leave the list.
     */
    @Test
    public void twoPhotosDeletedOneAfterTheOtherBothGo() throws InterruptedException {
        MainActivity main = startSignedIn("tok-ada-101");
        row(inventory(main).findViewById(R.id.list), 2).performClick();
        ItemActivityPSA item = (ItemActivityPSA) start(started(main));
        idleUntil(() -> item.findViewById(R.id.itemDetailWrapper).getVisibility() == View.VISIBLE);
        shadowOf(item).clickMenuItem(R.id.action_edit);
        RecyclerView images = start(started(item)).findViewById(R.id.imageListView);
        // Row 0 is removed first, then row 1 of the same list, while the first removal may still
        // be open.
        row(images, 0).findViewById(R.id.removeImage).performClick();
        android.app.AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(images, 1).findViewById(R.id.removeImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first removal is sent and answered before the second, confirmed meanwhile, is sent
        while (first.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Gives the network a moment before the wait below starts.
        Thread.sleep(500);
        // Both rows must go, so the second removal was not lost behind the first.
        idleUntil(() -> images.getAdapter().getItemCount() == 0);
    }

    @Test
    public void addPhotoFromListThumbnail() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startSignedIn("tok-ada-101");
        View inv = inventory(main);
        RecyclerView list = inv.findViewById(R.id.list);
        // Menu entry 0 of the thumbnail starts CameraActivity for item 40000104.
        row(list, 0).findViewById(R.id.thumbnail).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = started(main);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The test answers the camera request with the JPEG's URI under "images" and the itemid
        // copied from the request.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("images", new ArrayList<>(Collections.singletonList(Uri.fromFile(jpeg()).toString())))
                .putExtra("itemid", camera.getIntExtra("itemid", 0)));
        // Waits until the upload progress dialog is gone and the list is no longer refreshing.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && !((SwipeRefreshLayout) inv.findViewById(R.id.refreshLayout)).isRefreshing());
        row(list, 0).findViewById(R.id.thumbnail).performClick();
        Intent viewer = started(main);
        assertEquals(FullscreenImageSliderActivity.class.getName(), viewer.getComponent().getClassName());
        String image = viewer.getStringArrayListExtra("images").get(0);
        // The photo the camera handed over, as the server serves it back
        try (InputStream in = new URL(image).openStream()) {
            BufferedImage served = ImageIO.read(in);
            // The served image keeps jpeg's 40 by 30 size.
            assertEquals(40, served.getWidth());
            assertEquals(30, served.getHeight());
        }
        // The URL path holds member 101 and 40000104.
        assertTrue(image, image.startsWith("http://127.0.0.1:8765/images/101/40000104/image_"));
    }

    @Test
    public void cameraPhotoTappedAwayTwiceGoesOnce() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startSignedIn("tok-ada-101");
        row(inventory(main).findViewById(R.id.list), 0).findViewById(R.id.thumbnail).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The scanner is started from the intent the thumbnail menu sent.
        Activity camera = start(started(main));
        // Two photos come from the gallery, so two remain before the removal.
        for (int i = 0; i < 2; i++) {
            camera.findViewById(R.id.galleryFab).performClick();
            shadowOf(camera).receiveResult(started(camera), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        }
        View remove = row(camera.findViewById(R.id.imageList), 0).findViewById(R.id.removeImage);
        remove.performClick();
        // The same remove button is clicked twice; only one photo may go.
        remove.performClick();
        camera.findViewById(R.id.finished).performClick();
        // One of the two photos is left in the result.
        assertEquals(1, shadowOf(camera).getResultIntent().getStringArrayListExtra("images").size());
    }

    @Test
    public void fullScreenPhotoShareAndDownload() throws IOException {
        MainActivity main = startSignedIn("tok-ada-101");
        View inv = inventory(main);
        row(inv.findViewById(R.id.list), 2).findViewById(R.id.thumbnail).performClick();
        // Row 2's thumbnail opens the slider on Tom Ortiz's two photos.
        FullscreenImageSliderActivity slider = (FullscreenImageSliderActivity) start(started(main));
        assertEquals("1 of 2", text(slider, R.id.toolbarTitle));
        ((ViewPager) slider.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2 of 2", text(slider, R.id.toolbarTitle));

        byte[] served;
        // The second image's bytes as the server serves them, for the share check.
        try (InputStream in = new URL(slider.getIntent().getStringArrayListExtra("images").get(1)).openStream()) {
            served = in.readAllBytes();
        }

        shadowOf(slider).clickMenuItem(R.id.action_share);
        // The share starts a chooser; the real share intent is its EXTRA_INTENT.
        Intent share = started(slider).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.brimenia.setregistry/cache/shared.jpg", stream.toString());
        // The shared file in the cache must hold exactly the served bytes.
        assertArrayEquals(served, Files.readAllBytes(new File(slider.getCacheDir(), "shared.jpg").toPath()));

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(slider.getContentResolver());
        // The stream registered for the first Downloads URI catches what the app writes for the
        // download.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);
        shadowOf(slider).clickMenuItem(R.id.action_download);
        idleUntil(() -> "Image saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The download's display name is read from the first insert the resolver saw.
        assertEquals("back.png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(saved.toByteArray()));
        // The saved image is 60 by 84, the size of the served photo.
        assertEquals(60, image.getWidth());
        assertEquals(84, image.getHeight());
    }

    /**
     * A bad amount is refused with the server's message, and a second save updates the same item.
     */
    @Test
    public void badAmountIsRefusedWithTheServersMessage() {
        MainActivity main = startSignedIn("tok-cora-103");
        View inv = inventory(main);
        Intent request = addByHand(main, inv);
        // The add screen comes from the inventory's manual entry, as in the add test above.
        AddInventoryActivity add = (AddInventoryActivity) start(request);
        pickSpec(add, "moss");
        type(add, R.id.myCost, ".");
        add.findViewById(R.id.saveBtn).performClick();
        // The save button comes back once the server answers the refusal.
        idleUntil(() -> add.findViewById(R.id.saveBtn).getVisibility() == View.VISIBLE);
        assertEquals("Not a valid amount: .", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // Put right and saved again: the item the first save added is the one saved, no second one
        type(add, R.id.myCost, "30");
        add.findViewById(R.id.saveBtn).performClick();
        idleUntil(add::isFinishing);
        back(main, request, add);
        RecyclerView list = inv.findViewById(R.id.list);
        // Waits for more than two rows, then requires exactly three, so a second item added by the
        // two saves fails the check.
        idleUntil(() -> list.getAdapter().getItemCount() > 2);
        assertEquals(3, list.getAdapter().getItemCount());
        // Total cost includes the one item at $30 only once.
        assertEquals("Total cost: $290.00", text(inv, R.id.total_cost));
    }

    /**
     * In a German locale the amounts are formatted with a comma and must still save.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void amountsOfAnItemSaveWhereTheDecimalMarkIsAComma() {
        // edit opens item row 1, then its edit screen, with the amounts already filled in.
        AddInventoryActivity edit = edit(startSignedIn("tok-ada-101"), 1);
        edit.findViewById(R.id.saveBtn).performClick();
        // Only the finishing of the screen is checked, which follows a successful save.
        idleUntil(edit::isFinishing);
    }

    @Test
    public void failedPhotoUploadLeavesSaveForAnotherTry() throws Exception {
        // Cora's first item is edited, and a photo is added to it before the save.
        AddInventoryActivity edit = edit(startSignedIn("tok-cora-103"), 0);
        edit.findViewById(R.id.addImageLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(edit).receiveResult(started(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        type(edit, R.id.comments, "Sharp corners");
        edit.findViewById(R.id.saveBtn).performClick();
        // The details reach the server, which is gone before the photo follows
        while (!http("item_url/1102", "tok-cora-103", null).contains("Sharp corners")) {
            Thread.sleep(10);
        }
        // Lets the photo upload begin before the server goes.
        Thread.sleep(300);
        // The photo upload meets a dead server after the details were saved.
        server.stop();
        // After the failure the save button is back and the progress indicator is hidden.
        idleUntil(() -> edit.findViewById(R.id.saveBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, edit.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void swipedPhotoIsTheOneDropped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startSignedIn("tok-ada-101");
        row(inventory(main).findViewById(R.id.list), 0).findViewById(R.id.thumbnail).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        CameraActivity cam = (CameraActivity) start(started(main));
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three file URIs in the scanner's cache, named 0.jpg to 2.jpg, are handed over as
            // picked photos.
            picked.add(Uri.fromFile(new File(cam.getCacheDir(), i + ".jpg")).toString());
            cam.findViewById(R.id.galleryFab).performClick();
            shadowOf(cam).receiveResult(started(cam), Activity.RESULT_OK, new Intent().setData(Uri.parse(picked.get(i))));
        }
        // The first photo's thumbnail swiped up
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = cam.findViewById(R.id.imageList);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The gesture starts at the middle of the first thumbnail.
        float x = (first.getLeft() + first.getRight()) / 2f;
        float y = (first.getTop() + first.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of one eighth of the list height each, 20 ms apart; for i = 10 the finger
            // is 1.25 heights up, where the up event lands.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() / 8f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - list.getHeight() * 1.25f, 0));
        // The swipe removes one photo once the list has two rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        cam.findViewById(R.id.finished).performClick();
        // The first of the three is the one gone; the other two remain in their order.
        assertEquals(picked.subList(1, 3), shadowOf(cam).getResultIntent().getStringArrayListExtra("images"));
    }

    // Starts signed in and keeps the main screen's controller.
    private static ActivityController<MainActivity> main(String token) {
        signIn(token);
        // launch starts the launcher activity; the intent it sends next opens the main screen.
        return Robolectric.buildActivity(MainActivity.class, started(launch())).setup();
    }

    // Opens the item of the inventory row, then its edit screen.
    private static AddInventoryActivity edit(MainActivity main, int position) {
        // row opens the item at the position; the edit screen starts from the item's menu.
        row(inventory(main).findViewById(R.id.list), position).performClick();
        ItemActivityPSA item = (ItemActivityPSA) start(started(main));
        // The menu is used only after the item has loaded.
        idleUntil(() -> item.findViewById(R.id.itemDetailWrapper).getVisibility() == View.VISIBLE);
        shadowOf(item).clickMenuItem(R.id.action_edit);
        return (AddInventoryActivity) start(started(item));
    }

    // Opens the add-item screen from the inventory's menu button; returns the intent it started.
    private static Intent addByHand(MainActivity main, View inv) {
        // The primary button opens the menu first; the manual entry is tapped after.
        inv.findViewById(R.id.primaryFab).performClick();
        inv.findViewById(R.id.enterManuallyFAB).performClick();
        return started(main);
    }

    // Types the query into the spec search and picks its only suggestion.
    private static void pickSpec(AddInventoryActivity add, String query) {
        FloatingSearchView search = add.findViewById(R.id.floating_search_view);
        search(search, query);
        RecyclerView suggestions = search.findViewById(R.id.suggestions_list);
        // Waits for exactly one suggestion, so an ambiguous query times out.
        idleUntil(() -> suggestions.getAdapter().getItemCount() == 1);
        row(suggestions, 0).performClick();
    }

    private static void search(FloatingSearchView search, String query) {
        search.setSearchFocused(true);
        // The text is set only once the bar holds focus.
        idleUntil(search::isSearchBarFocused);
        ((EditText) search.findViewById(R.id.search_bar_text)).setText(query);
    }

    // Taps the Inventory tab and waits for the list; returns the fragment's view.
    private static View inventory(MainActivity main) {
        main.findViewById(R.id.action_item2).performClick();
        View view = null;
        // The last InventoryFragment in the manager is the one used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            view = f instanceof InventoryFragment ? f.getView() : view;
        }
        View inv = view;
        // Waits for at least one row, so an empty inventory times out.
        idleUntil(() -> ((RecyclerView) inv.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        return inv;
    }

    // Waits for the activity to start another one and returns the intent.
    private static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand out the intent it found.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    // Hands the finished child's result back to the activity that started it.
    private static void back(Activity parent, Intent request, Activity child) {
        // Uses the child's own result code and intent as set when it finished.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static View row(RecyclerView list, int position) {
        // A 5000 px tall layout gives every row in these lists a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // The player names of the rows shown (the description after the card number).
    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // For "1955 Harbor League #2 Tom Ortiz" the cut starts after the first space past "#",
            // leaving "Tom Ortiz".
            String title = text(row(list, i), R.id.title);
            out.append(i > 0 ? ", " : "").append(title.substring(title.indexOf(' ', title.indexOf('#')) + 1));
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        // Looks the id up under the activity's content view.
        return text(activity.findViewById(android.R.id.content), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Taps a dialog button; the dialog hands the click on through the main looper.
    private static void tap(android.app.AlertDialog dialog, int which) {
        // The framework AlertDialog version; the one below takes the AppCompat dialog.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // Pulls the list down. The layout calls its listener when the spinner's view animation ends,
    // which Robolectric does not run, so the test calls it then.
    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        // All events share one time; the finger goes down at y 10.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves in 40 px steps down to y 1000, far enough for the layout to start refreshing.
        for (int y = 40; y <= 1000; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The layout must be refreshing before its listener is called.
        assertTrue(layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    // A small JPEG file, as the camera or the gallery would hand over.
    private static File jpeg() throws IOException {
        // Each call overwrites the same photo.jpg with a new 40 by 30 JPEG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

}
