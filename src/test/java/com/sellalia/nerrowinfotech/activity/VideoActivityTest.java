/*
 * Tests of VideoActivity, which takes a SQL query, a page name and a start position from its
 * intent and plays that row of the result in the player held in vPlayer. Before each test, the
 * favorite and videos tables are made and three videos are seeded. open builds the activity, and
 * player drives end, error and fullscreen events. The tests cover moving through the list,
 * fullscreen and back, the favourite toggle on the home and favourites pages, and sharing after a
 * storage permission grant.
 */
package com.sellalia.nerrowinfotech.activity;

import static com.sellalia.nerrowinfotech.StubServerRule.bind;
import static com.sellalia.nerrowinfotech.StubServerRule.click;
import static com.sellalia.nerrowinfotech.StubServerRule.count;
import static com.sellalia.nerrowinfotech.StubServerRule.db;
import static com.sellalia.nerrowinfotech.StubServerRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.StandInPlayer;
import com.google.android.youtube.player.YouTubePlayer;
import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void videos() {
        db().execSQL("CREATE TABLE IF NOT EXISTS favorite(id INTEGER,vid TEXT,vname TEXT)");
        db().execSQL("CREATE TABLE IF NOT EXISTS videos(id INTEGER,vid TEXT,vname TEXT,vpath TEXT,subcatid INTEGER,cid INTEGER)");
        // Seeds ids 1 to 3 with vids p01 to p03 and titles Pop video 1 to 3, all in subcategory 11
        // of category 101.
        for (int i = 1; i <= 3; i++) {
            db().execSQL("INSERT INTO videos VALUES(?,?,?,'image',11,101)", new Object[]{i, "p0" + i, "Pop video " + i});
        }
    }

    /**
     * position indexes the rows of the query's result, so with order by id asc, position 1 is p02.
     */
    static VideoActivity open(String query, String page, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("query", query).putExtra("page", page).putExtra("position", position);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    static StandInPlayer player(VideoActivity video) {
        // The cast holds for the player this build uses; its videoId field shows which video was
        // loaded last.
        return (StandInPlayer) video.vPlayer;
    }

    static int icon(VideoActivity video) {
        // Reads the resource id that the like icon's drawable was made from, so the tests can tell
        // nolike, like and bheart apart.
        return shadowOf(((ImageView) video.findViewById(R.id.like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheChosenRowAndMovesOnThroughTheList() throws Exception {
        VideoActivity video = open("select * from videos order by id asc", "home", 1);
        assertEquals("p02", player(video).videoId);
        assertEquals("Pop video 2", ((TextView) video.findViewById(R.id.vid_main_title)).getText().toString());
        RecyclerView list = video.findViewById(R.id.Vrecycle);
        assertEquals(3, list.getAdapter().getItemCount());

        click(bind(list, 0));
        assertEquals("p01", player(video).videoId);
        // end() moves on to the next row, and an error from fail() skips forward the same way,
        // from p02 to p03.
        player(video).end();
        assertEquals("p02", player(video).videoId);
        player(video).fail(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        assertEquals("p03", player(video).videoId);
        assertEquals("Pop video 3", ((TextView) video.findViewById(R.id.vid_main_title)).getText().toString());
        // At the last row, ending stays on p03 and shows a toast instead of wrapping to the start.
        player(video).end();
        assertEquals("p03", player(video).videoId);
        assertEquals("No More Videos", ShadowToast.getTextOfLatestToast());

        // Fullscreen turns the screen to landscape; the first back returns to portrait without
        // finishing, and only a back with fullscreen off closes the activity.
        player(video).fullscreen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        video.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertFalse(video.isFinishing());
        player(video).fullscreen(false);
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void favouriteToggleAddsAndRemovesThePlayingVideo() {
        VideoActivity video = open("select * from videos order by id asc", "home", 0);
        assertEquals(R.drawable.nolike, icon(video));
        // The first click inserts the playing video p01 into favorite and swaps to the filled
        // icon; the second click deletes it and swaps back.
        click(video.findViewById(R.id.like));
        assertEquals(1, count("select count(*) from favorite where vid='p01' and vname='Pop video 1'"));
        assertEquals(R.drawable.like, icon(video));
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        click(video.findViewById(R.id.like));
        assertEquals(0, count("select count(*) from favorite"));
        assertEquals(R.drawable.nolike, icon(video));
        assertEquals("Removed From Favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingOnTheFavouritesPageShrinksTheListAndClosesWhenEmpty() {
        db().execSQL("INSERT INTO favorite VALUES(1,'p01','Pop video 1')");
        db().execSQL("INSERT INTO favorite VALUES(2,'p02','Pop video 2')");
        // On the favourites page the icon is bheart, and a click removes the playing row p02 from
        // the list, so the remaining p01 plays.
        VideoActivity video = open("select * from favorite", "favorite", 1);
        assertEquals(R.drawable.bheart, icon(video));
        click(video.findViewById(R.id.like));
        RecyclerView list = video.findViewById(R.id.Vrecycle);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("p01", player(video).videoId);
        assertEquals("Pop video 1", ((TextView) video.findViewById(R.id.vid_main_title)).getText().toString());
        assertFalse(video.isFinishing());
        // Removing the last favourite empties the list, and that finishes the activity.
        click(video.findViewById(R.id.like));
        assertTrue(video.isFinishing());
    }

    @Test
    public void shareAsksForStorageThenSavesTheThumbnailAndOpensAChooser() throws Exception {
        VideoActivity video = open("select * from videos order by id asc", "home", 2);
        click(video.findViewById(R.id.share));
        // Without storage permission, share asks for it with request code 1 and starts no chooser.
        assertEquals(1, shadowOf(video).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result is delivered by hand with the same code 1, since no permission dialog runs in
        // the test.
        video.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());

        // With the permission held, share saves the thumbnail under a folder named after app_name
        // and opens a chooser whose text holds the title of row 2, Pop video 3.
        click(video.findViewById(R.id.share));
        until(() -> shadowOf(video).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Pop video 3"));
        File saved = new File(Environment.getExternalStorageDirectory(), video.getString(R.string.app_name) + "/share_image.jpg");
        assertTrue(saved.length() > 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading the content Uri must give as many bytes as the saved file holds, which ties the
        // Uri to that file.
        assertEquals(saved.length(), video.getContentResolver().openInputStream(stream).readAllBytes().length);
    }
}
