/*
 * Checks the home screen, reached the same way the app reaches it: StubServerRule.home runs the
 * launch refresh and then builds HomeActivity from the intent the splash started. Tests change the
 * stub data before home(), so the refresh stores the change. Tests also write the favorite and
 * notis tables directly, then pause and resume the activity so it reads them again. The tests
 * cover the tabs and drawer items built for each category, the Favourites slot, the timed banner
 * dialog and its link, the drawer, the notification button, the exit dialog, and the menu's two
 * items.
 */
package com.sellalia.nerrowinfotech.activity;

import static com.sellalia.nerrowinfotech.StubServerRule.click;
import static com.sellalia.nerrowinfotech.StubServerRule.db;
import static com.sellalia.nerrowinfotech.StubServerRule.home;
import static com.sellalia.nerrowinfotech.StubServerRule.idleFor;
import static com.sellalia.nerrowinfotech.StubServerRule.shown;
import static com.sellalia.nerrowinfotech.StubServerRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.StubServerRule;
import com.sellalia.nerrowinfotech.fragment.FragChannel;
import com.sellalia.nerrowinfotech.fragment.FragFavorite;
import com.sellalia.nerrowinfotech.fragment.FragImage;
import com.sellalia.nerrowinfotech.other.BannerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Joins the trimmed tab texts, each followed by ";", for example "Music;Comedy;Wallpapers;".
     */
    static String tabs(HomeActivity home) {
        TabLayout tabs = home.findViewById(R.id.home_tab);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.append(tabs.getTabAt(i).getText().toString().trim()).append(";");
        }
        return names.toString();
    }

    @Test
    public void aTabAndADrawerItemForEachCategoryWithContent() throws Exception {
        HomeActivity home = home().get();
        // Kids has no subcategory, so no videos: no tab and no item.
        assertEquals("Music;Comedy;Wallpapers;", tabs(home));
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Three drawer items, matching the three tabs; item 1 is Comedy, like the second tab.
        assertEquals(3, drawer.size());
        assertEquals("Comedy", drawer.getItem(1).getTitle());
        assertTrue(shown(home) instanceof FragChannel);
        // The first tab is a video page over subcategory 11's videos, in id order.
        assertEquals("select * from videos where subcatid=11 order by id asc", shown(home).getArguments().getString("argnew"));

        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(2).select();
        assertTrue(shown(home) instanceof FragImage);
        // Tab 2's category holds images, so it gets an image page queried on catid 30 instead.
        assertEquals("select * from images where catid=30", shown(home).getArguments().getString("argnew"));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(20, 0);
        assertEquals(1, ((TabLayout) home.findViewById(R.id.home_tab)).getSelectedTabPosition());
        assertTrue(drawer.getItem(1).isChecked());
        assertEquals("select * from videos where subcatid=21 order by id asc", shown(home).getArguments().getString("argnew"));
    }

    @Test
    public void theFavouritesTabComesAndGoesWithTheFavourites() throws Exception {
        // Comedy's catid is 3, the slot of the Favourites tab and drawer item.
        stub.server.data.getJSONArray("categorys").getJSONObject(1).put("catid", 3);
        // The third stub subcategory moves to catid 3 as well, so Comedy still has content after
        // the change.
        stub.server.data.getJSONArray("subcategorys").getJSONObject(2).put("catid", 3);
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        // A favourite row is written straight to the table; pausing and resuming make the screen
        // rebuild its tabs from the database.
        db().execSQL("INSERT INTO favorite VALUES(1,'p01','Pop video 1')");
        controller.pause().resume();
        // Favourites is added last, and Comedy keeps its tab even though it shares catid 3 with
        // that slot.
        assertEquals("Music;Comedy;Wallpapers;Favourites;", tabs(home));
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(3).select();
        assertTrue(shown(home) instanceof FragFavorite);

        db().execSQL("delete from favorite");
        controller.pause().resume();
        // Once the favourites are gone, the Favourites tab goes too. Removing it must not take
        // Comedy's tab or drawer item, which share the same id.
        assertEquals("Music;Comedy;Wallpapers;", tabs(home));
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals(3, drawer.size());
        assertEquals("Comedy", drawer.getItem(1).getTitle());
        assertEquals("Wallpapers", drawer.getItem(2).getTitle());
    }

    @Test
    public void theActiveBannerOpensAfterItsMinutesAndItsLinkOpens() throws Exception {
        HomeActivity home = home().get();
        ShadowDialog.reset();
        // Looper clock only: there is no dialog at 50 seconds and a shown BannerDialog by 65, so
        // the stub banner's delay falls between the two.
        idleFor(50);
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(15);
        BannerDialog banner = (BannerDialog) ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        // The dialog's content is the single ImageView that BannerDialog adds.
        ImageView image = (ImageView) ((android.view.ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0);
        // Waits for the image to load before tapping it.
        until(() -> image.getDrawable() != null);
        click(image);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The tap opens the banner's blink with ACTION_VIEW.
        assertEquals("https://example.com/offer", link.getDataString());

        // A home screen that is gone before its minutes pass shows no banner.
        ActivityController<HomeActivity> gone = home();
        ShadowDialog.reset();
        // Destroyed before its delay passes, so the pending banner must not appear for a screen
        // that is gone.
        gone.pause().stop().destroy();
        idleFor(65);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBannerWithoutALinkOpensNothing() throws Exception {
        // With no link, the tap below opens nothing and the dialog stays up instead of dismissing.
        stub.server.data.getJSONArray("banners").getJSONObject(0).put("blink", "");
        HomeActivity home = home().get();
        // 61 seconds of looper clock, just past the banner's delay.
        idleFor(61);
        BannerDialog banner = (BannerDialog) ShadowDialog.getLatestDialog();
        click(((android.view.ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(banner.isShowing());
    }

    @Test
    public void drawerNotificationButtonAndExitDialog() throws Exception {
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        // The action bar's home button opens the drawer.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        // The drawer slides as it is drawn: move the clock past the slide and draw.
        idleFor(1);
        drawer.computeScroll();
        idleFor(0);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        View note = home.findViewById(R.id.notebtn);
        // The notification button stays hidden while notis is empty, and appears after a resume
        // once a row is there.
        assertEquals(View.GONE, note.getVisibility());
        db().execSQL("INSERT INTO notis(message) VALUES('hello')");
        controller.pause().resume();
        assertEquals(View.VISIBLE, note.getVisibility());
        click(note);
        Intent noti = shadowOf(home).getNextStartedActivity();
        assertEquals(NotiActivity.class.getName(), noti.getComponent().getClassName());
        // Opened from home, NotiActivity gets page "home", not the "noti" that PushReceiver's
        // notifications carry.
        assertEquals("home", noti.getStringExtra("page"));

        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // On the exit dialog, the neutral button rates the app, negative keeps the screen and
        // positive finishes it.
        click(exit.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("market://details?id=com.sellalia.nerrowinfotech", shadowOf(home).getNextStartedActivity().getDataString());
        home.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuButtonOpensContactUsAndRateUs() throws Exception {
        HomeActivity home = home().get();
        click(home.findViewById(R.id.menubtn));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Contact Us", popup.getMenu().getItem(0).getTitle());
        // Items are chosen by calling the menu's own click listener, the same listener a tap on
        // the item calls.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals(ContactActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Rate Us", popup.getMenu().getItem(1).getTitle());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        assertEquals("market://details?id=com.sellalia.nerrowinfotech", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
