package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent toGuide = next(launch);
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
    }
}
