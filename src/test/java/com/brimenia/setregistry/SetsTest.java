/*
 * Drives the sets screens end to end: each test signs in with the ADA token, opens the Sets tab or
 * a set's detail screen, acts through real views (taps, spinner choices, search text, drag
 * gestures) and waits with idleUntil until the views show the local server's answers. The helpers
 * at the bottom do the lookups: find walks the view tree for visible text, row climbs from a match
 * to its list row, tap climbs further to a clickable ancestor, and dialogWith polls the shown
 * dialogs. openSetsTab sets the main and tab fields that openSet, pull(tab) and the tab checks
 * read, so it (or openStartSet) must run first. Several tests stop the server partway to reach the
 * error paths.
 */
package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.brimenia.setregistry.fragments.SetsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** The sets jobs, run from the app's start as ada against the local server (on a tall screen). */
@Config(qualifiers = "h1600dp")
public class SetsTest extends AppTest {
    /**
     * Member token passed both to startSignedIn and to direct http calls that change the member's
     * sets behind the app's back.
     */
    private static final String ADA = "tok-ada-101";
    /**
     * Base URL expected in the photo viewer intent for the filled slot in retireACompleteSet;
     * front.png and back.png are appended to it.
     */
    private static final String PHOTOS = "http://127.0.0.1:8765/images/101/40000102/";
    /**
     * Set by openSetsTab; its decor view also serves as the Home screen root in
     * aSetWhoseCompositeHasNoNameIsListed.
     */
    private MainActivity main;
    /**
     * Root view of the SetsFragment found by openSetsTab; it stays null until that runs.
     */
    private View tab;

    @Test
    public void browseMySets() throws Exception {
        openSetsTab();
        // row waits until the text shows, so this first lookup also waits for the list to load.
        View harbor = row(tab, "Harbor Starters");
        assertEquals("1", text(harbor, R.id.setRankValue));
        assertEquals("9.17", text(harbor, R.id.setGradeValue));
        assertEquals("9.17", text(harbor, R.id.setRatingValue));
        assertEquals("3 of 3 items", text(harbor, R.id.items_remaining));
        // each award badge in its own colour
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#B8860B"), PorterDuff.Mode.MULTIPLY),
                find(harbor, "#1").getBackground().getColorFilter());
        // The badge's text is "#1"; tap climbs from it to the nearest view with a click listener,
        // which shows the award as a toast.
        tap(harbor, "#1");
        assertEquals("Highest rated set of its composite", ShadowToast.getTextOfLatestToast());
        assertEquals("1 of 3 items", text(row(tab, "Coastline Run"), R.id.items_remaining));

        // A query keeps only sets whose names contain it; the empty query afterwards brings the
        // full list back.
        search(tab, R.id.floating_search_view, "Coast");
        idleUntil(() -> shows(tab, "Coastline Run") && !shows(tab, "Harbor Starters"));
        search(tab, R.id.floating_search_view, "");
        // Spinner position 1 leaves only Harbor Starters and position 2 only Coastline Run;
        // position 0 shows both again before the sort check.
        select(tab, 1);
        idleUntil(() -> shows(tab, "Harbor Starters") && !shows(tab, "Coastline Run"));
        select(tab, 2);
        idleUntil(() -> !shows(tab, "Harbor Starters") && shows(tab, "Coastline Run"));
        select(tab, 0);
        // After the sort toggle, Coastline Run sits at adapter position 0 and Harbor Starters at
        // 1, the reverse of their ranks.
        tab.findViewById(R.id.sortOrder).performClick();
        idleUntil(() -> shows(at(tab, 0), "Coastline Run") && shows(at(tab, 1), "Harbor Starters"));

