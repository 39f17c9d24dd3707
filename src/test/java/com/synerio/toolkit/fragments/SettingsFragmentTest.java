/*
 * Exercises SettingsFragment, the profile screen MainActivity shows after sign-up. It covers
 * editing and saving the user's details, the mandatory first save that keeps the drawer locked,
 * the address search, the children list and child photos. Each test signs up a fresh account in
 * signUp(), may write server documents with seed() before open() builds the activity, then checks
 * views, LocalServer documents and the static state in PaxisApplication and PreferenceStore.
 * close() tears the activity down after each test. Main-looper time is advanced by hand through
 * idle() and TestApp, because the screen's work is posted and asynchronous.
 */
package com.synerio.toolkit.fragments;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.support.TestApp;
import com.synerio.toolkit.ui.activities.PlaceAutocompleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The profile screen that MainActivity shows after sign-up, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * A complete address as three stringValue fields joined by commas, ready to splice into the
     * fields argument of seed().
     */
    private static final String ADDRESS = str("country", "United States") + "," + str("state", "Oregon") + ","
            + str("city", "Springfield");
    /**
     * Kept so close() can run the full pause, stop and destroy sequence; it stays null when a test
     * never calls open().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The new account's id, from which every seeded and read document path is built.
     */
    private String uid;

    @Before
    public void signUp() throws Exception {
        TestApp.fresh();
        TestApp.signUp("ann@example.com", "secret1");
        uid = AuthManager.getInstance().getUid();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy(); // its screen stops listening to the event bus
        }
    }

    @Test
    public void fillsAndSavesProfileThenFirstSaveOpensDrawer() throws Exception {
        // Seeding an address and one child before open() leaves only names, gender and birth date
        // to fill in for a valid save.
        seed("", ADDRESS);
        seed("/children/c1", str("GUID", "g1") + "," + str("ChildName", "Mia") + "," + str("ChildLastName", "Lee"));
        open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A new account's profile is mandatory, so the drawer starts locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // Clicking a field enters edit mode, which the back press below then refuses to leave.
        view(R.id.firstName).performClick();
        type(R.id.firstName, "Ann");
        type(R.id.lastName, "Lee");
        type(R.id.tvGender, "F");
        activity.onBackPressed(); // refused while editing
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.mainActivity_DrawerLocked_SettingsEdit), ShadowToast.getTextOfLatestToast());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        // A date one year ahead fails the age check: the alert appears and the field falls back to
        // N/A.
        pickDate(R.id.tvBirthDate, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(activity.getString(R.string.settings_ageAlert), message(ShadowDialog.getLatestDialog()));
        assertEquals("N/A", text(R.id.tvBirthDate));
        // DatePickerDialog months are zero-based, so 4 is May; the saved document is later matched
        // only on the prefix 1985-05-2, so the last day digit is not checked.
        pickDate(R.id.tvBirthDate, 1985, 4, 20);
        ((Spinner) view(R.id.how_did_you_hear)).setSelection(5);
        idle();
        assertEquals(View.VISIBLE, view(R.id.tvOther).getVisibility());
        type(R.id.tvOther, "A podcast");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The save reaches the server asynchronously, and the first name appearing in the stored
        // user document marks its arrival.
        TestApp.waitFor(() -> doc("").contains("\"Ann\""));
        for (String part : asList("\"Lee\"", "\"F\"", "\"A podcast\"", "1985-05-2", "\"Springfield\"")) {
            assertTrue(part, doc("").contains(part));
        }
        // A successful save clears both the pending flag and the SETTINGS_MANDATORY preference.
        assertFalse(PaxisApplication.isSettingsPending);
        assertFalse(PreferenceStore.getInstance().getDefaultBoolean("SETTINGS_MANDATORY", true));
        // Two seconds of main-looper time let the delayed drawer opening run, and computeScroll()
        // advances its animation so isDrawerOpen reports the end state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer.computeScroll();
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Saved again, the gender shown as its label goes back as its code.
        assertEquals(activity.getString(R.string.gender_female), text(R.id.tvGender));
        view(R.id.firstName).performClick();
        type(R.id.firstName, "Anna");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestApp.waitFor(() -> doc("").contains("\"Anna\""));
        assertTrue(doc("").contains("\"F\""));
    }

    @Test
    public void invalidFormShowsEachErrorAndSavesNothing() throws Exception {
        open();
        view(R.id.firstName).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestApp.settle();
        // All four field errors appear together, in form order, rather than stopping at the first;
        // the address error sits on the country layout.
        assertEquals(asList(activity.getString(R.string.settings_errorFirstName), activity.getString(R.string.settings_errorLastName),
                activity.getString(R.string.settings_errorBirthDate), activity.getString(R.string.settings_errorAddress)),
                asList(error(R.id.tilFirstName), error(R.id.tilLastName), error(R.id.tilBirthDate), error(R.id.tilCountry)));
        // Nothing was saved: the profile is still pending and no user_info document exists for the
        // uid.
        assertTrue(PaxisApplication.isSettingsPending);
        assertNull(LocalServer.start().document("user_info/" + uid));
    }

    @Test
    public void cancelRestoresStoredValues() throws Exception {
        seed("", ADDRESS + "," + str("first_name", "Ann") + "," + str("last_name", "Lee"));
        open();
        // Seeded values load asynchronously, so the test waits for the stored first name before
        // editing.
        TestApp.waitFor(() -> text(R.id.firstName).equals("Ann"));
        view(R.id.firstName).performClick();
        type(R.id.firstName, "Zed");
        // Cancel restores the stored value, and because a saved profile exists the screen is not
        // pending and the drawer stays unlocked.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertEquals("Ann", text(R.id.firstName));
        assertFalse(PaxisApplication.isSettingsPending);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void childrenBeforeUserInfoStillUnlockTheDrawer() throws Exception {
        open(); // a new account: the mandatory profile, drawer locked
        // The children event is posted before the user info event, and the drawer must still
        // unlock once both have been handled.
        PaxisApplication.children = new ArrayList<>(asList(new ChildModel()));
        EventBus.getInstance().postEvent("ON_CHILDREN");
        // A complete profile set directly on PaxisApplication, announced through ON_USER_INFO just
        // as a load from the server would be.
        PaxisApplication.currentUser = new UserInfoModel("Ann", "Lee", new Date(0), "Springfield", "United States",
                "", "Oregon", "", "F", "1", "", "en");
        EventBus.getInstance().postEvent("ON_USER_INFO");
        idle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(PreferenceStore.getInstance().getDefaultBoolean("SETTINGS_MANDATORY", true));
    }

    @Test
    public void searchesAddressAndFillsItFromThePlaceDetails() throws Exception {
        open();
        // Clicking the zip code field starts PlaceAutocompleteActivity for a result instead of
        // taking typed input.
        view(R.id.zipCode).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocompleteActivity.class.getName(), search.getComponent().getClassName());
        // Robolectric only records the started intent, so the search screen is built from it and
        // driven directly.
        PlaceAutocompleteActivity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search).setup().get();
        ((EditText) places.findViewById(R.id.tvSearch)).setText("main street");
        RecyclerView list = places.findViewById(R.id.rvLocations);
        // Suggestions load asynchronously; this query yields two, and the second is picked.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle();
        assertEquals("25 Main Street", ((TextView) list.getChildAt(1).findViewById(R.id.tvMain)).getText().toString());
        list.getChildAt(1).performClick();
        ShadowActivity shadowPlaces = shadowOf(places);
        assertEquals(Activity.RESULT_OK, shadowPlaces.getResultCode());
        // The search screen's result is handed back to MainActivity by hand, since Robolectric
        // does not deliver it.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, shadowPlaces.getResultIntent());
        // Place details are fetched after the result arrives, so the test waits on the city before
        // reading the other address fields.
        TestApp.waitFor(() -> text(R.id.city).equals("Baltimore"));
        assertEquals(asList("United States", "Maryland", "21201", "Baltimore County"),
                asList(text(R.id.country), text(R.id.state), text(R.id.zipCode), text(R.id.county)));
    }

    @Test
    public void addsEditsAndDeletesChildrenAndSaveNeedsOne() throws Exception {
        // A complete profile with a birth date, so the only thing missing for a valid save is a
        // child.
        seed("", ADDRESS + "," + str("first_name", "Ann") + "," + str("last_name", "Lee") + ","
                + "\"birth_date\":{\"timestampValue\":\"1985-05-20T10:00:00Z\"}");
        open();
        tile(0).performClick(); // the placeholder tile
        // With no children the placeholder tile opens the add-child dialog.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK with empty names shows a toast and keeps the dialog open.
        add.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.addChild_invalidName), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.tvFirstName)).setText("Mia");
        ((EditText) add.findViewById(R.id.tvLastName)).setText("Lee");
        add.findViewById(R.id.tvBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 8 is September because months are zero-based, which the stored child document
        // shows as 2016-09-0.
        picker.updateDate(2016, 8, 1);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse("N/A".equals(((TextView) add.findViewById(R.id.tvBirthDate)).getText().toString()));
        add.getButton(BUTTON_POSITIVE).performClick();
        // The new child's tile comes first, and the placeholder New child tile stays last.
        TestApp.waitFor(() -> tiles().equals(asList("Mia Lee", "New child")));
        // The child's document id, read from PaxisApplication.children, gives the path of its
        // server document.
        String id = PaxisApplication.children.get(0).documentId;
        assertTrue(doc("/children/" + id), doc("/children/" + id).contains("2016-09-0"));

        tile(0).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.tvFirstName);
        assertEquals("Mia", name.getText().toString());
        name.setText("Maya");
        edit.getButton(BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> tiles().equals(asList("Maya Lee", "New child")));

        // The tile's delete button asks for confirmation, and OK removes both the tile and the
        // server document.
        tile(0).findViewById(R.id.ibDeleteStudent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> tiles().equals(asList("New child")));
        assertNull(LocalServer.start().document("user_info/" + uid + "/children/" + id));

        // With no children left, a save is refused with a toast and the profile stays pending.
        view(R.id.firstName).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.settings_errorChildCount), ShadowToast.getTextOfLatestToast());
        assertTrue(PaxisApplication.isSettingsPending);
    }

    @Test
    public void copiesPickedOrTakenPhotoToTheChildAndShowsItThroughGlide() throws Exception {
        seed("/children/c1", str("GUID", "g1") + "," + str("ChildName", "Mia") + "," + str("ChildLastName", "Lee"));
        open();
        TestApp.waitFor(() -> tiles().size() == 2);
        // The file a child's photo is copied into, derived from the child's GUID g1.
        File image = FileUtils.getStudentImageFile(activity, "g1");

        tile(0).findViewById(R.id.ibSelectPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // The shadow content resolver serves three known bytes for the picked URI, and the copy
        // must reproduce them exactly.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(image.toPath()));
        // A Glide target tag on the image view shows the new picture was loaded through Glide.
        assertNotNull(tile(0).findViewById(R.id.ivStudentPicture).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));

        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager can resolve the
        // capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tile(0).findViewById(R.id.ibSelectPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI uses the app's own authority, and its last path segment names the cache
        // file the test fills in place of the camera.
        assertEquals("com.synerio.toolkit", output.getAuthority());
        File taken = new File(activity.getCacheDir(), output.getLastPathSegment());
        Files.write(taken.toPath(), new byte[] {4, 5});
        // The capture result carries no data, so the copied bytes can only come from the file
        // behind EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(image.toPath()));
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits for both the settings screen and the end of its loading, then settles any
        // remaining queued work.
        TestApp.waitFor(() -> shown() instanceof SettingsFragment
                && view(R.id.progress_indicator).getVisibility() == View.GONE);
        TestApp.settle();
    }

    private void seed(String path, String fields) throws Exception {
        // The signed-in account's id token authorizes the write for this user.
        String token = PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_IDTOKEN", "");
        // Every document gets author_id set to the uid ahead of the given fields; path is appended
        // to user_info/uid, so an empty path writes the user document itself.
        String json = "{\"fields\":{" + str("author_id", uid) + "," + fields + "}}";
        // A blocking PATCH that writes the given fields; the response is closed right away because
        // only the write matters.
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:8089/v1/projects/synerio/databases/(default)/documents/user_info/" + uid + path)
                .header("Authorization", "Bearer " + token)
                .patch(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    private static String str(String key, String value) {
        // Builds one key with a stringValue; the value is inserted as it stands, so it must not
        // contain quotes or backslashes.
        return "\"" + key + "\":{\"stringValue\":\"" + value + "\"}";
    }

    private String doc(String path) {
        String json = LocalServer.start().document("user_info/" + uid + path);
        // A missing document reads as an empty string, so contains() checks simply fail instead of
        // throwing.
        return json == null ? "" : json;
    }

    private androidx.fragment.app.Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((TextView) view(id)).setText(value);
    }

    private String error(int id) {
        CharSequence error = ((TextInputLayout) view(id)).getError();
        // A missing error stays null so it compares equal to null inside the asserted lists.
        return error == null ? null : error.toString();
    }

    private static String message(android.app.Dialog dialog) {
        // android.R.id.message is the message view of the platform alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void pickDate(int id, int year, int month, int day) {
        // Opens the field's picker, sets the date with a zero-based month and confirms, then idles
        // so the field or the age alert can update.
        view(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> tiles() {
        // Idles first so the adapter's latest changes are laid out, then reads only the attached
        // tiles in screen order.
        idle();
        RecyclerView list = (RecyclerView) view(R.id.rvStudents);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvStudentName)).getText().toString());
        }
        return names;
    }

    private View tile(int position) {
        idle();
        RecyclerView list = (RecyclerView) view(R.id.rvStudents);
        // Throws if the position has no laid-out view holder, so callers wait for the list before
        // using it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        // Runs posted work and short delays; longer delays such as the drawer opening need the
        // larger idleFor in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
