/*
 * Shows an animated splash screen while it refreshes a local SQLite cache from a chain of network
 * requests, then opens the home screen. Each step runs only after the one before it succeeds: an
 * update-and-ads check, then categories, subcategories, contacts and banners, then channels and
 * images. After that it resolves channel ids, loads videos for each type-0 category, and finally
 * stores channel and playlist thumbnails. All steps share the "vestige" database, one Volley queue
 * and several fields, such as the category cursor, the current channel cursor and the page token.
 * When any step fails, a toast or snackbar appears and the chain stops there.
 */
package com.sellalia.nerrowinfotech.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.other.Constant;
import com.sellalia.nerrowinfotech.other.Method;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    ImageView splash;
    RequestQueue queue;
    SQLiteDatabase db;
    /**
     * cnt numbers the playlist videos stored in videos; it carries on across categories and pages
     * because it is never reset.
     */
    int cnt = 0, cnid = 0;
    String chanids = "", play = "";
    ArrayList<Integer> subcats, cids;

    ArrayList<String> playids;
    String message = "";
    /**
     * vchk is the version code sent by the server and version is the installed app's code; the two
     * are compared for equality.
     */
    int vchk, version;
    RelativeLayout rl;
    /**
     * pos is the row of the category cursor cat that callapis handles next; it starts at -1 so the
     * first increment lands on row 0.
     */
    int pos = -1, poss = -1;
    /**
     * chan must stay on the current category's channel until its video callbacks have run, because
     * they read its cid and subcatid when inserting rows.
     */
    Cursor cat, chan, pla;
    /**
     * token is empty before a category's first page; once it is set, no further page is requested.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Every table is created only if it is absent, so existing rows survive restarts. Inserts
        // and cursor reads go by column position, so the column order here must match those calls.
        db = openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS categorys(catid INTEGER,catname TEXT,catpath TEXT,type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS subcategorys(subcatid INTEGER,catid INTEGER,subcatname TEXT,subcatpath TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS channels(cid INTEGER,subcatid INTEGER,cname TEXT,channel TEXT,ctype INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notis(id INTEGER PRIMARY KEY AUTOINCREMENT,message TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS images(id INTEGER,catid INTEGER,iname TEXT,ipath TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts(cid INTEGER,cname TEXT,ctype INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cids(cid INTEGER,subcatid INTEGER,channelid TEXT,cimage TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS pids(cid INTEGER,subcatid INTEGER,channelid TEXT,pimage TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS banners(bid INTEGER,bpath TEXT,btime TEXT,bstat TEXT,blink TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS videos(id INTEGER,vid TEXT,vname TEXT,vpath TEXT,subcatid INTEGER,cid INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cvideos(id INTEGER,vid TEXT,vname TEXT,vpath TEXT,subcatid INTEGER,cid INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS favorite(id INTEGER,vid TEXT,vname TEXT)");

        splash = findViewById(R.id.splash_image);
        rl = findViewById(R.id.splash_rl);
        playids = new ArrayList<String>();

        subcats = new ArrayList<Integer>();
        cids = new ArrayList<Integer>();

        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(splash);
        // Loads the splash animation from a raw resource into the image view.
        Glide.with(this).load(R.raw.splash).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewTarget);

        queue = Volley.newRequestQueue(this);

        // Waits two seconds on the main thread before the first request, so the splash stays
        // visible at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callmyapis(Constant.catlink);
            }
        }, 2000);
    }

    /**
     * The dialog can't be dismissed without a choice. "Not Now" goes on to savedata with the same
     * response, so the sync goes on as if the versions matched. "Update Now" only calls
     * Constant.rateus and doesn't continue the chain in this class.
     */
    public void showupdatedialog(String message, final JSONObject response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(message).setCancelable(false).setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Constant.rateus(SplashActivity.this);
            }
        }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                savedata(response);
            }
        });
        builder.create().show();
    }

    /**
     * First link of the chain. The response must hold non-empty "checkupdate" and "ads" arrays; a
     * missing key throws JSONException, which shows a toast, and nothing further runs.
     */
    private void callmyapis(final String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // Only the first element of each array is read.
                        JSONObject obj = response.getJSONArray("checkupdate").getJSONObject(0);
                        vchk = obj.getInt("vcode");
                        message = obj.getString("message");

                        JSONObject jobj = response.getJSONArray("ads").getJSONObject(0);
                        String adid = jobj.getString("adid");
                        Log.e("checkad", adid);
                        Method.SendRequestInterstitialAds(SplashActivity.this, adid);

                        try {
                            // If the package lookup fails, version keeps its previous value, 0 on
                            // a first run, so it won't match vchk and the update dialog appears.
                            PackageInfo pInfo = SplashActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                            version = pInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                        }

                        // The check is for equality, not order. Server code 12 and installed code
                        // 12 go straight to savedata, while 11 or 13 both show the dialog.
                        if (version == vchk) {
                            savedata(response);
                        } else {
                            showupdatedialog(message, response);
                        }
                    } catch (JSONException ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure keeps an indefinite snackbar on screen whose RETRY action
                // sends the same url again. This is the only retry in the chain. Errors while
                // styling the snackbar are ignored.
                try {
                    Snackbar snackbar = Snackbar.make(rl, error.toString(), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callmyapis(url);
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    // The snackbar's text view is found by its support library id so its color can
                    // change.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();
                } catch (Exception ee) {
                }
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Clears the four tables before refilling them from the same response, so each run replaces
     * rather than adds to them. If a key is missing, a toast appears, callchannelapi is never
     * reached, and rows already inserted stay.
     */
    public void savedata(JSONObject response) {
        try {
            db.execSQL("delete from categorys");
            db.execSQL("delete from contacts");
            db.execSQL("delete from banners");
            db.execSQL("delete from subcategorys");

            JSONArray categorys = response.getJSONArray("categorys");
            for (int i = 0; i < categorys.length(); i++) {
                JSONObject item = categorys.getJSONObject(i);
                int cid = item.getInt("catid");
                String cname = item.getString("catname");
                String cimg = item.getString("catpath");
                int ctype = item.getInt("type");
                db.execSQL("INSERT INTO categorys VALUES(?,?,?,?)", new Object[]{cid, cname, cimg, ctype});
            }

            JSONArray subcategorys = response.getJSONArray("subcategorys");
            for (int i = 0; i < subcategorys.length(); i++) {
                JSONObject item = subcategorys.getJSONObject(i);
                int subcatid = item.getInt("subcatid");
                int catid = item.getInt("catid");
                String subcatname = item.getString("subcatname");
                String subcatpath = item.getString("subcatpath");
                db.execSQL("INSERT INTO subcategorys VALUES(?,?,?,?)", new Object[]{subcatid, catid, subcatname, subcatpath});
            }

            JSONArray contacts = response.getJSONArray("contacts");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject item = contacts.getJSONObject(i);
                int cid = item.getInt("cid");
                String cname = item.getString("cname");
                int ctype = item.getInt("ctype");
                db.execSQL("INSERT INTO contacts VALUES(?,?,?)", new Object[]{cid, cname, ctype});
            }

            JSONArray banners = response.getJSONArray("banners");
            for (int i = 0; i < banners.length(); i++) {
                JSONObject item = banners.getJSONObject(i);
                int bid = item.getInt("bid");
                // btime and bstat are read as numbers and stored in TEXT columns. The insert order
                // matches the table: bid, bpath, btime, bstat, blink.
                int btime = item.getInt("btime");
                int bstat = item.getInt("bstat");
                String bpath = item.getString("bpath");
                String link = item.getString("blink");
                // An empty link is stored as the word "image" rather than an empty string.
                if (link.equalsIgnoreCase("") || link == null) {
                    link = "image";
                }
                db.execSQL("INSERT INTO banners VALUES(?,?,?,?,?)", new Object[]{bid, bpath, btime, bstat, link});
            }
            // Channels come from a second request, started only after this response has been fully
            // stored.
            callchannelapi(Constant.chanlink);
        } catch (JSONException ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the video id from a video link. With "v=", it takes the characters after it up to
     * '&', a space or the end, so "watch?v=ab12&t=5" gives "ab12". Otherwise it reads after
     * ".be/", so "youtu.be/xy9" gives "xy9". If neither marker is present, indexOf gives -1, plus
     * 4 is 3, and the text from index 3 is returned.
     */
    public String find(String t) {
        String pref = "";
        if (t.contains("v=")) {
            int ind = t.indexOf("v=");
            ind = ind + 2;
            for (int i = ind; i < t.length() && t.charAt(i) != '&' && t.charAt(i) != ' '; i++) {
                pref = pref + t.charAt(i);
            }
        } else {
            int ind = t.indexOf(".be/");
            ind = ind + 4;
            for (int i = ind; i < t.length() && t.charAt(i) != '&' && t.charAt(i) != ' '; i++) {
                pref = pref + t.charAt(i);
            }
        }
        return pref;
    }

    public void callchannelapi(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // Channels and images are cleared only after a successful response, so a
                        // failed request leaves the previous rows in place.
                        db.execSQL("delete from channels");
                        db.execSQL("delete from images");
                        JSONArray channels = response.getJSONArray("channels");
                        for (int i = 0; i < channels.length(); i++) {
                            JSONObject item = channels.getJSONObject(i);
                            int cid = item.getInt("cid");
                            int subcatid = item.getInt("subcatid");
                            String channel = item.getString("channel");
                            int type = item.getInt("ctype");
                            String name = item.getString("cname");
                            // The JSON fields are read in a different order from the table, but
                            // the insert follows the table's order: cid, subcatid, cname, channel,
                            // ctype.
                            db.execSQL("INSERT INTO channels VALUES(?,?,?,?,?)", new Object[]{cid, subcatid, name, channel, type});
                        }

                        JSONArray images = response.getJSONArray("images");
                        for (int i = 0; i < images.length(); i++) {
                            JSONObject item = images.getJSONObject(i);
                            int iid = item.getInt("iid");
                            int catid = item.getInt("catid");
                            String iname = item.getString("iname");
                            String ipath = item.getString("ipath");
                            db.execSQL("INSERT INTO images VALUES(?,?,?,?)", new Object[]{iid, catid, iname, ipath});
                        }

                        // Broader Exception is caught here, so a database error also ends in a
                        // toast instead of a crash.
                        findchannelid();
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Splits the stored channels by ctype, column 4. For ctype 0, the video id is taken from the
     * link in column 3 the same way find does, and it is added to a comma list. The lists subcats
     * and cids record each channel's subcatid and cid in the same order. Other types keep the
     * value after "list=" as a playlist id and write it straight to pids.
     */
    public void findchannelid() {
        // videos and pids are cleared here, so the video requests below refill them from scratch.
        db.execSQL("delete from videos");
        db.execSQL("delete from pids");
        chanids = "";
        Cursor cc = db.rawQuery("select * from channels", null);
        if (cc.moveToFirst()) {
            do {
                if (cc.getInt(4) == 0) {
                    if (cc.getString(3).contains("v=")) {
                        int ind = cc.getString(3).indexOf("v=");
                        ind = ind + 2;
                        play = "";
                        for (int i = ind; i < cc.getString(3).length() && cc.getString(3).charAt(i) != '&' && cc.getString(3).charAt(i) != ' '; i++) {
                            play = play + cc.getString(3).charAt(i);
                        }
                    } else {
                        int ind = cc.getString(3).indexOf(".be/");
                        ind = ind + 4;
                        play = "";
                        for (int i = ind; i < cc.getString(3).length() && cc.getString(3).charAt(i) != '&' && cc.getString(3).charAt(i) != ' '; i++) {
                            play = play + cc.getString(3).charAt(i);
                        }
                    }
                    // For two ctype 0 channels with ids "a1" and "b2", chanids becomes "a1,b2,"
                    // and then loses its trailing comma before the request.
                    chanids = chanids + play + ",";
                    subcats.add(cc.getInt(1));
                    cids.add(cc.getInt(0));
                } else {
                    int ind = cc.getString(3).indexOf("list=");
                    // When "list=" is absent, indexOf gives -1 and plus 5 makes 4, so characters
                    // are read from index 4.
                    ind = ind + 5;
                    play = "";
                    for (int i = ind; i < cc.getString(3).length() && cc.getString(3).charAt(i) != '&' && cc.getString(3).charAt(i) != ' '; i++) {
                        play = play + cc.getString(3).charAt(i);
                    }
                    playids.add(play);
                    db.execSQL("INSERT INTO pids(cid,subcatid,channelid) VALUES(?,?,?)", new Object[]{cc.getInt(0), cc.getInt(1), play});
                }
            } while (cc.moveToNext());
        }
        cc.close();
        if (chanids != "") {
            chanids = chanids.substring(0, chanids.length() - 1);
            // The id list is sent in one request. If there are no ctype 0 channels, that step is
            // skipped and the video step starts at once.
            callfindchannelidapi(Constant.getchannellink + chanids);
        } else {
            callmyvidapi();
        }
    }

    /**
     * Stores one cids row per returned item, pairing item i with the i-th entry of cids and
     * subcats. This relies on the response listing items in the order the ids were sent. More
     * items than recorded channels makes get throw, and the catch turns that into a toast.
     */
    public void callfindchannelidapi(final String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        db.execSQL("delete from cids");
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            JSONObject snippet = item.getJSONObject("snippet");
                            // Only channelId is kept; cimage stays null until
                            // getchannelimagerequest fills it.
                            String channelid = snippet.getString("channelId");
                            db.execSQL("INSERT INTO cids(cid,subcatid,channelid) VALUES(?,?,?)", new Object[]{cids.get(i), subcats.get(i), channelid});
                        }
                        callmyvidapi();
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Opens a cursor over the categories of type 0 and starts the loop in callapis. pos isn't
     * reset here, so the loop goes on from its current row.
     */
    public void callmyvidapi() {
        cat = db.rawQuery("select * from categorys where type=0", null);
        callapis();
    }

    /**
     * Handles one category per call. Each network callback calls it again to move to the next
     * category, and once the cursor runs past its last row, the chain moves on to thumbnails.
     * Categories with no matching channel or cids row are skipped by a direct recursive call.
     */
    public void callapis() {
        pos++;
        if (cat.moveToPosition(pos)) {
            // limit 1 means only the first channel found in any of the category's subcategories
            // supplies that category's videos.
            chan = db.rawQuery("select * from channels where subcatid in (select subcatid from subcategorys where catid =" + cat.getInt(0) + ") limit 1", null);
            // token is cleared for each category, so every category gets its first page plus at
            // most one more.
            token = "";
            if (chan.moveToFirst()) {
                if (chan.getInt(4) == 0) {
                    // ctype 0 channels are looked up in cids and others in pids, both by cid.
                    // Column 2 is the id added to the request url.
                    // A channel that the id lookup left out has no cids row and is skipped.
                    Cursor cut = db.rawQuery("select * from cids where cid=" + chan.getInt(0), null);
                    if (cut.moveToFirst()) {
                        callvideoapi(Constant.link + cut.getString(2));
                    } else {
                        callapis();
                    }
                    cut.close();
                } else {
                    // For other types, the pids row written by findchannelid supplies the playlist
                    // id sent with the request.
                    pla = db.rawQuery("select * from pids where cid=" + chan.getInt(0), null);
                    pla.moveToFirst();
                    callplayapi(Constant.playlist + pla.getString(2));
                    pla.close();
                }
            } else {
                callapis();
            }
        } else {
            makeimagerequest();
        }
    }

    /**
     * Stores each search result as a videos row with vpath set to 'image' and the current chan's
     * subcatid and cid. The paging rule is shared with callplayapi: the first response with a
     * nextPageToken fetches one more page, and any later response hands control back to callapis.
     */
    public void callvideoapi(final String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            JSONObject snippet = item.getJSONObject("snippet");
                            String title = snippet.getString("title");
                            JSONObject id = item.getJSONObject("id");
                            String vid = id.getString("videoId");
                            // The row id is a random number from 1 to 100, since nextInt(100)
                            // yields 0 to 99 before the +1.
                            Random rand = new Random();
                            int n = rand.nextInt(100) + 1;
                            db.execSQL("INSERT INTO videos VALUES(?,?,?,'image',?,?)", new Object[]{n, vid, title, chan.getInt(1), chan.getInt(0)});
                        }
                        if (response.has("nextPageToken")) {
                            // On page 1, token is still empty, so the token is saved and page 2
                            // requested with url plus Constant.token plus the token. On page 2,
                            // token is set, so callapis runs even if a page 3 exists.
                            if (token.equalsIgnoreCase("")) {
                                token = response.getString("nextPageToken");
                                callvideoapi(url + Constant.token + token);
                            } else {
                                callapis();
                            }
                        } else {
                            callapis();
                        }
                    } catch (JSONException ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request ends the chain here with a toast; callapis is not called, so
                // later categories and the thumbnail steps don't run.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Does the same as callvideoapi for playlist items. The video id is read from
     * snippet.resourceId rather than from the item id.
     */
    public void callplayapi(final String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            JSONObject snippet = item.getJSONObject("snippet");
                            String title = snippet.getString("title");
                            JSONObject resourceId = snippet.getJSONObject("resourceId");
                            String vid = resourceId.getString("videoId");
                            // Playlist rows take ids from the running cnt counter rather than
                            // random numbers.
                            cnt++;
                            db.execSQL("INSERT INTO videos VALUES(?,?,?,'image',?,?)", new Object[]{cnt, vid, title, chan.getInt(1), chan.getInt(0)});
                        }
                        if (response.has("nextPageToken")) {
                            if (token.equalsIgnoreCase("")) {
                                token = response.getString("nextPageToken");
                                callplayapi(url + Constant.token + token);
                            } else {
                                callapis();
                            }
                        } else {
                            callapis();
                        }
                    } catch (JSONException ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Last step of the chain, reached after the playlist thumbnails or when there are no
     * playlists.
     */
    public void nextact() {
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
    }

    /**
     * Sends the channel ids stored in cids as one comma list to fetch their thumbnails. If cids is
     * empty, it goes straight to the playlist thumbnails.
     */
    public void makeimagerequest() {
        Cursor cursor = db.rawQuery("select * from cids", null);
        if (cursor.moveToFirst()) {
            String ids = "";
            do {
                ids = ids + cursor.getString(2) + ",";
            } while (cursor.moveToNext());
            // Drops the trailing comma, so rows "c1" and "c2" give "c1,c2".
            ids = ids.substring(0, ids.length() - 1);
            getchannelimagerequest(Constant.getchannelimage + ids);
        } else {
            playrequest();
        }
        cursor.close();
    }

    /**
     * Does the same for playlist ids in pids. If there are none, the home screen opens right away.
     */
    public void playrequest() {
        Cursor cursor = db.rawQuery("select * from pids", null);
        if (cursor.moveToFirst()) {
            String ids = "";
            do {
                ids = ids + cursor.getString(2) + ",";
            } while (cursor.moveToNext());
            ids = ids.substring(0, ids.length() - 1);
            getplayimagerequest(Constant.getplayimage + ids);
        } else {
            nextact();
        }
        cursor.close();
    }

    public void getchannelimagerequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            JSONObject snippet = item.getJSONObject("snippet");
                            // The item's own "id" field is matched against stored ids to pick
                            // which cids rows get this thumbnail.
                            String id = item.getString("id");
                            JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                            JSONObject high = thumbnails.getJSONObject("high");
                            String thumb = high.getString("url");
                            cnt++;
                            // LIKE with a value that has no wildcards matches the whole id, and
                            // SQLite compares ASCII letters without regard to case.
                            db.execSQL("UPDATE cids SET cimage=? WHERE channelid like ?", new Object[]{thumb, id});
                        }
                        // Playlist thumbnails are requested only after every channel thumbnail
                        // update has run.
                        playrequest();
                    } catch (JSONException ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    public void getplayimagerequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            JSONObject snippet = item.getJSONObject("snippet");
                            String id = item.getString("id");
                            JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                            JSONObject high = thumbnails.getJSONObject("high");
                            String thumb = high.getString("url");
                            cnt++;
                            // Thumbnails are stored in pids.pimage for each row whose playlist id
                            // matches the item id.
                            db.execSQL("UPDATE pids SET pimage=? WHERE channelid like ?", new Object[]{thumb, id});
                        }
                        // The home screen opens only after a successful playlist thumbnail
                        // response; an error leaves the splash screen showing with a toast.
                        nextact();
                    } catch (JSONException ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }
}
