package com.talsanex.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsanex.user.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.StandInServer;

/**
 * Starts the app as the launcher does (README: "Start"), against the backend stand-in,
 * prints what each screen shows and writes a PNG of it; follows each screen to the next one it opens.
 * Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = null;
        if (System.getProperty("talsanex.server") == null) {
            server = StandInServer.start(0);
            System.setProperty("talsanex.server", "http://localhost:" + server.port());
        }
        Activity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The walk ends after screen 4 or as soon as a screen starts no activity.
        for (int screen = 1; a != null && screen <= 4; screen++) {
            // Idling the main looper for 1100 ms runs the work already posted and any delayed
            // messages due within that time before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            show(a, screen);
            // getNextStartedActivity takes the intent off the shadow's queue, so each started
            // intent is read once.
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null && screen == 2) {
                // the intro waits for its button: press the first clickable view, as a person would
                View button = firstClickable(a.getWindow().getDecorView());
                if (button != null) {
                    button.performClick();
                    next = shadowOf(a).getNextStartedActivity();
                }
            }
            // The next activity's class comes from the intent's component name, and the intent
            // itself is passed on so the new screen gets its extras.
            a = next == null ? null : Robolectric.buildActivity(Class.forName(
                    next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void show(Activity a, int screen) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        texts(root, text);
        System.out.println("Screen " + screen + ": " + a.getClass().getSimpleName() + " shows:" + text);
        // Measuring at exactly 480×800 and laying out at that size gives the view tree the
        // bitmap's dimensions before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the target directory must already exist under the working directory,
        // or FileOutputStream throws.
        String file = "target/screen-" + screen + "-" + a.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }

    /**
     * A pre-order walk: a view that is INVISIBLE or GONE is skipped along with its whole subtree,
     * and empty TextViews add nothing. For example, labels "Hi" then "Go" give " [Hi] [Go]".
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first in child order; a clickable, visible group is returned before any of its
     * children is looked at.
     */
    private static View firstClickable(View v) {
        if (v.isClickable() && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = firstClickable(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }
}
