package com.sellalia.nerrowinfotech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sellalia.nerrowinfotech.activity.SplashActivity;
import com.sellalia.nerrowinfotech.other.Constant;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stub server on Constant's base for each test, and drives the main looper while the
 * app waits for it.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Exception {
        server = new StubServer(Constant.base, "stubs/data.json");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs what reaches the main looper until done holds, for ten seconds at most. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Launches the app and waits for its refresh to start HomeActivity; returns that intent. */
    public static Intent refresh() throws Exception {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        until(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return shadowOf(splash.get()).getNextStartedActivity();
    }
}
