package com.sellalia.nerrowinfotech.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.sellalia.nerrowinfotech.activity.ContactActivity;

/**
 * The links of the app's backend and of the video service, all on one base: the system property
 * nerrow.base, or this machine when it is not set.
 */
public class Constant {
    public static final String base = System.getProperty("nerrow.base", "http://localhost:8765/");

    public static final String catlink = base + "api/categorys";
    public static final String chanlink = base + "api/channels";
    public static final String feedlink = base + "api/feedback";
    public static final String getchannellink = base + "youtube/videos?part=snippet&id=";
    public static final String link = base + "youtube/search?part=snippet&maxResults=4&channelId=";
    public static final String playlist = base + "youtube/playlistItems?part=snippet&maxResults=4&playlistId=";
    public static final String token = "&pageToken=";
    public static final String getchannelimage = base + "youtube/channels?part=snippet&id=";
    public static final String getplayimage = base + "youtube/playlists?part=snippet&id=";
    // A video's thumbnail is ilink + its id + ilinkk.
    public static final String ilink = base + "vi/";
    public static final String ilinkk = "/hqdefault.jpg";
    // The player's developer key.
    public static final String key = "player-key";

    /**
     * Opens the app's page in the store.
     */
    public static void rateus(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * The menu button of the Home, subcategory and video screens.
     */
    public static void setup(final Activity activity, View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenu().add("Contact Us");
        popup.getMenu().add("Rate Us");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().toString().equals("Contact Us")) {
                    activity.startActivity(new Intent(activity, ContactActivity.class));
                } else {
                    rateus(activity);
                }
                return true;
            }
        });
        popup.show();
    }
}
