/*
 * Drives the prize screens end to end under Robolectric. Setup signs up a fresh user and waits for
 * the app's static prize and tag lists to load from LocalServer. It then adds one prize of the
 * user's own and one private tag, and opens the Granny screen from the drawer. Each test clicks
 * through fragments, dialogs and menus with helpers that idle the main looper after every action,
 * so posted work and fragment transactions have run before the asserts. The helpers look up views
 * in whichever fragment fills content_frame or in the latest alert dialog, so a screen must be
 * open before its views are read.
 */
package com.synerio.toolkit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.support.TestApp;
import com.synerio.toolkit.ui.activities.PrivateTagsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/** Mystery Motivators and prizes, run from the drawer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class GrannyPrizesTest {
    /**
     * Built in setUp and shared by every helper; all view lookups go through the fragment in its
     * content_frame.
     */
    private MainActivity activity;
    private String uid;
    /**
     * Shadows of every MediaPlayer created during a test, in creation order, filled by the create
     * listener set in setUp; tests read their states to see that sounds were played and released.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Starts from TestApp.fresh() before media info, sign-up or activity, so nothing from an
        // earlier test leaks in.
        TestApp.fresh();
        // Registers both raw sounds under the android.resource URI built from package and resource
        // id, with a 200 ms duration and no preparation delay, so every sound ends well inside the
        // 3000 ms idles the tests use.
        for (int raw : new int[]{R.raw.boing, R.raw.yay}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.synerio.toolkit/" + raw),
                    new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        // Every player the app creates is recorded, including ones released before a test looks at
        // them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TestApp.signUp("granny@example.com", "secret1");
        uid = AuthManager.getInstance().getUid();
        // Written before MainActivity is built, so the activity sees the value from its first
        // start.
        PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Six public prizes and four public tags must be loaded before the user's own data is
        // added on top of them.
        TestApp.waitFor(() -> PaxisApplication.prizes.size() == 6 && PaxisApplication.tags.size() == 4);
        // The user's own prize (no directions) and a private tag on it and on a public prize.
        BackendRouter.addUpdatePrize(new PrizeModel(uid, "", "Karaoke", "tag_outdoor", "own_karaoke", AppLanguage.EN));
        // The private tag "Fridays" holds the own prize and the public prize_hat, which makes it
        // the filter that separates the two tests' picks.
        BackendRouter.addPrizeTags(new PrizeTagsModel(uid, "Fridays", "guid_fri", new ArrayList<>(Arrays.asList("own_karaoke", "prize_hat"))));
        // Seven favourites are the six public prizes plus the own one; waiting for all three
        // counts keeps the later list and filter asserts from racing the loads.
        TestApp.waitFor(() -> PaxisApplication.prizeHistory.size() == 1 && PaxisApplication.prizeTags.size() == 1
                && PaxisApplication.favoritePrizes.size() == 7);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer item is fired directly on the menu, and idle() then runs the fragment
        // transaction before the check.
        nav.getMenu().performIdentifierAction(R.id.nav_granny, 0);
        idle();
        assertTrue(shown() instanceof GrannyFragment);
    }

    @Test
    public void getAPrizePicksAmongTaggedPrizesAndRevealsItInFullScreen() throws Exception {
        click(R.id.btnStartAnimation);
        // Fridays holds Karaoke and Silly hat, and Free excludes Karaoke, which leaves exactly one
        // prize to reveal.
        pickTags(Arrays.asList("Fridays"), Arrays.asList("Free"));   // only "Silly hat" has both
        assertTrue(shown() instanceof GrannyAnimFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, view(R.id.tvTap).getVisibility());
        // Five players exist as soon as the animation starts: the first is still unprepared while
        // the last one, for the closing sound, is already prepared.
        assertEquals(5, players.size());
        assertTrue(players.get(0).getState() != ShadowMediaPlayer.State.PREPARED);   // the first boing
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(4).getState());   // yay comes at the end

        // 3000 ms covers every 200 ms sound, so each shadow has reached END, meaning it finished
        // and was released.
        idle(3000);
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());   // played, then released
        // Each poll idles the looper again, because the tap hint only turns visible after the
        // off-thread frames have been handed back to the main thread.
        TestApp.waitFor(() -> { idle(); return view(R.id.tvTap).getVisibility() == View.VISIBLE; });   // frames decode off the main thread
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Silly hat", text(view(R.id.animationText)));
        assertEquals(View.VISIBLE, view(R.id.tvTap).getVisibility());
        click(R.id.tvTap);
        assertEquals("The child wears a silly hat for ten minutes.", dialogMessage());

        // Again with another filter: only the own prize, which has no directions.
        ShadowDialog.getLatestDialog().dismiss();
        // Leaving the animation returns to GrannyFragment, and the new picker has no ticks, so
        // Fridays must be ticked again.
        back();
        click(R.id.btnStartAnimation);   // back from the animation, the picker starts empty
        // Fridays plus Outdoors matches only Karaoke, whose tag is tag_outdoor.
        pickTags(Arrays.asList("Fridays"), Arrays.asList("Outdoors"));
        idle(3000);
        assertEquals("Karaoke", text(view(R.id.animationText)));
        // The name text opens the same directions dialog as the hint; with empty directions it
        // shows the no-directions message instead.
        click(R.id.animationText);
        assertEquals(activity.getString(R.string.prizes_noDirections_Message), dialogMessage());
    }

    @Test
    public void noMatchingPrizeSaysSoAndLeavingTheAnimationEarlyStopsItsSounds() throws Exception {
        click(R.id.btnStartAnimation);
        // No prize carries both Outdoors and Free, so a toast is shown and the screen stays on
        // GrannyFragment.
        pickTags(new ArrayList<>(), Arrays.asList("Outdoors", "Free"));
        assertTrue(shown() instanceof GrannyFragment);
        assertEquals(activity.getString(R.string.granny_NoSufficientPrizes), ShadowToast.getTextOfLatestToast());

        click(R.id.btnStartAnimation);
        // The failed pick did not leave the screen, so the picker still holds both ticks; tapping
        // Free toggles it off and the pick runs with Outdoors alone.
        pickTags(new ArrayList<>(), Arrays.asList("Free"));   // unticks Free, leaves Outdoors
        assertTrue(shown() instanceof GrannyAnimFragment);
        // Going back before the 3000 ms run ends must stop the sounds early, leave every player in
        // END and show the action bar again.
        back();
        idle(3000);
        assertTrue(shown() instanceof GrannyFragment);
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());   // stopped and released
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void customizePrizesListsFiltersAndBlocksThemInTheProfile() throws Exception {
        click(R.id.btnGameData);
        assertEquals(activity.getString(R.string.granny_NoFilter), text(view(R.id.tvTags)));
        // The six public prizes come alphabetically, then the "Private prizes" row, then the
        // user's Karaoke.
        assertEquals(Arrays.asList("Choose the story", "Extra recess", "Line leader", "Pick a song", "Silly hat",
                "Trip to the park", "Private prizes", "Karaoke"), rows(R.id.prizes_recycler_view, R.id.tvPrizeName));

        click(R.id.btnFilter);
        pickTags(new ArrayList<>(), Arrays.asList("Outdoors"));
        assertEquals("Outdoors", text(view(R.id.tvTags)));
        List<String> outdoors = Arrays.asList("Extra recess", "Trip to the park", "Private prizes", "Karaoke");
        assertEquals(outdoors, rows(R.id.prizes_recycler_view, R.id.tvPrizeName));
        // A cancelled pick changes nothing, even when the list reloads later.
        click(R.id.btnFilter);
        tapRow(dialogView(R.id.rvTagsPublic), "At home");
        button(DialogInterface.BUTTON_NEGATIVE);
        EventBus.getInstance().postEvent("ON_PRIZES");
        assertEquals(outdoors, rows(R.id.prizes_recycler_view, R.id.tvPrizeName));

        // Edit: untick a prize; back is refused; Cancel drops the change.
        menuTap(R.id.action_edit);
        // Unticking the row's checkbox marks that prize as blocked while in edit mode.
        rowView(view(R.id.prizes_recycler_view), "Trip to the park").findViewById(R.id.cbSelected).performClick();
        // Back is refused during edit: the fragment stays and the editState message is shown.
        back();
        assertTrue(shown() instanceof PrizesFragment);
        assertEquals(activity.getString(R.string.editState_Message), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Cancel leaves the profile's blacklist empty and the list as it was.
        menuTap(R.id.action_cancel);
        assertTrue(PaxisApplication.currentUser.getPrizesBlackList().isEmpty());
        assertEquals(outdoors, rows(R.id.prizes_recycler_view, R.id.tvPrizeName));

        // Edit again and Save: the blocked prize is stored in the profile and left out.
        menuTap(R.id.action_edit);
        rowView(view(R.id.prizes_recycler_view), "Trip to the park").findViewById(R.id.cbSelected).performClick();
        // Save stores the prize ID in the profile, writes it to the user_info document on the
        // server, drops the row, and leaves edit mode, so the save item is gone.
        menuTap(R.id.action_save);
        assertEquals(Arrays.asList("prize_park"), PaxisApplication.currentUser.getPrizesBlackList());
        TestApp.waitFor(() -> String.valueOf(LocalServer.start().document("user_info/" + uid)).contains("prize_park"));
        assertEquals(Arrays.asList("Extra recess", "Private prizes", "Karaoke"), rows(R.id.prizes_recycler_view, R.id.tvPrizeName));
        assertNull(menu().findItem(R.id.action_save));
    }

    @Test
    public void addAPrizeWithTagsAndItsPrivateTagsFollow() throws Exception {
        click(R.id.btnGameData);
        menuTap(R.id.action_add);
        ((EditText) view(R.id.etName)).setText("Dance party");
        // A name without directions is refused with a toast; the later wait for two prizes shows
        // that nothing was stored here.
        menuTap(R.id.action_save);
        assertEquals(activity.getString(R.string.submitprize_Alert), ShadowToast.getTextOfLatestToast());

        ((EditText) view(R.id.etDirections)).setText("Music on for one song.");
        // Tags are toggled by tapping their rows; one private tag is ticked along with two public
        // ones.
        tapRow(view(R.id.rvTagsPublic), "At home");
        tapRow(view(R.id.rvTagsPublic), "Free");
        tapRow(view(R.id.rvTagsPrivate), "Fridays");
        menuTap(R.id.action_save);
        TestApp.waitFor(() -> PaxisApplication.prizeHistory.size() == 2);
        // Before this save the history held only Karaoke, and the new prize is the entry found at
        // index 0.
        PrizeModel added = PaxisApplication.prizeHistory.get(0);
        assertEquals("Dance party", added.getNameBase());
        assertEquals("Music on for one song.", added.getDirectionsBase());
        // Saving also adds the new prize's ID to the ticked private tag's prize list.
        TestApp.waitFor(() -> PaxisApplication.prizeTags.get(0).getPrizes().contains(added.getPrizeID()));
        // After a save of a new prize the editor returns to the list by itself once the looper has
        // advanced 4500 ms.
        idle(4500);   // a new prize goes back by itself
        assertTrue(shown() instanceof PrizesFragment);

        // Reopened, it shows both public tags and the private one.
        tapRow(view(R.id.prizes_recycler_view), "Dance party");
        // Public tags keep a fixed order, with At home first and Free third, so the pattern marks
        // exactly the two ticked tags.
        assertEquals(Arrays.asList(true, false, true, false), checks(R.id.rvTagsPublic));   // At home, Free
        assertEquals(Arrays.asList(true), checks(R.id.rvTagsPrivate));
        // Untick the private tag and save: the tag's prize list on the server drops it.
        tapRow(view(R.id.rvTagsPrivate), "Fridays");
        menuTap(R.id.action_save);
        // Only the new prize leaves the tag; own_karaoke must still be there, so the save removes
        // one entry rather than rewriting the list.
        TestApp.waitFor(() -> !PaxisApplication.prizeTags.get(0).getPrizes().contains(added.getPrizeID())
                && PaxisApplication.prizeTags.get(0).getPrizes().contains("own_karaoke"));
        // Unticking a prize does not delete the tag itself.
        assertEquals(1, PaxisApplication.prizeTags.size());
    }

    @Test
    public void editOwnPrizeCancelRestoresAndPublicPrizesAreReadOnly() throws Exception {
        click(R.id.btnGameData);
        // An own prize opens with the tvEdit link visible and its fields editable.
        tapRow(view(R.id.prizes_recycler_view), "Karaoke");
        EditText name = (EditText) view(R.id.etName);
        assertEquals("Karaoke", text(name));
        assertEquals(View.VISIBLE, view(R.id.tvEdit).getVisibility());
        name.setText("Sing along");
        // Cancel restores the field to the stored name and switches the editor back to read mode.
        menuTap(R.id.action_cancel);
        assertEquals("Karaoke", text(name));
        assertNull(menu().findItem(R.id.action_save));   // back in Read mode
        back();
        assertTrue(shown() instanceof PrizesFragment);

        // A public prize opens read-only: no edit link, a name that cannot take focus, and tag
        // taps that change no checkbox.
        tapRow(view(R.id.prizes_recycler_view), "Pick a song");
        assertEquals(View.GONE, view(R.id.tvEdit).getVisibility());
        assertFalse(view(R.id.etName).isFocusable());
        assertEquals(Arrays.asList(true, true, true, false), checks(R.id.rvTagsPublic));
        tapRow(view(R.id.rvTagsPublic), "Outdoors");
        assertEquals(Arrays.asList(true, true, true, false), checks(R.id.rvTagsPublic));
        assertNull(menu().findItem(R.id.action_save));
    }

    @Test
    public void privateTagsAddRenameDeleteAndSaveFollowTheServer() throws Exception {
        click(R.id.btnGameData);
        menuTap(R.id.action_add);
        // tvEdit starts PrivateTagsActivity for a result; Robolectric only records the intent, so
        // the test builds that activity from it by hand.
        click(R.id.tvEdit);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PrivateTagsActivity tags = Robolectric.buildActivity(PrivateTagsActivity.class, intent).setup().get();
        RecyclerView list = tags.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Fridays"), rows(list, R.id.tvText));

        // The add button and a tap on an existing row both open the same text dialog, the first to
        // add a tag and the second to rename it.
        tags.findViewById(R.id.fabAddTag).performClick();
        editDialog("Weekends");
        tapRow(list, "Fridays");
        editDialog("Mondays");
        // The list is shown in alphabetical order, so the renamed Mondays sorts ahead of Weekends.
        assertEquals(Arrays.asList("Mondays", "Weekends"), rows(list, R.id.tvText));
        // The wait covers both the server round trip, seen in the app's tag names, and the
        // progress bar being hidden again.
        assertTrue(tags.onOptionsItemSelected(new RoboMenuItem(R.id.action_save)));
        TestApp.waitFor(() -> names().equals(Arrays.asList("Mondays", "Weekends"))
                && tags.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Mondays", "Weekends"), rows(list, R.id.tvText));

        // Delete by swipe, after a confirm; Cancel of the confirm keeps the row.
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        idle();
        swipeRight(list, "Mondays");
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Mondays", "Weekends"), rows(list, R.id.tvText));
        swipeRight(list, "Mondays");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Weekends"), rows(list, R.id.tvText));
        // ItemTouchHelper attaches as an item decoration, so a count of one shows that the swipe
        // handler was attached only once.
        assertEquals(1, list.getItemDecorationCount());   // one swipe handler, however often the list was rebuilt
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestApp.waitFor(() -> names().equals(Arrays.asList("Weekends")));
        assertEquals(Arrays.asList("Weekends"), rows(list, R.id.tvText));
        // The prize editor underneath follows too.
        assertEquals(Arrays.asList("Weekends"), rows(R.id.rvTagsPrivate, R.id.tvName));
    }

    // --- helpers: the screens' own views ---

    private static void idle() { idle(100); }

    /**
     * idleFor moves the paused main looper's clock forward and runs everything that comes due,
     * including delayed posts such as the animation end or the editor's auto-back.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * content_frame holds the screen in front; this returns null before any fragment is added.
     */
    private Fragment shown() { return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame); }

    private View view(int id) { return shown().getView().findViewById(id); }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    /**
     * The assert requires a click listener to handle the click, so a view without a listener fails
     * the test here.
     */
    private void click(int id) { assertTrue(view(id).performClick()); idle(); }

    private void back() { activity.onBackPressed(); idle(); }

    /**
     * Idles first so a menu invalidated by the last action has been rebuilt, then reads it from
     * the Toolbar that AppCompat uses as the action bar.
     */
    private Menu menu() {
        idle();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private void menuTap(int id) { assertTrue(menu().performIdentifierAction(id, 0)); idle(); }

    private static View dialogView(int id) { return ShadowAlertDialog.getLatestAlertDialog().findViewById(id); }

    /**
     * Clicks a button of the most recent AlertDialog, so a dialog must be open when this is
     * called.
     */
    private static void button(int which) { ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick(); idle(); }

    /** Taps the named rows of the open tag picker, then OK. */
    private static void pickTags(List<String> privateNames, List<String> publicNames) {
        for (String n : privateNames) tapRow(dialogView(R.id.rvTagsPrivate), n);
        for (String n : publicNames) tapRow(dialogView(R.id.rvTagsPublic), n);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reads the message of the latest dialog of any kind, after idling so that a dialog just
     * requested has been shown.
     */
    private static String dialogMessage() {
        idle();
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    /** The rows of a list, in adapter order (all rows fit on the tall test screen). */
    private static List<View> items(View list) {
        idle();
        RecyclerView rv = (RecyclerView) list;
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return out;
    }

    private static List<String> rows(View list, int textId) {
        List<String> out = new ArrayList<>();
        for (View row : items(list)) out.add(text(row.findViewById(textId)));
        return out;
    }

    private List<String> rows(int listId, int textId) { return rows(view(listId), textId); }

    private List<Boolean> checks(int listId) {
        List<Boolean> out = new ArrayList<>();
        for (View row : items(view(listId))) out.add(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        return out;
    }

    /**
     * Different lists use tvPrizeName, tvName or tvText for their label, so each is tried, and the
     * first row whose label equals the name wins; no match fails the test.
     */
    private static View rowView(View list, String name) {
        for (View row : items(list)) {
            for (int id : new int[]{R.id.tvPrizeName, R.id.tvName, R.id.tvText}) {
                View t = row.findViewById(id);
                if (t != null && name.equals(text(t))) return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void tapRow(View list, String name) { assertTrue(rowView(list, name).performClick()); idle(); }

    private static void editDialog(String name) {
        idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etText)).setText(name);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /** A finger drag to the right across the row, as ItemTouchHelper reads it. */
    private static void swipeRight(RecyclerView list, String name) {
        View row = rowView(list, name);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 610, y, 0));
        idle(1000);
    }

    /**
     * Names in the order of the app's loaded prizeTags list, which the tests compare against after
     * each server save.
     */
    private static List<String> names() {
        List<String> out = new ArrayList<>();
        for (PrizeTagsModel tag : PaxisApplication.prizeTags) out.add(tag.getName());
        return out;
    }
}
