/*
 * Tests of the home screen's fragments, reached through HomeActivity after the splash load fills
 * the database from the stub server. page returns the view of the fragment that shown gives for
 * the home screen. titles and tap read and click rows through each list's adapter, and the intents
 * tap captures show the query, page and position each screen passes on. The tests cover the video
 * category page with its self-turning pager, the pager's ten-page cap with empty sections hidden,
 * the image category grid, and the favourites page.
 */
package com.sellalia.nerrowinfotech.fragment;

import static com.sellalia.nerrowinfotech.StubServerRule.bind;
import static com.sellalia.nerrowinfotech.StubServerRule.click;
import static com.sellalia.nerrowinfotech.StubServerRule.count;
import static com.sellalia.nerrowinfotech.StubServerRule.db;
import static com.sellalia.nerrowinfotech.StubServerRule.home;
import static com.sellalia.nerrowinfotech.StubServerRule.idleFor;
import static com.sellalia.nerrowinfotech.StubServerRule.refresh;
import static com.sellalia.nerrowinfotech.StubServerRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.StubServerRule;
import com.sellalia.nerrowinfotech.activity.CustomActivity;
import com.sellalia.nerrowinfotech.activity.HomeActivity;
import com.sellalia.nerrowinfotech.activity.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    static View page(HomeActivity home) {
        return shown(home).getView();
    }

    /** The title of each row that a list binds, through its own adapter. */
    static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each title is followed by ";", so two rows Pop and Rock give "Pop;Rock;", the form
            // the assertions compare against.
            titles.append(((TextView) bind(list, i).findViewById(R.id.vid_title)).getText()).append(";");
        }
        return titles.toString();
    }

    /**
     * Returns the next activity the application started, so a click that starts nothing gives
     * null.
     */
    static Intent tap(RecyclerView list, int position) {
        bind(list, position).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void videoCategoryPage() throws Exception {
        HomeActivity home = home().get();
        View page = page(home);
        ViewPager pager = page.findViewById(R.id.home_pager);
        // The pager and its dots both hold 8 pages, one dot per page.
        assertEquals(8, pager.getAdapter().getCount());
        LinearLayout dots = page.findViewById(R.id.pager_dots);
        assertEquals(8, dots.getChildCount());
        // Three seconds of idle time turn the pager once, from 0 to 1, and the dots follow: dot 1
        // is selected and dot 0 is back to default.
        idleFor(3);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.selected_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.default_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        RecyclerView fresh = page.findViewById(R.id.new_recycle);
        RecyclerView trending = page.findViewById(R.id.trending_recycle);
        assertEquals(8, fresh.getAdapter().getItemCount());
        assertEquals(8, trending.getAdapter().getItemCount());
        String top = titles(trending).split(";")[0];
        // The first trending row has the highest id of subcategory 11, so trending lists newest
        // first; count compares the two ids as numbers.
        assertEquals(count("select max(id) from videos where subcatid=11"), count("select id from videos where vname='" + top + "'"));
        Intent video = tap(fresh, 2);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The new list passes its query in ascending id order with the tapped position 2, so
        // VideoActivity starts on that same row.
        assertEquals(2, video.getIntExtra("position", -1));
        assertEquals("select * from videos where subcatid=11 order by id asc", video.getStringExtra("query"));
        assertEquals("home", video.getStringExtra("page"));

        // See more for trending opens the same videos in descending order from position 0.
        click(page.findViewById(R.id.trend_see_more));
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals("select * from videos where subcatid=11 order by id desc", more.getStringExtra("query"));
        assertEquals(0, more.getIntExtra("position", -1));

        RecyclerView subcategories = page.findViewById(R.id.artist_recycle);
        assertEquals("Pop;Rock;", titles(subcategories));
        // Tapping the second subcategory opens CustomActivity on the channel page at position 1.
        Intent custom = tap(subcategories, 1);
        assertEquals(CustomActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("channel", custom.getStringExtra("page"));
        assertEquals(1, custom.getIntExtra("position", -1));

        // The disclaimer shows with the page; reset clears the recorded dialog, so the check after
        // the tab change would catch a new one, and none appears.
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disclaimer", shadowOf(disclaimer).getTitle());
        click(disclaimer.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowAlertDialog.reset();
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(1).select();
        page(home);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The page that was left turns no more.
        int at = pager.getCurrentItem();
        idleFor(3);
        assertEquals(at, pager.getCurrentItem());
    }

    @Test
    public void pagerTakesTenPagesAtMostAndEmptySectionsHide() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, refresh()).setup().get();
        // Five rows in subcategory 12 bring the videos table well past the ten pages the pager
        // takes.
        for (int i = 0; i < 5; i++) {
            db().execSQL("INSERT INTO videos VALUES(?,?,?,'image',12,102)", new Object[]{200 + i, "r0" + i, "Rock " + i});
        }
        Bundle args = new Bundle();
        // Queries for subcategory 99 and category 99 match no rows, so the new, trending and
        // subcategory sections hide, while argpager selects every video and is cut to 10.
        args.putString("argnew", "select * from videos where subcatid=99");
        args.putString("argtrend", "select * from videos where subcatid=99");
        args.putString("argpager", "select * from videos");
        args.putString("argart", "select * from subcategorys where catid=99");
        FragChannel channel = new FragChannel();
        channel.setArguments(args);
        // loadfragment swaps this FragChannel in, so page reads its view in place of the default
        // page.
        home.loadfragment(channel);
        View page = page(home);
        assertEquals(10, ((ViewPager) page.findViewById(R.id.home_pager)).getAdapter().getCount());
        assertEquals(10, ((LinearLayout) page.findViewById(R.id.pager_dots)).getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.new_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.trending_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.artist_layout).getVisibility());
    }

    @Test
    public void imageCategoryPageIsATwoColumnGridOfItsImages() throws Exception {
        HomeActivity home = home().get();
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(2).select();
        RecyclerView grid = page(home).findViewById(R.id.pofferRecycle);
        // A span count of 2 gives the two-column grid, and the images list in the order Sunset,
        // Forest, Ocean.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Sunset;Forest;Ocean;", titles(grid));
    }

    @Test
    public void favouritesPageListsFavouritesOrShowsTheEmptyHeart() throws Exception {
        HomeActivity home = home().get();
        FragFavorite favorite = new FragFavorite();
        home.loadfragment(favorite);
        View page = page(home);
        // With favorite empty, the heart shows and the list is gone.
        assertEquals(View.VISIBLE, page.findViewById(R.id.heart).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.FavRecycle).getVisibility());

        db().execSQL("INSERT INTO favorite VALUES(5,'p05','Pop video 5')");
        db().execSQL("INSERT INTO favorite VALUES(2,'p02','Pop video 2')");
        // refresh reads the table again; the rows list in insertion order, 5 then 2, since the
        // query has no order by.
        favorite.refresh();
        page = page(home);
        assertEquals(View.GONE, page.findViewById(R.id.heart).getVisibility());
        RecyclerView grid = page.findViewById(R.id.FavRecycle);
        assertEquals("Pop video 5;Pop video 2;", titles(grid));
        // The favourites list passes the favorite query and page, so VideoActivity plays from the
        // same list; position 1 is Pop video 2.
        Intent video = tap(grid, 1);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("favorite", video.getStringExtra("page"));
        assertEquals("select * from favorite", video.getStringExtra("query"));
    }
}