        // Emptied elsewhere (on the web), the set falls behind cora's after a pull
        http("remove_all_items_from_set_url", ADA, "SetID=501");
        // The server change is only seen after a refresh, which the drag gesture starts; the rank
        // then falls from 1 to 2.
        pull(tab);
        idleUntil(() -> text(row(tab, "Harbor Starters"), R.id.setRankValue).equals("2"));
        assertEquals("0 of 3 items", text(row(tab, "Harbor Starters"), R.id.items_remaining));
    }

    @Test
    public void aSetWhoseCompositeHasNoNameIsListed() throws Exception {
        // The seed change drops the name of the second composite, the one Coastline Run belongs
        // to, before the server starts again.
        restartServer(seed -> seed.getAsJsonArray("composites").get(1).getAsJsonObject().remove("name"));
        openSetsTab();
        assertEquals("", text(row(tab, "Coastline Run"), R.id.composite));
        // and on Home, where it is the highest graded set
        View home = main.getWindow().getDecorView();
        // Home is searched through main's whole decor view, so the wait covers the highest-graded
        // widget too.
        idleUntil(() -> text(home, R.id.highestGradedSetName).equals("Coastline Run"));
        assertEquals("", text(home, R.id.highestGradedSetComposite));
    }

    @Test
    public void startASet() {
        // Opens the start-set screen from the Sets tab's primary button.
        Activity start = openStartSet();
        View list = start.findViewById(R.id.startableSetsList);
        // The subheader holding the spinner is waited for before the spinner is used.
        idleUntil(() -> start.findViewById(R.id.subheader_container).getVisibility() == View.VISIBLE);
        select(start.getWindow().getDecorView(), 1);
        idleUntil(() -> shows(list, "1962 Coastline Rookies") && shows(list, "1955 Harbor League Starters")
                && !shows(list, "Team Set"));
        select(start.getWindow().getDecorView(), 0);
        // 3 of 4 items gives 3 / 4 = 75.0% complete, as asserted next.
        View team = row(list, "1955 Harbor League Team Set");
        assertEquals("75.0% complete", text(team, R.id.completion));
        assertEquals("3 of 4 items", text(team, R.id.total_items));
        assertEquals("100.0% complete", text(row(list, "Harbor League Top Card"), R.id.completion));
        search(start.getWindow().getDecorView(), R.id.start_set_search_view, "team");
        idleUntil(() -> shows(list, "Team Set") && !shows(list, "Top Card"));

        // Picking a startable set opens the new set's detail screen and finishes the start screen.
        tap(list, "Team Set");
        Activity detail = next(start);
        assertTrue(start.isFinishing());
        // The new set's header editor opens by itself, prefilled with the chosen set's title.
        Dialog header = dialogWith(R.id.set_title_field);
        idleUntil(() -> field(header, R.id.set_title_field).equals("1955 Harbor League Team Set"));
        View slots = detail.findViewById(R.id.list);
        idleUntil(() -> shows(slots, "Completion: 0.0%") && shows(slots, "Rank: 1"));
        // Slot #1 offers an Add button, while slot #4 has none at all.
        assertEquals("Add (1)", text(row(slots, "#1 Ray Vance"), R.id.addItemButton));
        assertFalse(shows(row(slots, "#4 Gus Wynn"), "Add"));
    }

    @Test
    public void workOnASet() throws Exception {
        openSetsTab();
        // openSet taps the row and returns the detail activity started from main.
        Activity detail = openSet("Coastline Run");
        View list = detail.findViewById(R.id.list);
        idleUntil(() -> shows(list, "Completion: 33.3%") && shows(list, "Rank: 1") && shows(list, "Grade: 10.00")
                && shows(list, "Rating: 4.00"));
        View root = detail.getWindow().getDecorView();
        // The lower-case query "pike" still matches "Al Pike".
        search(root, R.id.floating_search_view, "pike");
        idleUntil(() -> shows(list, "Al Pike") && !shows(list, "Sam Reyes"));
        search(root, R.id.floating_search_view, "");
        select(root, 1);
        idleUntil(() -> shows(list, "Jo Hale") && shows(list, "Al Pike") && !shows(list, "Sam Reyes"));
        select(root, 2);
        idleUntil(() -> !shows(list, "Jo Hale") && shows(list, "Sam Reyes"));
        select(root, 0);
        // After the sort toggle, Al Pike is at adapter position 1 of the detail list.
        root.findViewById(R.id.sortOrder).performClick();
        idleUntil(() -> shows(at(root, 1), "Al Pike"));

        // Without its only item the set falls behind cora's; add best available puts it back
        row(list, "Cert #40000104").findViewById(R.id.removeItemButton).performClick();
        // Removal is confirmed with button2, not button1; the same button confirms remove all
        // below.
        dialogWith(android.R.id.button2).findViewById(android.R.id.button2).performClick();
        // With no items left, completion reads 0.0% and the rank drops to 2.
        idleUntil(() -> shows(list, "Completion: 0.0%") && shows(list, "Rank: 2"));
        actions(list).findViewById(R.id.add_best_available).performClick();
        // One item of three is back: 1 / 3 = 33.3%, and the rank returns to 1.
        idleUntil(() -> shows(list, "Completion: 33.3%") && shows(list, "Rank: 1"));

        Dialog sheet = actions(list);
        // At 33.3% the sheet hides retire_set; the complete Harbor Starters set offers it in
        // retireACompleteSet.
        assertEquals(View.GONE, sheet.findViewById(R.id.retire_set).getVisibility());
        sheet.findViewById(R.id.remove_all).performClick();
        dialogWith(android.R.id.button2).findViewById(android.R.id.button2).performClick();
        idleUntil(() -> shows(list, "Completion: 0.0%"));

        actions(list).findViewById(R.id.delete_set).performClick();
        // Deletion is confirmed with button1, and the detail activity then finishes.
        dialogWith(android.R.id.button1).findViewById(android.R.id.button1).performClick();
        idleUntil(detail::isFinishing);
        // The Sets tab only drops the deleted set after a refresh.
        pull(tab);
        idleUntil(() -> shows(tab, "Harbor Starters") && !shows(tab, "Coastline Run"));
    }

    @Test
    public void retireACompleteSet() throws Exception {
        openSetsTab();
        Activity detail = openSet("Harbor Starters");
        View list = detail.findViewById(R.id.list);
        idleUntil(() -> shows(list, "Completion: 100.0%") && shows(list, "Total value: $1,240.00"));
        // A filled slot's photos open full screen; the album page shows the set's items
        row(list, "Cert #40000102").findViewById(R.id.thumbnail).performClick();
        // getNextStartedActivity takes the photo viewer's intent; its "images" list holds front
        // then back.
        assertEquals(Arrays.asList(PHOTOS + "front.png", PHOTOS + "back.png"),
                shadowOf(detail).getNextStartedActivity().getStringArrayListExtra("images"));
        list.findViewById(R.id.set_album).performClick();
        // The album page URL from the started intent is fetched directly, with no token, and its
        // HTML checked.
        String album = http(shadowOf(detail).getNextStartedActivity().getStringExtra("url"), null, null);
        assertTrue(album.contains("<h2>Harbor Starters</h2>") && album.contains("<li>1955 Harbor League #2 Tom Ortiz (NM-MT 8)</li>"));
        actions(list).findViewById(R.id.retire_set).performClick();
        dialogWith(android.R.id.button1).findViewById(android.R.id.button1).performClick();
        idleUntil(detail::isFinishing);
        pull(tab);
        idleUntil(() -> shows(tab, "Coastline Run") && !shows(tab, "Harbor Starters"));
    }

    @Test
    public void aFailedRetireOrDeleteShowsTheErrorAndStays() throws Exception {
        openSetsTab();
        Activity detail = openSet("Harbor Starters");
        View list = detail.findViewById(R.id.list);
        idleUntil(() -> shows(list, "Completion: 100.0%"));
        server.stop();
        // Each action is paired with both confirm buttons; all four pairs must end in the network
        // error toast with the dialog closed.
        int[][] choices = {{R.id.retire_set, android.R.id.button1}, {R.id.retire_set, android.R.id.button2},
            {R.id.delete_set, android.R.id.button1}, {R.id.delete_set, android.R.id.button2}};
        for (int[] choice : choices) {
            // Cleared on each pass so the wait sees this pass's toast and not the previous one.
            ShadowToast.reset();
            actions(list).findViewById(choice[0]).performClick();
            dialogWith(choice[1]).findViewById(choice[1]).performClick();
            idleUntil(() -> detail.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // No failed attempt may close the detail screen.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void editASetsDetails() {
        openSetsTab();
        Activity detail = openSet("Coastline Run");
        View list = detail.findViewById(R.id.list);
        // edit waits until the set's details have reached the editor before fields are changed.
        Dialog edit = edit(list);
        ((EditText) edit.findViewById(R.id.set_title_field)).setText("Rookie Run");
        ((EditText) edit.findViewById(R.id.set_description_field)).setText("Three rookies");
        // One click each turns both switches on, as the reopened editor then shows.
        edit.findViewById(R.id.public_switch).performClick();
        edit.findViewById(R.id.published_switch).performClick();
        edit.findViewById(android.R.id.button1).performClick();
        // Waits until the editor has closed and the header shows the new title.
        idleUntil(() -> !edit.isShowing() && shows(list, "Rookie Run"));

        Dialog again = edit(list);
        assertEquals("Rookie Run", field(again, R.id.set_title_field));
        assertEquals("Three rookies", field(again, R.id.set_description_field));
        assertTrue(((Checkable) again.findViewById(R.id.public_switch)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.published_switch)).isChecked());
    }

    @Test
    public void saveBeforeTheDetailsArriveIsNotTaken() {
        openSetsTab();
        View list = openSet("Coastline Run").findViewById(R.id.list);
        // Waits only for the header; the details for the editor never arrive once the server
        // stops.
        row(list, "Completion:");
        server.stop();
        list.findViewById(R.id.edit).performClick();
        Dialog edit = dialogWith(R.id.set_title_field);
        edit.findViewById(android.R.id.button1).performClick();
        // The save is not taken, so the editor stays open.
        assertTrue(edit.isShowing());
    }

    @Test
    public void aSaveThatFailsSaysSo() {
        openSetsTab();
        // Here the details do arrive; only the save itself fails, once the server is stopped.
        Dialog edit = edit(openSet("Coastline Run").findViewById(R.id.list));
        server.stop();
        edit.findViewById(android.R.id.button1).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed save shows generic_error, not the network error text used elsewhere.
        assertEquals(edit.getContext().getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addOrReplaceTheItemInASlot() {
        Activity start = openStartSet();
        tap(start.findViewById(R.id.startableSetsList), "Top Card");
        Activity detail = next(start);
        // The header editor that opens with a new set is dismissed without saving.
        dialogWith(R.id.set_title_field).dismiss();
        View list = detail.findViewById(R.id.list);
        tap(list, "Add (3)");
        View candidates = dialogWith(R.id.add_replace_item_list).findViewById(R.id.add_replace_item_list);
        // Candidates are listed by cert number; 40000103 carries a 10.00 rating.
        assertEquals("10.00", text(row(candidates, "40000103"), R.id.rating));
        tap(candidates, "40000101");
        // Filling the set's only open slot with 40000101 takes it to 100.0% with grade 9.00.
        idleUntil(() -> shows(list, "Completion: 100.0%") && shows(list, "Grade: 9.00"));

        tap(list, "Replace (2)");
        View others = dialogWith(R.id.add_replace_item_list).findViewById(R.id.add_replace_item_list);
        // The replace list offers 40000102 but not 40000101, the item already in the slot.
        row(others, "40000102");
        assertFalse(shows(others, "40000101"));
        tap(others, "40000103");
        // Swapping in the 10.00-rated 40000103 raises the set's grade to 10.00.
        idleUntil(() -> shows(list, "Grade: 10.00") && shows(list, "Cert #40000103"));
    }

    @Test
    public void anItemPlacedMeanwhileIsRefused() {
        // Emptying item 1002's slot on the server first gives Harbor Starters an "Add (1)" button.
        http("remove_item_from_set_url", ADA, "SetID=501&ItemID=1002");
        openSetsTab();
        View list = openSet("Harbor Starters").findViewById(R.id.list);
        tap(list, "Add (1)");
        View candidates = dialogWith(R.id.add_replace_item_list).findViewById(R.id.add_replace_item_list);
        row(candidates, "40000102");
        // Put back from the web while the dialog is open: the server refuses the tap
        http("add_replace_item", ADA, "SetID=501&CompositeItemID=12&ReplacedItemID=1002");
        tap(candidates, "40000102");
        // The refused add shows the network error toast.
        idleUntil(() -> "Network error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSetThatCannotLoadStaysUsable() throws Exception {
        openSetsTab();
        // The server stops before the set opens, so loading it fails with a toast.
        server.stop();
        Activity detail = openSet("Coastline Run");
        idleUntil(() -> "Network error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.sortOrder).performClick();
        View root = detail.getWindow().getDecorView();
        pull(root);
        // Sorting and a pull must still work; the refresh spinner has to stop although the reload
        // fails.
        idleUntil(() -> !((SwipeRefreshLayout) root.findViewById(R.id.refreshLayout)).isRefreshing());
    }

    @Test
    public void aSetPausedWhileLoadingLoadsOnReturn() {
        openSetsTab();
        // One-element array, so the lambda can hand back the activity it opens.
        Activity[] detail = new Activity[1];
        // The set is opened, then paused and resumed while slowNetwork is in effect; its details
        // must still load afterwards.
        slowNetwork(() -> leaveAndReturn(detail[0] = openSet("Coastline Run")));
        View list = detail[0].findViewById(R.id.list);
        idleUntil(() -> shows(list, "Completion: 33.3%"));
    }

    private void openSetsTab() {
        main = startSignedIn(ADA);
        // action_item3 switches main to the Sets tab; tab is then taken from whichever current
        // fragment is a SetsFragment.
        main.findViewById(R.id.action_item3).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetsFragment) {
                tab = f.getView();
            }
        }
        // Waits until the list has loaded, so callers start from a filled tab.
        row(tab, "Harbor Starters");
    }

    private Activity openStartSet() {
        openSetsTab();
        tab.findViewById(R.id.primaryFab).performClick();
        return next(main);
    }

    private Activity openSet(String name) {
        tap(tab, name);
        return next(main);
    }

    // Opens the set actions sheet from the header.
    private static Dialog actions(View list) {
        list.findViewById(R.id.set_actions).performClick();
        // delete_set is used to recognise the actions sheet.
        return dialogWith(R.id.delete_set);
    }

    // Opens the header editor and waits for the set's details.
    private static Dialog edit(View list) {
        row(list, "Completion:");
        list.findViewById(R.id.edit).performClick();
        Dialog dialog = dialogWith(R.id.set_title_field);
        // The editor's container only becomes visible once the set's details have been filled in.
        idleUntil(() -> dialog.findViewById(R.id.dialog_container).getVisibility() == View.VISIBLE);
        return dialog;
    }

    // Waits for a showing dialog holding the view and returns the newest such.
    private static Dialog dialogWith(int id) {
        // One-element array, so the polled lambda can hand back the dialog it finds.
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Scans from the newest shown dialog back and stops at the first match; isShowing
            // skips dismissed ones still in the list.
            for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
                if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                    found[0] = dialogs.get(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void search(View root, int id, String query) {
        FloatingSearchView view = root.findViewById(id);
        // The query is typed into the library's own text field while the view has focus, and focus
        // is then cleared.
        view.setSearchFocused(true);
        ((EditText) view.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text)).setText(query);
        view.clearSearchFocus();
    }

    private static void select(View root, int position) {
        ((Spinner) root.findViewById(R.id.filterSpinner)).setSelection(position);
    }

    // Drags the list down as a finger would, past the refresh distance. Robolectric steps the
    // spinner's animation but never calls View.onAnimationEnd, so its end is signalled here.
    private static void pull(View root) throws ReflectiveOperationException {
        ViewGroup layout = root.findViewById(R.id.refreshLayout);
        // Every event uses the same timestamp; the drag starts at y = 10 and moves down in
        // 30-pixel steps, 40 moves from 30 to 1200.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
        // onAnimationEnd is not public, so it is reached by reflection and called on each child of
        // the refresh layout except the list.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof RecyclerView)) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    // The row shown at the list position (the first list under root).
    private static View at(View root, int position) {
        RecyclerView list = root.findViewById(R.id.list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A position not yet laid out has no holder; an empty View then makes shows() false, so
        // idleUntil keeps waiting instead of failing.
        return holder == null ? new View(list.getContext()) : holder.itemView;
    }

    // Waits for a visible text under root and returns its row: the child of its list, else itself.
    private static View row(View root, String text) {
        TextView[] found = new TextView[1];
        // Waits until find returns a match; the first visible match in depth-first order is used.
        idleUntil(() -> (found[0] = find(root, text)) != null);
        View view = found[0];
        // Climbs until the parent is a RecyclerView, the climb reaches root, or the parent is not
        // a View; the view reached is the list item holding the text.
        while (view != root && view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        // If the climb ended at root, the match itself is returned.
        return view == root ? found[0] : view;
    }

    // Waits for a visible text under root and taps it, or the nearest view around it that takes taps.
    private static void tap(View root, String text) {
        View view = row(root, text);
        // Searches again inside the row, so the tapped text is the first match in that row.
        view = find(view, text);
        // Climbs from the text to the nearest ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /**
     * Depth-first, parent before children: a view that is not VISIBLE hides its whole subtree, and
     * text matches by containment, not equality.
     */
    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String field(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
