package com.sellalia.nerrowinfotech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellalia.nerrowinfotech.activity.HomeActivity;
import com.sellalia.nerrowinfotech.activity.SplashActivity;
import com.sellalia.nerrowinfotech.other.Constant;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Launches the app and waits for its refresh to start an activity; returns that intent. */
    public static Intent refresh() throws Exception {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2);
        until(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** The refresh, then HomeActivity as the launch opens it. */
    public static ActivityController<HomeActivity> home() throws Exception {
        return Robolectric.buildActivity(HomeActivity.class, refresh()).setup();
    }

    /** The page that the home screen shows. */
    public static Fragment shown(HomeActivity home) {
        idleFor(0);
        return home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    public static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("vestige", 0, null);
    }

    public static long count(String sql) {
        return DatabaseUtils.longForQuery(db(), sql, null);
    }

    /** Row position of a list, as its own adapter binds it. */
    public static View bind(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
