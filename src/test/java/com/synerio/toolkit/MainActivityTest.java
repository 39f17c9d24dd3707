/*
 * Robolectric tests of MainActivity: drawer locking and its toast, the start screen with and
 * without a signed-in user, drawer navigation, and the sign-out reset. TestApp helpers set up
 * accounts and wait for backend data to arrive in PaxisApplication's shared lists. Main-looper
 * idling lets fragment commits and drawer movement finish before each assertion.
 */
package com.synerio.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.fragments.AmendsFragment;
import com.synerio.toolkit.fragments.HarmonicaFragment;
import com.synerio.toolkit.fragments.RegisterFragment;
import com.synerio.toolkit.fragments.SettingsFragment;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.support.TestApp;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void lockedDrawerStaysShutAndSaysWhy() {
        // setup() drives the activity through create, start and resume, so onCreate's choice of
        // start screen has already run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // Timer must lock the drawer closed and make home show the Timer text instead of opening
        // it.
        activity.onResult(MainActivity.DrawerState.Timer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Idles the main looper so any drawer movement or toast would have happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(activity.getString(R.string.mainActivity_DrawerLocked_Timer), ShadowToast.getTextOfLatestToast());

        // The one-shot state must leave the drawer unlocked and actually open, not just unlocked.
        activity.onResult(MainActivity.DrawerState.OpenSideMenuOnFirstSettings);
        // Two seconds of looper time lets the open animation start before the drawer is stepped
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer.computeScroll(); // the drawing step that moves the drawer
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void startsLoggedOutOnTheSignInScreen() throws Exception {
        // TestApp.fresh must leave nobody signed in, because only the logged-out branch puts
        // RegisterFragment in the frame.
        TestApp.fresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RegisterFragment);
    }

    @Test
    public void drawerItemOpensItsScreenAfterSignIn() throws Exception {
        TestApp.fresh();
        // Set before the activity starts, so onLoggedIn picks AmendsFragment instead of the
        // mandatory settings.
        PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", false);
        TestApp.signUp("drawer@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof AmendsFragment);

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Goes through the NavigationView's item listener, which is onNavigationItemSelected, as a
        // tap would.
        navigation.getMenu().performIdentifierAction(R.id.nav_harmonica, 0);
        // The replace is committed asynchronously, so the looper is idled before the frame is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof HarmonicaFragment);
    }

    @Test
    public void signOutLeavesTheNextAccountNothingOfTheLast() throws Exception {
        TestApp.fresh();
        TestApp.signUp("ada@example.org", "secret1");
        PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", false); // as her first save does
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfoModel ada = new UserInfoModel();
        ada.setFirstName("Ada");
        BackendRouter.saveUserInfo(ada);
        // Written through BackendRouter and awaited until the shared lists show them, so the
        // sign-out reset below is tested against real data.
        BackendRouter.updateChild(new ChildModel(AuthManager.getInstance().getUid(), "Lee", "Mia", new Date()));
        TestApp.waitFor(() -> PaxisApplication.children.size() == 1 && "Ada".equals(PaxisApplication.currentUser.getFirstName()));

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Signs Ada out: her lists are replaced and SETTINGS_MANDATORY is set back to true.
        navigation.getMenu().performIdentifierAction(R.id.nav_signOut, 0);
        TestApp.signUp("eve@example.org", "secret2");
        EventBus.getInstance().postEvent("LOGGED_IN"); // as the sign-in screen does
        TestApp.settle();
        // Eve must land on the locked mandatory settings with none of Ada's name or children.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals("", PaxisApplication.currentUser.getFirstName());
        assertTrue(PaxisApplication.children.isEmpty());

        // Signing Ada back in must bring her data back from the backend, which shows that sign-out
        // cleared only the local copies.
        navigation.getMenu().performIdentifierAction(R.id.nav_signOut, 0);
        AuthManager.getInstance().signIn("ada@example.org", "secret1", new AuthManager.AuthListener() {
            public void onSuccess() { EventBus.getInstance().postEvent("LOGGED_IN"); }
            public void onError(String error) { throw new AssertionError(error); }
        });
        TestApp.waitFor(() -> PaxisApplication.children.size() == 1 && "Ada".equals(PaxisApplication.currentUser.getFirstName()));
    }
}
