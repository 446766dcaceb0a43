/*
 * Tests of SplashActivity against a stub server held by StubServerRule. Each test edits the stub
 * data, stops or replaces the server, builds the splash screen, then waits with idleFor and until
 * for the background work. It then checks which activity starts next, which dialog, snackbar or
 * toast appears, and what the database tables hold. stub.server is shared with the rule, so a
 * change to its data made before the activity is built is what that activity's load receives.
 */
package com.sellalia.nerrowinfotech.activity;

import static com.sellalia.nerrowinfotech.StubServerRule.click;
import static com.sellalia.nerrowinfotech.StubServerRule.count;
import static com.sellalia.nerrowinfotech.StubServerRule.idleFor;
import static com.sellalia.nerrowinfotech.StubServerRule.refresh;
import static com.sellalia.nerrowinfotech.StubServerRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.StubServerRule;
import com.sellalia.nerrowinfotech.other.Constant;
import com.sellalia.nerrowinfotech.other.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void refreshFillsTheDatabaseAndOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A drawable on the splash image marks that the screen has loaded, and idleFor(2) then
        // lets time pass so the start of HomeActivity can happen.
        until(() -> ((ImageView) splash.findViewById(R.id.splash_image)).getDrawable() != null);
        idleFor(2);
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, count("select count(*) from categorys"));
        assertEquals(3, count("select count(*) from subcategorys"));
        assertEquals(3, count("select count(*) from contacts"));
        assertEquals(1, count("select count(*) from banners where blink='https://example.com/offer'"));
        assertEquals(3, count("select count(*) from channels"));
        assertEquals(3, count("select count(*) from images"));
        // The image is matched by suffix, so any base path before channel.png passes.
        assertEquals(1, count("select count(*) from cids where cid=101 and channelid='UCpop' and cimage like '%channel.png'"));
        assertEquals(1, count("select count(*) from cids where cid=102 and channelid='UCrock'"));
        assertEquals(1, count("select count(*) from pids where channelid='PLcomedy' and pimage like '%channel.png'"));
        // Two pages of four, of the ten videos each category's first channel holds.
        assertEquals(8, count("select count(*) from videos where cid=101 and subcatid=11"));
        assertEquals(8, count("select count(*) from videos where cid=201 and subcatid=21"));
        // 16 is the 8 of category 101 plus the 8 of category 201, so no other channel adds videos.
        assertEquals(16, count("select count(*) from videos"));
    }

    @Test
    public void aChannelThatTheLookupLeavesOutIsSkipped() throws Exception {
        // Comedy's first channel now points at a video that the lookup doesn't know.
        stub.server.data.getJSONArray("channels").getJSONObject(1).put("subcatid", 21).put("channel", "https://youtu.be/gone");
        refresh();
        // With its first channel left out by the lookup, category 102 gets no cids row, while
        // category 101 still gets its 8 videos.
        assertEquals(0, count("select count(*) from cids where cid=102"));
        assertEquals(8, count("select count(*) from videos where cid=101"));
    }

    @Test
    public void backendAdUnitIsRegisteredAndScreensShowTheInterstitial() throws Exception {
        // refresh returns the intent that starts HomeActivity, so the home screen is built from
        // the same data below.
        Intent home = refresh();
        assertEquals("stub-interstitial-unit", Method.interstitialAd.getAdUnitId());
        // The count is read before HomeActivity is built, so the check asks for exactly one more
        // show, whatever earlier tests left in the static ad.
        int shows = Method.interstitialAd.shows;
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertEquals(shows + 1, Method.interstitialAd.shows);
    }

    /**
     * Sets the version code that the check-update entry returns, starts the splash screen and
     * waits for the dialog; the tests pass 2 and 0, and both bring the dialog up.
     */
    AlertDialog updateDialog(int vcode) throws Exception {
        stub.server.data.getJSONArray("checkupdate").getJSONObject(0).put("vcode", vcode);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2);
        until(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anotherVersionShowsTheUpdateDialogAndNotNowGoesOn() throws Exception {
        AlertDialog dialog = updateDialog(2);
        assertTrue(dialog.isShowing());
        // Not now lets loading go on; a pids row with an image marks that the load reached the
        // pids table, after which channels holds its 3 rows.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        until(() -> count("select count(*) from pids where pimage is not null") == 1);
        assertEquals(3, count("select count(*) from channels"));
    }

    @Test
    public void aLowerVersionShowsTheDialogTooAndUpdateNowOpensTheStore() throws Exception {
        AlertDialog dialog = updateDialog(0);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Update now starts an activity with this package's store link, and no category is
        // written, so loading stops at the dialog.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.sellalia.nerrowinfotech", store.getDataString());
        assertEquals(0, count("select count(*) from categorys"));
    }

    @Test
    public void networkErrorOffersRetryThatSendsTheRequestAgain() throws Exception {
        // With the server stopped the request fails, and the splash screen shows a snackbar whose
        // action reads RETRY.
        stub.server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(2);
        until(() -> splash.findViewById(R.id.snackbar_action) != null);
        View retry = splash.findViewById(R.id.snackbar_action);
        assertEquals("RETRY", ((android.widget.TextView) retry).getText().toString());
        // A new server at the same base answers the retry, which must then lead to HomeActivity.
        stub.server = new StubServer(Constant.base, "stubs/data.json");
        click(retry);
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badResponseShowsAToastAndStops() throws Exception {
        // Without the categorys key the toast names that key, and no activity is started.
        stub.server.data.remove("categorys");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(2);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("categorys"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
