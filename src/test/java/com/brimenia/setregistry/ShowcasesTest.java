/*
 * Drives the showcases screens under Robolectric from a signed-in start: the showcases tab with
 * its search filter and refresh, the create dialog, the detail screen with its item rows, the
 * picker of available items, the move, remove and delete dialogs, and the edit dialog. Each test
 * reaches a screen by tapping through the UI and polls with idleUntil wherever the app loads over
 * the network, instead of asserting right away. The helpers share one rule: texts lays the list
 * out tall enough that every adapter position has a bound view holder, waitRows polls the adapter
 * count before reading texts, and row runs that layout before it fetches a holder.
 */
package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.brimenia.setregistry.fragments.ShowcasesFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowcasesTest extends AppTest {

    @Test
    public void browseSearchAndRefreshMyShowcases() throws Exception {
        // The tab first shows two showcases, and the first row's date appears in its formatted
        // display form.
        View list = showcasesTab(startSignedIn("tok-ada-101")).getView();
        RecyclerView rows = list.findViewById(R.id.list);
        assertEquals(Arrays.asList("Harbor Heroes", "Rookie Row"), waitRows(rows, R.id.showcase_name, 2));
        assertEquals(Arrays.asList("Baseball Cards", "Football Cards"), texts(rows, R.id.showcase_category));
        assertEquals("Updated 04/02/2024", texts(rows, R.id.showcase_last_updated).get(0));

        FloatingSearchView search = list.findViewById(R.id.floating_search_view);
        // Focus is set before the text is typed, as a user tapping the bar would do. The
        // assertions show that one word narrows the list by category text and that two words in
        // mixed case leave only the row that matches both.
        search.setSearchFocused(true);
        search.setSearchText("football");
        assertEquals(Arrays.asList("Rookie Row"), texts(rows, R.id.showcase_name));
        search.setSearchText("heroes BASEBALL");
        assertEquals(Arrays.asList("Harbor Heroes"), texts(rows, R.id.showcase_name));
        // Text and focus are cleared before the refresh so that a leftover filter cannot narrow
        // the three rows expected after it.
        search.setSearchText("");
        search.clearSearchFocus();

        // Starts a showcase through a direct server request that carries the member's token and a
        // form body. The app does not learn of it, so only the refresh menu item can bring it into
        // the list.
        http("start_showcase_url", "tok-ada-101", "CategoryId=3&Name=Autograph+Alley");
        // menu finds the refresh item among the search bar's current items, and invoke runs it as
        // a tap would.
        menu(search, R.id.action_refresh).invoke();
        assertEquals(Arrays.asList("Autograph Alley", "Harbor Heroes", "Rookie Row"), waitRows(rows, R.id.showcase_name, 3));
    }

    @Test
    public void createShowcaseOpensItWithItsEditor() {
        MainActivity main = startSignedIn("tok-ada-101");
        showcasesTab(main).getView().findViewById(R.id.primaryFab).performClick();
        // The create dialog is a support DialogFragment tagged "dialog" that exists only after the
        // fab tap is processed, so the test waits for it before reading its AlertDialog.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        Spinner categories = dialog.findViewById(R.id.category_spinner);
        // Categories arrive asynchronously, and the spinner has no adapter until then. Position 2
        // is the Autographs entry that is selected below.
        idleUntil(() -> categories.getAdapter() != null);
        assertEquals("Autographs", categories.getAdapter().getItem(2));

        TextView name = dialog.findViewById(R.id.showcase_name);
        // With an empty name, the positive button sets an error on the field and leaves the dialog
        // open instead of dismissing it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Required", String.valueOf(name.getError()));
        assertTrue(dialog.isShowing());

        name.setText("Signed Gems");
        categories.setSelection(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A valid name and category start the detail screen, and next returns the activity that
        // the main screen launched.
        Activity detail = next(main);
        assertEquals(ShowcaseDetailActivity.class, detail.getClass());
        // The new showcase's detail screen opens its own editor, a framework DialogFragment tagged
        // "ShowcaseDetailActivity", whose title field fills in once the showcase has loaded.
        TextView editName = editor(detail, "ShowcaseDetailActivity").findViewById(R.id.showcase_title_field);
        idleUntil(() -> "Signed Gems".equals(editName.getText().toString()));
        RecyclerView rows = detail.findViewById(R.id.list);
        // One adapter row in all: the header row with name and category, because the new showcase
        // has no items.
        assertEquals(Arrays.asList("Signed Gems"), waitRows(rows, R.id.showcase_name, 1));
        assertEquals(Arrays.asList("Autographs"), texts(rows, R.id.category_name));
    }

    @Test
    public void workOnAShowcase() {
        MainActivity main = startSignedIn("tok-ada-101");
        ShowcasesFragment showcases = showcasesTab(main);
        RecyclerView list = showcases.getView().findViewById(R.id.list);
        waitRows(list, R.id.showcase_name, 2);
        // Position 0 is Harbor Heroes, the first of the two rows read above.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.showcase_card).performClick();
        Activity detail = next(main);
        RecyclerView rows = detail.findViewById(R.id.list);
        // There are three adapter rows but only two descriptions, because the header row has no
        // spec_description and texts skips it. item_position numbers the items from 1 in display
        // order.
        assertEquals(Arrays.asList("1955 Harbor League #3 Lou Brandt", "1955 Harbor League #1 Ray Vance"), waitRows(rows, R.id.spec_description, 3));
        assertEquals(Arrays.asList("1", "2"), texts(rows, R.id.item_position));
        assertEquals(Arrays.asList("Harbor Heroes"), texts(rows, R.id.showcase_name));

        // Add: the member's other items, by grade text; cora's are not offered
        detail.findViewById(R.id.primaryFab).performClick();
        Activity available = next(detail);
        RecyclerView offered = available.findViewById(R.id.showcase_available_items_recyclerview);
        // Only the member's own items not yet in the showcase are offered, read here by their
        // grade labels.
        assertEquals(Arrays.asList("EX-MT 6", "GEM MT 10", "NM-MT 8"), waitRows(offered, R.id.grade, 3));
        // Choosing a row finishes the picker, so the test then waits for isFinishing.
        offered.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view).performClick();
        idleUntil(available::isFinishing);
        // Robolectric does not carry a finished activity's result back to its caller, so the
        // picker's result code is delivered to the detail screen by hand, with the picker's start
        // intent as the request.
        shadowOf(detail).receiveResult(available.getIntent(), shadowOf(available).getResultCode(), null);
        // The count is now four rows (header plus three items), and the added item is the last
        // description, index 2.
        assertEquals("1955 Harbor League #2 Tom Ortiz", waitRows(rows, R.id.spec_description, 4).get(2));
        // Adapter row 3 is the new item, because the header sits at 0. Its thumbnail starts an
        // image viewer with front and back URLs in the "images" extra.
        row(rows, 3).findViewById(R.id.thumbnail).performClick();
        assertEquals(Arrays.asList("http://127.0.0.1:8765/images/101/40000102/front.png", "http://127.0.0.1:8765/images/101/40000102/back.png"),
                shadowOf(detail).getNextStartedActivity().getStringArrayListExtra("images"));

        // Move the new item to the top: 4 is out of range for 3 items
        row(rows, 3).findViewById(R.id.move_item_button).performClick();
        // The move dialog is a framework DialogFragment tagged "ShowcaseDetailAdapter", shown
        // after the button's click is processed.
        idleUntil(() -> detail.getFragmentManager().findFragmentByTag("ShowcaseDetailAdapter") != null);
        AlertDialog move = (AlertDialog) ((android.app.DialogFragment) detail.getFragmentManager().findFragmentByTag("ShowcaseDetailAdapter")).getDialog();
        TextView position = move.findViewById(R.id.move_item_field);
        position.setText("4");
        // The positive button is disabled while the typed position exceeds the item count. With
        // three items, 4 cannot be submitted and 1 can.
        assertFalse(move.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        position.setText("1");
        move.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The move is saved through the server, so the test polls until the new first description
        // ends with the moved item.
        idleUntil(() -> texts(rows, R.id.spec_description).get(0).endsWith("Tom Ortiz"));
        assertEquals(Arrays.asList("1955 Harbor League #2 Tom Ortiz", "1955 Harbor League #3 Lou Brandt", "1955 Harbor League #1 Ray Vance"), texts(rows, R.id.spec_description));

        // Remove one (confirmed with the dialog's negative button, as the app wires it)
        row(rows, 2).findViewById(R.id.remove_item_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Removing adapter row 2, the second item, leaves two items plus the header, hence a count
        // of 3.
        assertEquals(Arrays.asList("1955 Harbor League #2 Tom Ortiz", "1955 Harbor League #1 Ray Vance"), waitRows(rows, R.id.spec_description, 3));

        // Remove all, then delete the showcase
        row(rows, 0).findViewById(R.id.showcase_actions).performClick();
        // The header's actions sheet is a plain dialog holding remove_all and delete_set; each
        // asks again in a further AlertDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After everything is removed, only the header row is left.
        waitRows(rows, R.id.showcase_name, 1);
        row(rows, 0).findViewById(R.id.showcase_actions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_set).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(detail::isFinishing);
        // Back on the list, as the system pauses and resumes it around the detail screen
        leaveAndReturn(main);
        // The deleted showcase is gone once the list reloads on its return.
        assertEquals(Arrays.asList("Rookie Row"), waitRows(list, R.id.showcase_name, 1));
    }

    @Test
    public void editShowcaseDetails() {
        Activity detail = openRookieRow();
        RecyclerView rows = detail.findViewById(R.id.list);
        // openEditor waits for both the form and the category adapter, so reading the selection
        // right away is reliable.
        Dialog edit = openEditor(detail, rows);
        Spinner category = edit.findViewById(R.id.category_spinner);
        // The editor preselects the showcase's current category.
        assertEquals("Football Cards", category.getSelectedItem());
        ((TextView) edit.findViewById(R.id.showcase_title_field)).setText("Rookie Row Deluxe");
        ((TextView) edit.findViewById(R.id.showcase_description_field)).setText("Signed rookies");
        ((Switch) edit.findViewById(R.id.published_switch)).setChecked(true);
        // Position 2 is Autographs, as in the create dialog's list.
        category.setSelection(2);
        ((AlertDialog) edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving goes through the server, so the test waits for the dialog to close and then for
        // the header to show the new name.
        idleUntil(() -> !edit.isShowing());
        idleUntil(() -> texts(rows, R.id.showcase_name).equals(Arrays.asList("Rookie Row Deluxe")));
        assertEquals(Arrays.asList("Autographs"), texts(rows, R.id.category_name));

        // Reopening the editor reads every field back from a fresh load, showing that the values
        // were stored and not only displayed.
        Dialog again = openEditor(detail, rows);
        assertEquals("Rookie Row Deluxe", ((TextView) again.findViewById(R.id.showcase_title_field)).getText().toString());
        assertEquals("Signed rookies", ((TextView) again.findViewById(R.id.showcase_description_field)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.published_switch)).isChecked());
        assertEquals("Autographs", ((Spinner) again.findViewById(R.id.category_spinner)).getSelectedItem());
    }

    @Test
    public void editWithoutNameShowsTheServersRefusal() {
        Activity detail = openRookieRow();
        // A single space is sent as the title; the server refuses it, and the app reports that
        // with its generic error toast.
        Dialog edit = openEditor(detail, detail.findViewById(R.id.list));
        ((TextView) edit.findViewById(R.id.showcase_title_field)).setText(" ");
        ((AlertDialog) edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        // A refused save keeps the dialog up, with the form and its button shown again after the
        // saving state.
        assertTrue(edit.isShowing());
        // the form and Save are back, to mend and save again
        assertEquals(View.VISIBLE, edit.findViewById(R.id.dialog_container).getVisibility());
        assertEquals(View.VISIBLE, ((AlertDialog) edit).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void saveWithoutCategoriesWaitsForOne() throws Exception {
        // The server restarts with an empty showcaseCategories array in its seed, so neither
        // editor nor create dialog has a category to offer.
        restartServer(seed -> seed.add("showcaseCategories", new JsonArray()));
        Activity detail = openRookieRow();
        RecyclerView rows = detail.findViewById(R.id.list);
        waitRows(rows, R.id.showcase_name, 2);
        row(rows, 0).findViewById(R.id.edit).performClick();
        // The editor is fetched by tag without waiting for its category adapter, because here no
        // category ever arrives.
        Dialog edit = editor(detail, "ShowcaseDetailAdapter");
        // the details and then the empty list of categories arrive
        idleFor(1000);
        ((AlertDialog) edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no category chosen, Save keeps the dialog open.
        assertTrue(edit.isShowing());
    }

    @Test
    public void startWithoutCategoriesStaysOpen() throws Exception {
        restartServer(seed -> seed.add("showcaseCategories", new JsonArray()));
        MainActivity main = startSignedIn("tok-ada-101");
        showcasesTab(main).getView().findViewById(R.id.primaryFab).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // the empty list arrives
        idleFor(1000);
        ((TextView) dialog.findViewById(R.id.showcase_name)).setText("Signed Gems");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A name alone is not enough: with no categories the dialog stays open and shows the
        // generic error toast.
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShowcaseThatCannotLoadSaysSo() {
        MainActivity main = startSignedIn("tok-ada-101");
        RecyclerView list = showcasesTab(main).getView().findViewById(R.id.list);
        waitRows(list, R.id.showcase_name, 2);
        // The server is stopped only after the list has loaded, so the detail screen's own fetch
        // fails.
        server.stop();
        row(list, 1).findViewById(R.id.showcase_card).performClick();
        Activity detail = next(main);
        // The progress bar going away marks the end of the failed load, and the latest toast then
        // carries the network error string.
        idleUntil(() -> detail.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(detail.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showcaseScreensPausedWhileLoadingLoadOnReturn() {
        MainActivity main = startSignedIn("tok-ada-101");
        RecyclerView list = showcasesTab(main).getView().findViewById(R.id.list);
        waitRows(list, R.id.showcase_name, 2);
        // A one-slot array lets the lambdas hand the started activity out, since a local captured
        // by a lambda must be effectively final.
        Activity[] screen = new Activity[1];
        // Inside slowNetwork the detail screen is opened, then left and returned to. The assertion
        // after the block requires its rows to appear anyway.
        slowNetwork(() -> {
            row(list, 0).findViewById(R.id.showcase_card).performClick();
            leaveAndReturn(screen[0] = next(main));
        });
        Activity detail = screen[0];
        assertEquals("1955 Harbor League #3 Lou Brandt", waitRows(detail.findViewById(R.id.list), R.id.spec_description, 3).get(0));
        // The same pattern is applied to the picker of available items, started from the detail
        // screen.
        slowNetwork(() -> {
            detail.findViewById(R.id.primaryFab).performClick();
            leaveAndReturn(screen[0] = next(detail));
        });
        assertEquals(Arrays.asList("EX-MT 6", "GEM MT 10", "NM-MT 8"), waitRows(screen[0].findViewById(R.id.showcase_available_items_recyclerview), R.id.grade, 3));
    }

    /**
     * Taps bottom-bar item action_item4 and returns the ShowcasesFragment once it is no longer
     * hidden. It fails the test when the fragment manager holds none.
     */
    private static ShowcasesFragment showcasesTab(MainActivity main) {
        main.findViewById(R.id.action_item4).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShowcasesFragment) {
                idleUntil(() -> !f.isHidden());
                return (ShowcasesFragment) f;
            }
        }
        throw new AssertionError("no showcases tab");
    }

    /**
     * Opens the second row, Rookie Row, and returns its detail screen, which has a header and one
     * item.
     */
    private static Activity openRookieRow() {
        MainActivity main = startSignedIn("tok-ada-101");
        RecyclerView list = showcasesTab(main).getView().findViewById(R.id.list);
        waitRows(list, R.id.showcase_name, 2);
        row(list, 1).findViewById(R.id.showcase_card).performClick();
        return next(main);
    }

    // Taps the header's edit button and waits for the editor's form.
    private static Dialog openEditor(Activity detail, RecyclerView rows) {
        waitRows(rows, R.id.showcase_name, 2);
        row(rows, 0).findViewById(R.id.edit).performClick();
        Dialog dialog = editor(detail, "ShowcaseDetailAdapter");
        // Both conditions are awaited because the details and the category list arrive in separate
        // responses.
        idleUntil(() -> dialog.findViewById(R.id.dialog_container).getVisibility() == View.VISIBLE
                && ((Spinner) dialog.findViewById(R.id.category_spinner)).getAdapter() != null);
        return dialog;
    }

    /**
     * Polls the framework fragment manager for the tagged DialogFragment until its dialog is
     * showing. The one-slot array keeps the fragment found inside the lambda.
     */
    private static Dialog editor(Activity detail, String tag) {
        android.app.DialogFragment[] f = new android.app.DialogFragment[1];
        idleUntil(() -> (f[0] = (android.app.DialogFragment) detail.getFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null && f[0].getDialog().isShowing());
        return f[0].getDialog();
    }

    /**
     * Returns the search bar's current menu item with the id, or fails the test when no item has
     * it.
     */
    private static MenuItemImpl menu(FloatingSearchView search, int id) {
        for (MenuItemImpl item : search.getCurrentMenuItems()) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        throw new AssertionError("no menu item");
    }

    // Waits until the list has the number of rows, then returns the texts of the view id.
    private static List<String> waitRows(RecyclerView list, int id, int count) {
        // The count includes the header row, so a detail screen with two items waits for 3.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return texts(list, id);
    }

    private static View row(RecyclerView list, int position) {
        // texts is called only for its measure and layout, so that a holder exists at the
        // position. Id 0 matches no view, and the result is discarded.
        texts(list, 0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // Lays the list out tall enough for every row and reads the texts of the view id in each row.
    private static List<String> texts(RecyclerView list, int id) {
        // An exact height of 20000 pixels makes the RecyclerView bind every row rather than only
        // those that fit a screen, so findViewHolderForAdapterPosition finds a holder for each
        // position read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView view = list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            // Rows without the id, such as the detail header for item fields, add nothing, so the
            // list can be shorter than the item count.
            if (view != null) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

}
