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
import com.synerio.toolkit.fragments.AmendsFragment;
import com.synerio.toolkit.fragments.HarmonicaFragment;
import com.synerio.toolkit.fragments.RegisterFragment;
import com.synerio.toolkit.support.TestApp;

import java.time.Duration;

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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        activity.onResult(MainActivity.DrawerState.Timer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(activity.getString(R.string.mainActivity_DrawerLocked_Timer), ShadowToast.getTextOfLatestToast());

        activity.onResult(MainActivity.DrawerState.OpenSideMenuOnFirstSettings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer.computeScroll(); // the drawing step that moves the drawer
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void startsLoggedOutOnTheSignInScreen() throws Exception {
        TestApp.fresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RegisterFragment);
    }

    @Test
    public void drawerItemOpensItsScreenAfterSignIn() throws Exception {
        TestApp.fresh();
        PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", false);
        TestApp.signUp("drawer@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof AmendsFragment);

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_harmonica, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof HarmonicaFragment);
    }
}
