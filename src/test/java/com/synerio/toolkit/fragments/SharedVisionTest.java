/*
 * Tests the Shared Vision list and detail screens reached from MainActivity's drawer. It covers
 * listing visions, adding and renaming them, and managing their PAX and Spleem behaviours, which
 * are split into two lists by type. signIn() signs up an account and turns SETTINGS_MANDATORY off
 * so the drawer can open other screens. Each test then seeds documents under the user through
 * seed(), opens the list with openVisions() and works the screens through dialogs, clicks and
 * simulated swipes. answer() and swipe() both end by idling the main looper, so the tests can then
 * wait on rows() for the writes and reloads.
 */
package com.synerio.toolkit.fragments;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.support.TestApp;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The Shared Vision screens, opened from MainActivity's drawer on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SharedVisionTest {
    private MainActivity activity;
    private String uid;

    @Before
    public void signIn() throws Exception {
        TestApp.fresh();
        TestApp.signUp("ann@example.com", "secret1");
        // Turns off the mandatory profile so MainActivity lets the drawer open other screens.
        PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", false);
        uid = AuthManager.getInstance().getUid();
    }

    /**
     * The es qualifier runs the app in Spanish, so each vision's name is taken from its es map.
     */
    @Test
    @Config(qualifiers = "es")
    public void listsVisionsByNameInAppLanguage() throws Exception {
        // Seeded in the opposite order to the expected list, so the check shows the list is sorted
        // by the localized name.
        seed("pax_visions/v2", str("name", "Respect") + "," + es("name", "Respeto"));
        seed("pax_visions/v1", str("name", "Calm") + "," + es("name", "Calma"));
        openVisions();
        TestApp.waitFor(() -> rows(R.id.rvVisions).equals(asList("Calma", "Respeto")));
    }

    @Test
    public void addsVisionAskingAgainForAnEmptyNameAndOpensIt() throws Exception {
        openVisions();
        activity.findViewById(R.id.addVision).performClick();
        // An empty name is refused with a message dialog shown over a fresh name dialog, so the
        // message is the second-latest dialog.
        answer("");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        TextView message = shown.get(shown.size() - 2).findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.visions_visionNameNotempty), message.getText().toString());
        answer("Kindness"); // the name dialog was shown again
        TestApp.waitFor(() -> shown() instanceof SharedVisionFragment && "Kindness".equals(text(R.id.tvVisionName)));
    }

    @Test
    public void firstVisionOpensByItselfOnTheFirebaseBackendToo() throws Exception {
        // Reflection sets AuthManager's private useFirebase flag, and the second sign-up then runs
        // with that flag set.
        Field useFirebase = AuthManager.class.getDeclaredField("useFirebase");
        useFirebase.setAccessible(true);
        useFirebase.setBoolean(AuthManager.getInstance(), true);
        TestApp.signUp("bob@example.com", "secret1");
        openVisions();
        activity.findViewById(R.id.addVision).performClick();
        answer("Kindness");
        TestApp.waitFor(() -> shown() instanceof SharedVisionFragment && "Kindness".equals(text(R.id.tvVisionName)));
    }

    @Test
    public void opensVisionWithBehavioursInTwoListsByType() throws Exception {
        openVision();
        assertEquals("Calm", text(R.id.tvVisionName));
        // Seeded as Quiet voices then Kind words but shown alphabetically; Shouting, the only
        // Spleem behaviour, goes to the other list.
        assertEquals(asList("Kind words", "Quiet voices"), rows(R.id.rvPax));
        assertEquals(asList("Shouting"), rows(R.id.rvSpleem));
    }

    @Test
    public void addsEditsAndDeletesBehavioursWithinTheLimits() throws Exception {
        openVision();
        activity.findViewById(R.id.addPax).performClick();
        answer("Helping hands");
        TestApp.waitFor(() -> rows(R.id.rvPax).size() == 3);
        // Three PAX rows hide the PAX add button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.addPax).getVisibility());
        activity.findViewById(R.id.addSpleem).performClick();
        answer("Running");
        TestApp.waitFor(() -> rows(R.id.rvSpleem).equals(asList("Running", "Shouting")));
        // Two Spleem rows are enough to hide the Spleem add button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.addSpleem).getVisibility());

        // Row 1 is Shouting, since Running sorts ahead of it; tapping a row opens the input dialog
        // prefilled with its text.
        row(R.id.rvSpleem, 1).performClick();
        assertEquals("Shouting", ((EditText) dialog().findViewById(R.id.input)).getText().toString());
        answer("Yelling");
        TestApp.waitFor(() -> rows(R.id.rvSpleem).equals(asList("Running", "Yelling")));

        // Cancelling the swipe confirmation leaves all three rows in place.
        swipe(R.id.rvPax, 0, BUTTON_NEGATIVE);
        TestApp.settle();
        assertEquals(asList("Helping hands", "Kind words", "Quiet voices"), rows(R.id.rvPax));
        swipe(R.id.rvPax, 0, BUTTON_POSITIVE);
        TestApp.waitFor(() -> rows(R.id.rvPax).equals(asList("Kind words", "Quiet voices")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addPax).getVisibility());
        for (int list : new int[]{R.id.rvPax, R.id.rvSpleem}) {   // one swipe handler each, after many reloads
            assertEquals(1, ((RecyclerView) activity.findViewById(list)).getItemDecorationCount());
        }
    }

    @Test
    public void renamesVisionFromTitleOrEditButton() throws Exception {
        openVision();
        activity.findViewById(R.id.tvVisionName).performClick();
        assertEquals("Calm", ((EditText) dialog().findViewById(R.id.input)).getText().toString());
        answer("Calm hands");
        TestApp.waitFor(() -> "Calm hands".equals(text(R.id.tvVisionName)));
        activity.findViewById(R.id.ibEdit).performClick();
        answer("Still");
        TestApp.waitFor(() -> "Still".equals(text(R.id.tvVisionName)));
    }

    @Test
    public void deletesVisionBySwipeAfterConfirming() throws Exception {
        seed("pax_visions/v1", str("name", "Calm"));
        seed("pax_visions/v2", str("name", "Respect"));
        openVisions();
        TestApp.waitFor(() -> rows(R.id.rvVisions).size() == 2);
        swipe(R.id.rvVisions, 0, BUTTON_NEGATIVE);
        TestApp.settle();
        assertEquals(asList("Calm", "Respect"), rows(R.id.rvVisions));
        swipe(R.id.rvVisions, 0, BUTTON_POSITIVE);
        TestApp.waitFor(() -> rows(R.id.rvVisions).equals(asList("Respect")));
        // After the swipe and reload the list still has exactly one ItemTouchHelper, and the
        // swiped vision's document is gone from the server.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvVisions)).getItemDecorationCount());
        assertNull(LocalServer.start().document("user_info/" + uid + "/pax_visions/v1"));
    }

    @Test
    public void opensVideoRecipeCardAndHelpOnBothScreens() throws Exception {
        openVision();
        for (int screen = 0; screen < 2; screen++) {
            if (screen == 1) {
                activity.onBackPressed();
                TestApp.waitFor(() -> shown() instanceof SharedVisionListFragment);
            }
            shadowOf(activity).clickMenuItem(R.id.action_help);
            View layer = activity.findViewById(R.id.helpLayer);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.help_text).getVisibility());
            layer.performClick();
            assertEquals(View.GONE, layer.getVisibility());
            activity.findViewById(R.id.btnVideo).performClick();
            Intent video = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
            assertEquals(activity.getString(R.string.video_SharedVision), video.getStringExtra("VIDEO_ID"));
            activity.findViewById(R.id.btnRecipe).performClick();
            Intent recipe = shadowOf(activity).getNextStartedActivity();
            assertEquals(RecipeCardActivity.class.getName(), recipe.getComponent().getClassName());
            assertEquals(activity.getString(R.string.recipeCard_PAXVision), recipe.getStringExtra("RECIPE_CARD_URL"));
        }
    }

    /** A vision "Calm" with PAX behaviours "Kind words", "Quiet voices" and Spleem "Shouting", opened from the list. */
    private void openVision() throws Exception {
        seed("pax_visions/v1", str("name", "Calm"));
        // The type field decides which of the two lists a behaviour appears in.
        seed("pax_visions/v1/behaviors/b1", str("text", "Quiet voices") + "," + str("type", "PAX"));
        seed("pax_visions/v1/behaviors/b2", str("text", "Shouting") + "," + str("type", "Spleem"));
        seed("pax_visions/v1/behaviors/b3", str("text", "Kind words") + "," + str("type", "PAX"));
        openVisions();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helpLayer).getVisibility()); // first visit
        activity.findViewById(R.id.helpLayer).performClick();
        TestApp.waitFor(() -> rows(R.id.rvVisions).size() == 1);
        row(R.id.rvVisions, 0).performClick();
        // The lists and the title load separately, so the wait covers all three.
        TestApp.waitFor(() -> shown() instanceof SharedVisionFragment && rows(R.id.rvPax).size() == 2
                && rows(R.id.rvSpleem).size() == 1 && !text(R.id.tvVisionName).isEmpty());
    }

    private void openVisions() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly rather than opening the drawer and
        // tapping.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_vision));
        TestApp.waitFor(() -> shown() instanceof SharedVisionListFragment);
    }

    /** Writes a document under the user's own data on the stand-in server, as another device of the user would. */
    private void seed(String path, String fields) throws Exception {
        String token = PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_IDTOKEN", "");
        // Every document gets author_id set to the uid ahead of the given fields; path is relative
        // to user_info/uid.
        String json = "{\"fields\":{" + str("author_id", uid) + "," + fields + "}}";
        // A blocking PATCH that writes the given fields; the response is closed right away because
        // only the write matters.
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:8089/v1/projects/synerio/databases/(default)/documents/user_info/" + uid + "/" + path)
                .header("Authorization", "Bearer " + token)
                .patch(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    private static String str(String key, String value) {
        // Builds one key with a stringValue; the value is inserted as it stands, so it must not
        // contain quotes or backslashes.
        return "\"" + key + "\":{\"stringValue\":\"" + value + "\"}";
    }

    private static String es(String key, String value) {
        // Wraps one field in a map under es, the shape from which the Spanish-language test reads
        // localized names.
        return "\"es\":{\"mapValue\":{\"fields\":{" + str(key, value) + "}}}";
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> rows(int listId) {
        // Runs 50 ms of queued main-looper work first so the list shows the latest adapter
        // changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // A list not yet on screen yields an empty result instead of throwing, so waits can poll
        // before the screen exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return texts;
    }

    private View row(int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the open input dialog and taps OK. */
    private void answer(String value) {
        ((EditText) dialog().findViewById(R.id.input)).setText(value);
        // OK submits the dialog, and idling runs the work it posts.
        dialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a row right through the list's ItemTouchHelper, then taps a button of the confirmation. */
    private void swipe(int listId, int position, int button) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // ItemTouchHelper keeps its callback in the private field mCallback, so reflection lets
        // the test call onSwiped without a touch gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // The last decoration is taken as the list's ItemTouchHelper; the tests check elsewhere
        // that each list has exactly one.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
        // The swipe opens a confirmation dialog, and the chosen button either keeps or deletes the
        // row.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
