/*
 * Builds the main screen from a local SQLite database. Each category that has at least one video
 * or image becomes both a tab and a drawer menu item at the same position, and a Favourites entry
 * is added after them while the favorite table has rows. Tab and drawer selections are kept in
 * step, and each change calls setmyrecycle. setmyrecycle uses the selected position to find the
 * category id and loads a channel, image or favourites fragment, passing SQL query strings as
 * arguments. onResume refreshes the notification button and the Favourites entry, and an active
 * banner row starts a countdown that ends in a banner dialog.
 */
package com.sellalia.nerrowinfotech.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.fragment.FragChannel;
import com.sellalia.nerrowinfotech.fragment.FragFavorite;
import com.sellalia.nerrowinfotech.fragment.FragImage;
import com.sellalia.nerrowinfotech.other.BannerDialog;
import com.sellalia.nerrowinfotech.other.Constant;
import com.sellalia.nerrowinfotech.other.Method;

import java.util.concurrent.TimeUnit;

public class HomeActivity extends AppCompatActivity {
    SQLiteDatabase db;
    Toolbar toolbar;
    TabLayout homeTab;
    NavigationView navigationView;
    /**
     * data walks the category rows once in onCreate; ban stays open after start so that showbanner
     * can still read the banner row when the countdown ends.
     */
    Cursor data,chk,checkmsg,ban;
    ImageView btnmenu,btnnote;
    DrawerLayout mDrawerLayout;
    /**
     * These hold the SQL query strings that setmyrecycle hands to the content fragments through a
     * Bundle.
     */
    String token = "",
            argnew = "",
            argtrend = "",
            argpager = "",
            argart = "";
    FragChannel fchannel;
    FragImage fimage;
    FragFavorite ffavorite;
    public static int checkf;
    CountDownTimer cm;
    /**
     * tot counts category tabs: it starts at -1 and is raised before each tab is added, so it
     * equals that tab's position, then it is raised once more after the loop. With three category
     * tabs it ends at 3, the position and menu id later used for Favourites. tm is the banner
     * countdown in milliseconds.
     */
    int tot = -1,tm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_home);
        Method.ShowInterstitialAds(this);
        db = openOrCreateDatabase("vestige", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS message(id INTEGER)");

        data = db.rawQuery("select * from categorys", null);
        data.moveToFirst();
        toolbar = findViewById(R.id.home_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_inc);
        mDrawerLayout =findViewById(R.id.drawer);
        homeTab = findViewById(R.id.home_tab);
        navigationView = findViewById(R.id.nav_view);
        btnmenu = findViewById(R.id.menubtn);
        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.setup(HomeActivity.this,v);
            }
        });
        btnnote = findViewById(R.id.notebtn);
        btnnote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent note = new Intent(HomeActivity.this, NotiActivity.class);
                note.putExtra("page", "home");
                startActivity(note);
            }
        });
        Menu menu = navigationView.getMenu();
        if (data.moveToFirst()) {
            do {
                // Column 3 of categorys picks the content kind: 0 means videos reached through
                // subcategorys, and any other value means images keyed directly by catid.
                if(data.getInt(3)==0)
                {
                    // A video category is shown only if some video sits under one of its
                    // subcategories; a category with no content gets no tab and no menu item and
                    // does not advance tot.
                    chk = db.rawQuery("select * from videos where subcatid in (select subcatid from subcategorys where catid in (select catid from categorys where catid=" + data.getInt(0) + "))", null);
                    if (chk.moveToFirst()) {
                        tot++;
                        homeTab.addTab(homeTab.newTab().setText("  " + data.getString(1) + "  "));
                        // The menu item takes the catid as its id and the tab position as its
                        // order; setmyrecycle uses the id to map a tab back to its category, and
                        // the drawer listener uses the order to find the tab.
                        menu.add(0, data.getInt(0), tot, data.getString(1));
                    }
                }
                else
                {
                    chk = db.rawQuery("select * from images where catid="+ data.getInt(0), null);
                    if (chk.moveToFirst()) {
                        tot++;
                        homeTab.addTab(homeTab.newTab().setText("  " + data.getString(1) + "  "));
                        menu.add(0, data.getInt(0), tot, data.getString(1));
                    }
                }
                chk.close();
            } while (data.moveToNext());
        }
        // After this step tot equals the number of category tabs; for example, four qualifying
        // categories move it from -1 to 3 in the loop and to 4 here.
        tot++;
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Every item is unchecked first so that only the chosen one stays checked,
                        // and the item's order equals its tab's position, so selecting that tab
                        // switches the content.
                        int size = navigationView.getMenu().size();
                        for (int i = 0; i < size; i++) {
                            navigationView.getMenu().getItem(i).setChecked(false);
                        }
                        homeTab.getTabAt(item.getOrder()).select();
                        setmyrecycle();
                        item.setChecked(true);
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });

        homeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int size = navigationView.getMenu().size();
                for (int i = 0; i < size; i++) {
                        // Menu items are ordered by the tab positions they were added with, so
                        // menu index i is the same entry as tab i.
                        if(tab.getPosition() == i)
                        {
                            navigationView.getMenu().getItem(i).setChecked(true);
                        }
                        else
                        {
                            navigationView.getMenu().getItem(i).setChecked(false);
                        }
                }
                setmyrecycle();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first added tab is already selected, so select() here does not fire onTabSelected;
        // the explicit setmyrecycle call below is what loads the first fragment.
        homeTab.getTabAt(0).select();
        navigationView.getMenu().getItem(0).setChecked(true);
        setmyrecycle();
        start();
    }
    public void start()
    {
        // Only the first active banner row is used. Column 2 is a delay in minutes, so a value of
        // 2 gives 2*60*1000 = 120000 ms. With no active banner, no timer starts and cm stays null.
        ban = db.rawQuery("select * from banners where bstat=1", null);
        if (ban.moveToFirst()) {
            tm = ban.getInt(2)*60*1000;
            timer();
        }
    }
    public void timer(){
        // The timer ticks every second, and onTick writes the remaining time, truncated to whole
        // seconds, back into tm.
        cm = new CountDownTimer(tm, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int)TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                tm = seconds*1000;
            }
            @Override
            public void onFinish() {
                tm = 0;
                showbanner();
            }
        }.start();
    }
    public void showbanner(){
        // The title comes from column 1 and the dialog's second argument from column 4 of the
        // banner row that ban still points at, so ban must stay open until the countdown finishes.
        Toast.makeText(getApplicationContext(), ban.getString(1), Toast.LENGTH_SHORT).show();
        BannerDialog dialog = new BannerDialog(this,ban.getString(1),ban.getString(4));
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        // A banner still counting down would otherwise show on a screen that is gone.
        if(cm!=null)
        {
            cm.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The notification button is visible only while notis has at least one row; running this
        // check on every resume picks up rows added or deleted in NotiActivity.
        Cursor ff = db.rawQuery("select * from notis", null);
        if (ff.moveToFirst()) {
            btnnote.setVisibility(View.VISIBLE);
        } else {
            btnnote.setVisibility(View.GONE);
        }
        ff.close();
        checkfav();
    }
    /**
     * Keeps the Favourites entry in line with the favorite table. When rows exist, it either
     * refreshes the existing FragFavorite or appends the tab and menu item; when the table is
     * empty, it removes them if they are present.
     */
    public void checkfav()
    {
        Cursor ff = db.rawQuery("select * from favorite", null);
        if (ff.moveToFirst()) {
            if (isMatching("Favourites")) {
                if(ffavorite!=null)
                {
                    ffavorite.refresh();
                }
            }
            else
            {
                // The tab is appended after all category tabs, so it lands at position tot, and
                // the menu item uses tot as both its id and its order to match.
                homeTab.addTab(homeTab.newTab().setText("Favourites"));
                navigationView.getMenu().add(0, tot, tot, "Favourites");
            }
        }
        else
        {
            if (isMatching("Favourites")) {
                // Both are removed by position tot, where they were added. A category's item may
                // share the id tot, so the menu item is not removed by id.
                homeTab.removeTabAt(tot);
                ((MenuBuilder) navigationView.getMenu()).removeItemAt(tot);
            }
        }
        ff.close();
    }
    /**
     * Scans every tab and compares its full text exactly; category tabs are padded with spaces, so
     * their text never equals a bare label such as Favourites.
     */
    public boolean isMatching(String match)
    {
        boolean ready = false;
        for (int i = 0; i < homeTab.getTabCount(); i++) {
            if(homeTab.getTabAt(i).getText().toString().equals(match))
            {
                ready = true;
            }
        }
        return ready;
    }
    /**
     * Loads the fragment for the selected tab: positions 0 to tot-1 are categories, whose catid is
     * the id of the menu item at the same index, and position tot is Favourites.
     */
    public void setmyrecycle()
    {

        if(homeTab.getSelectedTabPosition()<=tot-1)
        {
            Cursor cc = db.rawQuery("select * from categorys where catid=" +navigationView.getMenu().getItem(homeTab.getSelectedTabPosition()).getItemId(), null);
            cc.moveToFirst();
            // Column 3 again chooses between videos (0) and images.
            if(cc.getInt(3)==0)
            {
                chk = db.rawQuery("select * from subcategorys where catid in (select catid from categorys where catid=" + navigationView.getMenu().getItem(homeTab.getSelectedTabPosition()).getItemId() + ")", null);
                // Only the first subcategory's videos feed argnew (oldest id first) and argtrend
                // (newest id first); argart lists every subcategory of the category, and argpager
                // lists all of its videos by name. If no subcategory row comes back, no fragment
                // is replaced.
                if (chk.moveToFirst()) {
                    argnew = "select * from videos where subcatid=" + chk.getInt(0) + " order by id asc";
                    argtrend = "select * from videos where subcatid=" +chk.getInt(0)+ " order by id desc";
                    argart = "select * from subcategorys where catid="+cc.getInt(0);
                    argpager = "select * from videos where subcatid in (select subcatid from subcategorys where catid="+cc.getInt(0)+") order by vname asc";
                    Bundle bnew = new Bundle();
                    bnew.putString("argnew", argnew);
                    bnew.putString("argtrend", argtrend);
                    bnew.putString("argpager", argpager);
                    bnew.putString("argart",argart);
                    fchannel = new FragChannel();
                    fchannel.setArguments(bnew);
                    loadfragment(fchannel);
                }
                chk.close();
            }
            else
            {
                // An image category gets a single query by catid.
                argnew = "select * from images where catid=" + cc.getInt(0);
                Bundle bnew = new Bundle();
                bnew.putString("argnew", argnew);
                fimage = new FragImage();
                fimage.setArguments(bnew);
                loadfragment(fimage);
            }
            cc.close();
        }
        else
        {
                // Favourites gets the whole favorite table under the key argfav, and the new
                // instance is kept in ffavorite so that checkfav can refresh it.
                argart = "select * from favorite";
                Bundle bnew = new Bundle();
                bnew.putString("argfav", argart);
                ffavorite = new FragFavorite();
                ffavorite.setArguments(bnew);
                loadfragment(ffavorite);

        }
    }
    public void loadfragment(Fragment fr) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container held, so each selection shows exactly
        // one content fragment.
        fragmentTransaction.replace(R.id.frag_container, fr);
        fragmentTransaction.commit();

    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // The toolbar's home button carries the menu icon set in onCreate and opens the
                // drawer.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        // Back asks for confirmation before leaving, and its neutral button passes control to
        // Constant.rateus instead.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Are you Sure You want to Exit ?")
                .setIcon(R.drawable.logo)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The activity's own finishAffinity exists only from Jelly Bean on, so
                        // older versions use the support-library helper to close every activity in
                        // this task.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityCompat.finishAffinity(HomeActivity.this);
                        } else {
                            finishAffinity();
                        }
                        HomeActivity.super.onBackPressed();
                        // The banner timer is cancelled so that its onFinish cannot open a dialog
                        // after the activity has closed.
                        if(cm!=null)
                        {
                            cm.cancel();
                        }
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                })
                .setNeutralButton("Rate Us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Constant.rateus(HomeActivity.this);
                    }
                })
                .show();
    }

}
