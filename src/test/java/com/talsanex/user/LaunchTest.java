/*
 * Runs the launch screen three times against the same app state. A first run goes splash, then
 * intro, then login. A second run skips the intro. Once a session is stored, the splash leads to
 * the main screen. afterSplash lets the splash delay pass on the main looper and returns the
 * screen it started.
 */
package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talsanex.user.activity.GuideActivity;
import com.talsanex.user.activity.LaunchActivity;
import com.talsanex.user.activity.LoginActivity;

import org.junit.Test;

import java.time.Duration;

public class LaunchTest extends JobTest {
    @Test
    public void firstRunGoesThroughIntroToLogin() {
        LaunchActivity launch = start(LaunchActivity.class, new Intent());
        Intent toGuide = afterSplash(launch);
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        GuideActivity guide = start(GuideActivity.class, toGuide);
        // Tapping next on the intro must both start the login screen and finish the intro.
        click(guide, R.id.next);
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // the intro is not shown again: a logged-out user goes straight to the login screen
        assertEquals(LoginActivity.class.getName(),
                afterSplash(start(LaunchActivity.class, new Intent())).getComponent().getClassName());
        // loginAs puts a session id in the shared prefs, and that is what turns the third launch
        // toward MainActivity.
        loginAs("1");
        assertEquals(MainActivity.class.getName(),
                afterSplash(start(LaunchActivity.class, new Intent())).getComponent().getClassName());
    }

    private Intent afterSplash(Activity launch) {
        // Runs 1100 ms of simulated main-looper time so that the splash's delayed step has run
        // before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(launch.isFinishing());
        return next(launch);
    }
}
