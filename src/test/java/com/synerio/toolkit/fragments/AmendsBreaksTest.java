/*
 * Runs the Amends and Breaks screens end to end under Robolectric, once for each kind, with view
 * ids picked per kind in the constructor so every test body is shared. setUp signs up a new
 * account, writes two children and three items, waits until the list listener has reloaded four
 * times, then clears the cached children so the screen fetches them again. Tests open MainActivity
 * through start(), find rows by their text, launch the editor from the intent the tap recorded,
 * and poll with TestApp.waitFor until the shown rows match. stopScreen pauses and stops the screen
 * after each test.
 */
package com.synerio.toolkit.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;
import com.synerio.toolkit.support.TestApp;
import com.synerio.toolkit.ui.activities.AddAmendActivity;
import com.synerio.toolkit.ui.activities.AddBreakActivity;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The Amends and Breaks screens, run from the drawer after sign-in against the stand-in server.
 * Each test runs for both kinds; Ann (first child) has a shown and a hidden item, Ben one item.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AmendsBreaksTest {

    /**
     * Each row is passed to the constructor as the kind; the "{0}" name labels the runs "[amends]"
     * and "[breaks]".
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        return asList(new Object[]{"amends"}, new Object[]{"breaks"});
    }

    private final boolean amends;
    /**
     * The list ids are resolved once here, so the tests refer only to these fields and never to a
     * kind-specific id.
     */
    private final int list;
    private final int manage;
    private final int manageList;
    private ChildModel ann;
    private ActivityController<MainActivity> main;

    public AmendsBreaksTest(String kind) {
        // Any value other than "amends" is run as breaks.
        amends = kind.equals("amends");
        list = amends ? R.id.rvAmends : R.id.rvBreaks;
        manage = amends ? R.id.addAmend : R.id.addBreak;
        manageList = amends ? R.id.amends_recycler_view : R.id.breaks_recycler_view;
    }

    @Before
    public void signUpWithChildren() throws Exception {
        TestApp.fresh();
        // nanoTime makes the address differ on each run, so the sign-up never meets an account
        // already made.
        String email = "ab" + System.nanoTime() + "@example.com";
        TestApp.signUp(email, "secret12");
        String uid = AuthManager.getInstance().getUid();
        ann = new ChildModel(uid, "Alpha", "Ann", null);
        ChildModel ben = new ChildModel(uid, "Beta", "Ben", null);
        BackendRouter.updateChild(ann);
        BackendRouter.updateChild(ben);
        // Blocks until both children have come back before items are written under their ids.
        TestApp.waitFor(() -> PaxisApplication.children.size() == 2);
        // An array, so the lambda can raise the count it captures.
        int[] loads = {0};
        Disposable counting = amends ? EventBus.getInstance().subscribeAmends(a -> loads[0]++)
                : EventBus.getInstance().subscribePaxBreaks(b -> loads[0]++);
        // Each write reloads the list last asked for: Ann's.
        if (amends) FirebaseREST_APIService.getInstance().getAmends(ann.documentId);
        else FirebaseREST_APIService.getInstance().getPaxBreaks(ann.documentId);
        add(ann.documentId, "Ann one", "first", false);
        add(ann.documentId, "Ann hidden", "secret", true);
        add(ben.documentId, "Ben one", "second", false);
        // Four loads are expected: one for the explicit request above and one reload after each of
        // the three writes.
        TestApp.waitFor(() -> loads[0] == 4);
        // Disposed so later loads during the test do not keep counting.
        counting.dispose();
        PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", false);
        // The children come from the server only after the screen has opened.
        PreferenceStore.getInstance().clearPreferences("FIREBASE_REST_API_DATA_STORE");
        PaxisApplication.children = new ArrayList<>();
    }

    /** Stops the screen, so that a reload still on its way after the test touches no view. */
    @After
    public void stopScreen() {
        // main is still null when a test fails before start().
        if (main != null) main.pause().stop();
    }

    private void add(String childId, String title, String body, boolean hidden) {
        if (amends) BackendRouter.addPaxAmend(childId, title, body, hidden, AppLanguage.EN);
        else BackendRouter.addPaxBreak(childId, title, body, hidden, AppLanguage.EN);
    }

    /** Signs in to the app; Amends is the first screen, Breaks comes from the drawer. */
    private void start() throws Exception {
        // setup() runs the activity through onCreate, onStart and onResume.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        if (!amends) navigate(R.id.nav_breaks);
        // Waits until Ann's list shows exactly one row; her hidden item must not appear.
        await(list, "Ann one: first");
    }

    private void navigate(int item) {
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // Triggers the drawer item as if it had been tapped.
        nav.getMenu().performIdentifierAction(item, 0);
        frame();
    }

    private static void frame() {
        // Advances the looper clock by 100 ms, so work posted with a short delay runs along with
        // anything already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The "title: body" of each row the list shows. */
    private List<String> rows(int id) {
        // Idling first lets pending binding and layout finish; only the rows currently attached to
        // the RecyclerView are read, and a list not on screen gives an empty list.
        frame();
        List<String> rows = new ArrayList<>();
        RecyclerView rv = main.get().findViewById(id);
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(text(row, R.id.tvTitle) + ": " + text(row, R.id.tvBody));
        }
        return rows;
    }

    private void await(int id, String... rows) throws InterruptedException {
        try {
            // rows() idles on every call, so each poll also lets the screen progress; on timeout
            // the rows shown at that moment are added to the failure.
            TestApp.waitFor(() -> rows(id).equals(asList(rows)));
        } catch (AssertionError e) {
            throw new AssertionError("shown: " + rows(id), e);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Matches a TextView whose text equals the given text exactly, not as a substring, and returns
     * the first such row.
     */
    private View row(int id, String text) {
        RecyclerView rv = main.get().findViewById(id);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (contains(rv.getChildAt(i), text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean contains(View view, String text) {
        // Checks the view itself first, then searches its children depth first.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void menu(int id) {
        // Clicks the item in the activity's options menu.
        shadowOf(main.get()).clickMenuItem(id);
        frame();
    }

    private Intent started() {
        frame();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be read only once.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /**
     * The editor the last tap started; with stopBehind, the drawer screen is stopped behind it as on
     * a device, else it stays on, as when the editor's save is answered after the user is back.
     */
    private ActivityController<? extends Activity> openEditor(boolean stopBehind) {
        Intent intent = started();
        Class<? extends Activity> editor = amends ? AddAmendActivity.class : AddBreakActivity.class;
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        if (stopBehind) main.pause().stop();
        // Built from the recorded intent, so the editor gets the same extras the tap put on it.
        return Robolectric.buildActivity(editor, intent).setup();
    }

    /** Picks Ben, the second child, in the editor's child picker. */
    private static void pickBen(Activity editor) {
        editor.findViewById(R.id.tvStudentName).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    }

    /** Signs in and opens Ann's manage list. */
    private void startOnManageList() throws Exception {
        start();
        main.get().findViewById(manage).performClick();
        await(manageList, "Ann one: first");
    }

    private void closeEditor(ActivityController<? extends Activity> editor) throws Exception {
        // The save must already have finished the editor; after it is torn down and the work
        // settles, the drawer screen is restarted and resumed as it would be on return.
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        TestApp.settle();
        main.restart().resume();
        frame();
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message of an AlertDialog is held in the TextView with the framework id
        // android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String string(int id) {
        return main.get().getString(id);
    }

    @Test
    public void pickChildShowsItsVisibleItems() throws Exception {
        start();
        row(R.id.rvStudents, "Ben Beta").performClick();
        await(list, "Ben one: second");
        row(R.id.rvStudents, "Ann Alpha").performClick();
        await(list, "Ann one: first");
    }

    @Test
    public void editorSavesUnderThePickedChild() throws Exception {
        start();
        row(list, "Ann one").performClick();
        ActivityController<? extends Activity> editor = openEditor(true);
        Activity screen = editor.get();
        TextView title = screen.findViewById(R.id.title);
        assertEquals("Ann one", title.getText().toString());
        assertEquals("Ann Alpha", text(screen.getWindow().getDecorView(), R.id.tvStudentName));

        // With an empty title the save is refused and the field shows an error; back then asks to
        // save or cancel and leaves the editor open.
        title.setText("");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(screen.getString(R.string.breaks_errorTitle), ((TextInputLayout) screen.findViewById(R.id.tilTitle)).getError());
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.breaks_alert_saveOrCancel), dialogMessage());
        assertFalse(screen.isFinishing());

        title.setText("Ann changed");
        ((TextView) screen.findViewById(R.id.body)).setText("moved");
        // Moving the item to Ben means it must leave Ann's list and join Ben's.
        pickBen(screen);
        assertEquals("Ben Beta", text(screen.getWindow().getDecorView(), R.id.tvStudentName));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        closeEditor(editor);

        TestApp.settle();
        // Ann's visible list is empty now, since her only shown item moved to Ben and her other
        // item stays hidden.
        assertEquals(asList(), rows(list));
        row(R.id.rvStudents, "Ben Beta").performClick();
        // Ben's list holds both items, "Ann changed" sorting before "Ben one".
        await(list, "Ann changed: moved", "Ben one: second");
    }

    @Test
    public void manageListAddsAndShowsOrHides() throws Exception {
        startOnManageList();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ivArrow).getVisibility());
        main.get().findViewById(R.id.helpLayer).performClick();

        menu(R.id.action_add);
        ActivityController<? extends Activity> editor = openEditor(true);
        Activity screen = editor.get();
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.title));
        assertEquals("Ann Alpha", text(screen.getWindow().getDecorView(), R.id.tvStudentName));
        ((TextView) screen.findViewById(R.id.title)).setText("Ann new");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        closeEditor(editor);
        // The new item has an empty body, so its row reads "Ann new: " and sorts ahead of "Ann
        // one".
        await(manageList, "Ann new: ", "Ann one: first");

        // The first pass makes changes and then discards them through back and cancel; the second
        // pass keeps them for the save after the loop.
        for (boolean save : new boolean[]{false, true}) {
            menu(R.id.action_edit);
            // In edit mode the hidden item is listed too, in title order, with an unchecked box.
            assertEquals(asList("Ann hidden: secret", "Ann new: ", "Ann one: first"), rows(manageList));
            CheckBox hiddenBox = row(manageList, "Ann hidden").findViewById(R.id.cbSelected);
            assertTrue(hiddenBox.isShown() && !hiddenBox.isChecked());
            hiddenBox.performClick();
            // Checking the hidden item's box shows it, and clicking Ann one's box flips it to
            // hidden, which gives the saved list below.
            row(manageList, "Ann one").findViewById(R.id.cbSelected).performClick();
            if (!save) {
                main.get().onBackPressed();
                frame();
                assertEquals(string(R.string.editState_Message), dialogMessage());
                menu(R.id.action_cancel);
                TestApp.settle();
                // Cancel restores the shown list as it was before the edits.
                assertEquals(asList("Ann new: ", "Ann one: first"), rows(manageList));
            }
        }
        menu(R.id.action_save);
        // After the save, "Ann hidden" is shown and "Ann one" is hidden.
        await(manageList, "Ann hidden: secret", "Ann new: ");
    }

    @Test
    public void saveForAnotherChildLeavesTheShownListAlone() throws Exception {
        startOnManageList();
        menu(R.id.action_add);
        // The drawer screen keeps running behind the editor, so the save is answered while Ann's
        // list is live and must not change it.
        Activity screen = openEditor(false).get();
        ((TextView) screen.findViewById(R.id.title)).setText("Ben new");
        pickBen(screen);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        TestApp.settle();
        assertEquals(asList("Ann one: first"), rows(manageList));
    }

    @Test
    public void recipeVideoAndHelp() throws Exception {
        start();
        View help = main.get().findViewById(R.id.helpLayer);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        menu(R.id.action_help);
        assertEquals(View.VISIBLE, help.getVisibility());

        Context context = main.get();
        main.get().findViewById(R.id.btnRecipe).performClick();
        // Intents are compared through toUri(0), which includes action, component and extras,
        // because Intent does not define equals.
        assertEquals(RecipeCardActivity.newIntent(context, string(amends ? R.string.recipeCard_PAXAmends : R.string.recipeCard_PAXBreaks)).toUri(0), started().toUri(0));
        main.get().findViewById(R.id.btnVideo).performClick();
        assertEquals(PlayVideoActivity.createIntent(context, string(amends ? R.string.video_Amends : R.string.video_Breaks)).toUri(0), started().toUri(0));

        // Opening the same screen again from the drawer hides the help layer that action_help had
        // shown.
        navigate(amends ? R.id.nav_amends : R.id.nav_breaks);
        assertEquals(View.GONE, main.get().findViewById(R.id.helpLayer).getVisibility());
    }

    @Test
    public void lostConnectionShowsMessage() throws Exception {
        startOnManageList();
        menu(R.id.action_edit);
        row(manageList, "Ann hidden").findViewById(R.id.cbSelected).performClick();
        ConnectivityManager connectivity = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(R.id.action_save);
        // The rows show the local edit as saved, without the server reload.
        assertEquals(asList("Ann hidden: secret", "Ann one: first"), rows(manageList)); // the list as saved, with no reload
        // Polled, because the toast may appear only after the save attempt has run on the looper.
        TestApp.waitFor(() -> string(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
    }
}
