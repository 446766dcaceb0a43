/*
 * Runs the whole app once under Robolectric against a stub HTTP server on Constant.base. The stub
 * data file comes from the system property stub.data and defaults to stubs/data.json. Network
 * answers arrive on other threads and only reach the activities when the main looper runs, so
 * every wait goes through loop, which advances the looper by hand. Printing and the screenshot
 * come only after HomeActivity has been built from the splash's own intent. The server is stopped
 * in finally, so its port is freed even when a step throws.
 */
package com.sellalia.nerrowinfotech;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.sellalia.nerrowinfotech.activity.HomeActivity;
import com.sellalia.nerrowinfotech.activity.SplashActivity;
import com.sellalia.nerrowinfotech.other.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start: does the host's part. It serves the stub data, launches the app at its launcher,
 * lets the refresh run until HomeActivity is started, opens it, prints what the home screen shows
 * and writes target/home.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(Constant.base, System.getProperty("stub.data", "stubs/data.json"));
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // Gives the splash screen two seconds of looper clock before polling for the activity
            // it starts.
            loop(2000);
            // Polls up to 500 rounds, each advancing the clock 20 ms, for about ten seconds in
            // all. If nothing starts in that time, home below is null.
            for (int i = 0; i < 500 && shadowOf(splash.get()).peekNextStartedActivity() == null; i++) {
                loop(20);
            }
            Intent home = shadowOf(splash.get()).getNextStartedActivity();
            System.out.println("SplashActivity started " + home.getComponent().getClassName());
            // Building HomeActivity from the splash's intent gives it the same extras the launch
            // passes.
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            // Ten seconds of looper time let the page's own downloads answer before its views are
            // read.
            loop(10000);

            TabLayout tabs = activity.findViewById(R.id.home_tab);
            System.out.print("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.print(" [" + tabs.getTabAt(i).getText().toString().trim() + "]");
            }
            Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            System.out.print("\nDrawer:");
            for (int i = 0; i < drawer.size(); i++) {
                System.out.print(" [" + drawer.getItem(i).getTitle() + "]");
            }
            // No tab has been selected yet, so the fragment in frag_container is the first tab's
            // page.
            View page = activity.getSupportFragmentManager().findFragmentById(R.id.frag_container).getView();
            System.out.println("\nFirst tab:");
            section(page, "Banner pager pages", 0);
            section(page, "New", R.id.new_recycle);
            section(page, "Trending", R.id.trending_recycle);
            section(page, "Subcategories", R.id.artist_recycle);

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Glide fades each image in from its first draw: draw once, let the fade pass, draw.
            screen.draw(new Canvas(bitmap));
            loop(1000);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/home.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints one line for one part of the page. A list value of 0 means the banner pager, and its
     * page count is printed. Any other value is a RecyclerView id: every row is created and bound
     * through the adapter, and its title is printed. A list whose parent view is not visible is
     * marked (hidden).
     */
    static void section(View page, String name, int list) {
        if (list == 0) {
            ViewPager pager = page.findViewById(R.id.home_pager);
            System.out.println("  " + name + ": " + pager.getAdapter().getCount());
            return;
        }
        RecyclerView rows = page.findViewById(list);
        RecyclerView.Adapter adapter = rows.getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Calling the adapter directly skips the RecyclerView's layout, so rows that were
            // never laid out on screen are printed too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.append(" [").append(((TextView) holder.itemView.findViewById(R.id.vid_title)).getText()).append("]");
        }
        System.out.println("  " + name + (((View) rows.getParent()).getVisibility() == View.VISIBLE ? "" : " (hidden)") + ":" + titles);
    }

    /** Runs the main looper for ms of its clock, letting other threads' answers reach it. */
    static void loop(long ms) throws InterruptedException {
        // Each step sleeps 20 ms of real time so other threads can post their results, then
        // advances the looper clock by 100 ms. For example, loop(1000) takes 10 steps: one second
        // of looper time and about 0.2 s of real time.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
