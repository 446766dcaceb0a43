/*
 * Checks the subcategory screen, opened with an intent like the one the home page's subcategory
 * row sends: a row position into the result of a subcategorys query, and page "channel". The list
 * first shows channels. Tapping one fetches that channel's videos from the stub server, saves them
 * in cvideos and swaps the list's adapter for a RecycleAdapter, which the tests wait for. The
 * first back restores the channel list, and only a second back finishes the screen. Some tests add
 * a channel to the stub data before the launch refresh, so it lands in the database.
 */
package com.sellalia.nerrowinfotech.activity;

import static com.sellalia.nerrowinfotech.StubServerRule.bind;
import static com.sellalia.nerrowinfotech.StubServerRule.click;
import static com.sellalia.nerrowinfotech.StubServerRule.count;
import static com.sellalia.nerrowinfotech.StubServerRule.refresh;
import static com.sellalia.nerrowinfotech.StubServerRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.StubServerRule;
import com.sellalia.nerrowinfotech.other.Constant;
import com.sellalia.nerrowinfotech.other.RecycleAdapter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The subcategory page as the home page's subcategory row opens it. */
    static CustomActivity open(int position) throws Exception {
        // Runs the launch first so the subcategorys and channels tables are filled before the
        // screen queries them.
        refresh();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class);
        // For this query, row 1 is the Rock subcategory and row 0 is the one whose channels have
        // subcatid 11, which the tests below extend.
        intent.putExtra("position", position).putExtra("query", "select * from subcategorys where catid=10").putExtra("page", "channel");
        return Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
    }

    /**
     * Taps the first channel and waits for the swap to the video adapter, which happens only after
     * the fetch answers.
     */
    static RecyclerView tapChannel(CustomActivity custom) throws Exception {
        final RecyclerView list = custom.findViewById(R.id.artist_recycle);
        click(bind(list, 0));
        until(() -> list.getAdapter() instanceof RecycleAdapter);
        return list;
    }

    @Test
    public void channelGridThenItsVideosThenBackToTheChannels() throws Exception {
        CustomActivity custom = open(1);
        assertEquals("Rock", custom.getSupportActionBar().getTitle().toString());
        // The header image replaces the loading placeholder once it has come.
        until(() -> !(((ImageView) custom.findViewById(R.id.art_image)).getDrawable() instanceof CircularProgressDrawable));
        RecyclerView list = custom.findViewById(R.id.artist_recycle);
        // Rock has a single channel, Rock Live.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rock Live", ((TextView) bind(list, 0).findViewById(R.id.vid_title)).getText().toString());

        tapChannel(custom);
        // The rock channel holds six videos: two pages of four and two.
        assertEquals(6, list.getAdapter().getItemCount());
        // Every fetched video is also saved in cvideos under the channel's cid, here 12.
        assertEquals(6, count("select count(*) from cvideos where cid=12"));
        click(bind(list, 4));
        Intent video = shadowOf(custom).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video screen gets the cvideos query ordered by id. Position 4 is the row that was
        // tapped, the first video of the second page.
        assertEquals("select * from cvideos where cid=12 order by id asc", video.getStringExtra("query"));
        assertEquals(4, video.getIntExtra("position", -1));

        custom.onBackPressed();
        // The first back undoes the tap by restoring the channel adapter, and leaves the screen
        // open.
        assertFalse(list.getAdapter() instanceof RecycleAdapter);
        assertFalse(custom.isFinishing());
        custom.onBackPressed();
        assertTrue(custom.isFinishing());
    }

    @Test
    public void aChannelTapFetchesTwoPagesAtMost() throws Exception {
        // The added channel shares subcategory 11 with the one the stub already has, so position 0
        // now lists two channels.
        stub.server.data.getJSONArray("channels").put(new JSONObject()
                .put("cid", 103).put("subcatid", 11).put("cname", "Rock Too").put("channel", "https://youtu.be/r01").put("ctype", 0));
        CustomActivity custom = open(0);
        RecyclerView list = tapChannel(custom);
        // Eight rows means two full pages of four, the most one tap fetches.
        assertEquals(8, list.getAdapter().getItemCount());
        // A second channel on the same screen lists both of its pages too.
        custom.onBackPressed();
        // Row 1 is the channel added above; binding it after back also checks that back left the
        // channel list working.
        click(bind(list, 1));
        until(() -> list.getAdapter() instanceof RecycleAdapter);
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aChannelThatTheLookupLeftOutShowsAndListsNoVideos() throws Exception {
        // The stub's channel lookup has no entry for this link.
        stub.server.data.getJSONArray("channels").put(new JSONObject()
                .put("cid", 103).put("subcatid", 11).put("cname", "Gone").put("channel", "https://youtu.be/gone").put("ctype", 0));
        CustomActivity custom = open(0);
        RecyclerView list = custom.findViewById(R.id.artist_recycle);
        click(bind(list, 1));
        // This is checked at once, with no wait: with nothing to fetch, the swap to an empty video
        // list happens during the click.
        assertTrue(list.getAdapter() instanceof RecycleAdapter);
        assertEquals(0, list.getAdapter().getItemCount());
        custom.onBackPressed();
        // Back brings both channels of subcategory 11 into view again, the left-out one included.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aPlaylistChannelListsItsVideos() throws Exception {
        refresh();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class);
        // Same launch as open, but over catid 20, whose first channel is a playlist.
        intent.putExtra("position", 0).putExtra("query", "select * from subcategorys where catid=20").putExtra("page", "channel");
        RecyclerView list = tapChannel(Robolectric.buildActivity(CustomActivity.class, intent).setup().get());
        // Eight rows again: two pages of four, taken from the playlist.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Comedy video 1", ((TextView) bind(list, 0).findViewById(R.id.vid_title)).getText().toString());
    }

    @Test
    public void networkErrorOffersRetry() throws Exception {
        CustomActivity custom = open(1);
        // The server stops only after the screen has opened, so the only call that fails is the
        // channel tap's fetch.
        stub.server.stop();
        click(bind((RecyclerView) custom.findViewById(R.id.artist_recycle), 0));
        until(() -> custom.findViewById(R.id.snackbar_action) != null);
        // The server is restarted before the retry is tapped; the retry then fetches all six
        // videos of the first channel.
        stub.server = new StubServer(Constant.base, "stubs/data.json");
        click(custom.findViewById(R.id.snackbar_action));
        final RecyclerView list = custom.findViewById(R.id.artist_recycle);
        until(() -> list.getAdapter() instanceof RecycleAdapter);
        assertNotNull(list.getAdapter());
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
