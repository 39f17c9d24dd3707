/*
 * Starts the local server, builds and resumes MainActivity under Robolectric, and lets three
 * seconds of main-looper time pass so posted and delayed work has run. It then prints every
 * visible text on the first screen and renders the window's decor view into a PNG. Native graphics
 * mode is what makes the drawing produce real pixels.
 */
package com.synerio.toolkit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import localserver.LocalServer;

/**
 * The start command (see README): runs MainActivity under Robolectric against the stand-in
 * server, prints what the first screen shows and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // The server has to be up before the activity is built, because setup() runs onCreate
        // through onResume, and any loading those steps start happens at once.
        LocalServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor advances the looper clock as well as running queued tasks, so work posted with a
        // delay of up to three seconds has also run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        System.out.println("First screen of " + activity.getString(R.string.app_name) + ":");
        print(root);
        // The bitmap takes the decor view's laid-out size, so it depends on the layout pass done
        // during setup; a view with zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start-screen.png");
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE returns before its children are
     * visited, so a hidden container hides its whole subtree from the printout.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // When the text is empty the hint is used instead; String.valueOf turns a missing hint
            // into "null", and the check below drops it, so an empty field with no hint prints
            // nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown)) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
