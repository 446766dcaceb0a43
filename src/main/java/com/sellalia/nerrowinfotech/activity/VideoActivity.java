/*
 * Plays YouTube videos drawn from the rows of a local SQLite query, with a two-column grid of
 * thumbnails beneath the player. The launching intent supplies the SQL, a page name and a start
 * position. The activity runs that SQL into one cursor that both it and the inner adapter read,
 * using column 1 as the video id and column 2 as the title. A thumbnail tap, a finished video and
 * a player error all lead to setvid, which moves the cursor, updates the title and favourite icon,
 * and loads the video. The like button toggles the row in the favorite table, and share saves the
 * thumbnail to storage and opens a chooser.
 */
package com.sellalia.nerrowinfotech.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.other.Constant;
import com.sellalia.nerrowinfotech.other.Method;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    /**
     * c is also handed to the adapter, so its row can change whenever the grid binds; every read
     * here must first move it to vPosition.
     */
    Cursor c, ban;
    SQLiteDatabase db;
    TextView title;
    ImageView btnmenu;
    CountDownTimer cm;
    VideoAdapter vAdapter;
    Uri muri;
    Bitmap bmp;
    Toolbar toolbar;
    RecyclerView vRecycle;
    ImageView share, like;
    YouTubePlayer vPlayer;
    RelativeLayout videorl;
    /**
     * True while the player reports fullscreen; onBackPressed checks it so that back leaves
     * landscape instead of closing the screen.
     */
    boolean fScreen = false;
    public static ArrayList<String> vids;
    Snackbar snackbar;
    YouTubePlayerSupportFragment youTubePlayerFragment;
    String query, page;
    /**
     * Cursor row of the video now playing, starting from the intent's "position" extra; movenext
     * and favorite keep it inside 0 to count minus 1.
     */
    int vPosition = 0;
    /**
     * Both storage permissions are checked before share writes the image file to external storage.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    int tm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_video);
        Method.ShowInterstitialAds(this);
        toolbar = findViewById(R.id.vid_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The favorite table in this database is given three columns by the insert in favorite: an
        // int, the video id and the title.
        db = openOrCreateDatabase("vestige", MODE_PRIVATE, null);

        videorl = findViewById(R.id.video_rl);
        vRecycle = findViewById(R.id.Vrecycle);
        like = findViewById(R.id.like);
        share = findViewById(R.id.share);
        youTubePlayerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The query, page and position extras are read without checks, so the caller must supply
        // all three.
        query = getIntent().getExtras().getString("query");
        c = db.rawQuery(query, null);
        page = getIntent().getExtras().getString("page");
        vPosition = getIntent().getExtras().getInt("position");
        // The cursor is placed on the starting row so the title below and checkfav read that
        // video.
        c.moveToPosition(vPosition);

        btnmenu = findViewById(R.id.menuvidbtn);
        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.setup(VideoActivity.this, v);
            }
        });
        title = findViewById(R.id.vid_main_title);
        title.setText(c.getString(2));
        // The player is sized to half the screen height minus 106 dp; at density 3 on a 1920-pixel
        // screen that is 960 - (168 + 150) = 642 pixels.
        int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels / 2 - (actionBarHeight + tabHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        youTubePlayerFragment.getView().setLayoutParams(params);

        vAdapter = new VideoAdapter(this, c);
        GridLayoutManager VidLayout = new GridLayoutManager(this, 2);
        VidLayout.setOrientation(LinearLayoutManager.VERTICAL);
        vRecycle.setLayoutManager(VidLayout);
        vRecycle.setAdapter(vAdapter);
        vRecycle.scrollToPosition(vPosition);
        // A spinner is added beside the snackbar text; loadshareimage shows the bar while the
        // thumbnail downloads.
        snackbar = Snackbar.make(videorl, "Fetching Image Plz Wait", Snackbar.LENGTH_INDEFINITE);
        ViewGroup contentLay = (ViewGroup) snackbar.getView().findViewById(R.id.snackbar_text).getParent();
        ProgressBar item = new ProgressBar(this);
        item.setPadding(0, 5, 20, 5);
        contentLay.addView(item);
        // The grid has not been bound yet, so c is still on vPosition here.
        checkfav();
        youTubePlayerFragment.initialize(Constant.key, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean b) {
                // b is the wasRestored flag; only a freshly created player is kept and given the
                // current video.
                if (!b) {
                    vPlayer = youTubePlayer;
                    // Grid binding may have moved the shared cursor before initialization
                    // finishes, so the row is restored first.
                    c.moveToPosition(vPosition);
                    playvideo(c.getString(1));
                    vPlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {
                        }

                        @Override
                        public void onLoaded(String s) {
                        }

                        @Override
                        public void onAdStarted() {
                        }

                        @Override
                        public void onVideoStarted() {
                        }

                        @Override
                        public void onVideoEnded() {
                            // An ended video advances to the next row; on the last row movenext
                            // only shows a toast.
                            movenext();
                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {
                            // Errors are handled like an ended video, so an unplayable id is
                            // skipped rather than stopping playback.
                            movenext();
                        }
                    });
                    vPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean fullScreen) {
                            // Fullscreen is tied to screen orientation: landscape while
                            // fullscreen, portrait otherwise.
                            if (fullScreen) {
                                fScreen = true;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                fScreen = false;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        });
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favorite();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a permission is missing, checkPermissions asks for it and returns false, so
                // the user must tap share again once it is granted.
                if (checkPermissions()) {
                    loadshareimage();
                }
            }
        });
    }

    /**
     * Toggles the current video in the favorite table, matching on its id with LIKE. On the
     * favourites page, removing a row reloads the list and keeps playing at the same index, or
     * leaves the screen when the list becomes empty.
     */
    public void favorite() {
        // The adapter moves the shared cursor while binding, so it is put back on the playing row.
        c.moveToPosition(vPosition);
        String vid = c.getString(1);
        Cursor cursor = db.rawQuery("select * from favorite where vid like ?", new String[]{vid});
        if (cursor.moveToFirst()) {
            db.execSQL("delete from favorite where vid like ?", new Object[]{vid});
            TastyToast.makeText(getApplicationContext(), "Removed From Favourites", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            if (page.equalsIgnoreCase("favorite")) {
                Cursor cursor1 = db.rawQuery("select * from favorite", null);
                if (!cursor1.moveToFirst()) {
                    onBackPressed();
                } else {
                    // With three favourites and the last one playing (index 2), removing it leaves
                    // two rows, so the index drops to 1; otherwise the same index now holds the
                    // row that followed the removed one.
                    if (vPosition == cursor1.getCount()) {
                        vPosition--;
                    }
                    // The new cursor becomes the activity's c and is passed to the adapter, which
                    // closes its old one.
                    c = db.rawQuery("select * from favorite", null);
                    c.moveToPosition(vPosition);
                    title.setText(c.getString(2));
                    playvideo(c.getString(1));
                    vAdapter.cdata(c);
                }
                cursor1.close();
            }
        } else {
            // Stores the row's int column 0 with the id and title, in the table's column order.
            db.execSQL("INSERT INTO favorite VALUES(?,?,?)", new Object[]{c.getInt(0), c.getString(1), c.getString(2)});
            TastyToast.makeText(getApplicationContext(), "Added to Favourites", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
        }
        cursor.close();
        // Runs after either branch so the icon shows the new state.
        checkfav();
    }

    /**
     * Reads c at whatever row it is on, so callers must position it first. A favourite shows the
     * like icon on other pages and bheart on the favourites page; anything else shows nolike.
     */
    public void checkfav() {
        String getid = c.getString(1);
        Cursor cursor = db.rawQuery("select * from favorite where vid like ?", new String[]{getid});
        if (cursor.moveToFirst()) {
            if (!page.equalsIgnoreCase("favorite")) {
                like.setImageResource(R.drawable.like);
            } else {
                like.setImageResource(R.drawable.bheart);
            }

        } else {
            like.setImageResource(R.drawable.nolike);
        }
        cursor.close();
    }

    public void movenext() {
        // With 5 rows, index 4 is the last, so nothing advances and the toast shows.
        if (vPosition != c.getCount() - 1) {
            vPosition++;
            setvid(vPosition);
        } else {
            Toast.makeText(getApplicationContext(), "No More Videos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by grid taps and movenext. The cursor is moved first because the title, checkfav and
     * playvideo all read its current row.
     */
    public void setvid(int i) {
        vPosition = i;
        c.moveToPosition(vPosition);
        title.setText(c.getString(2));
        checkfav();
        playvideo(c.getString(1));
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only requests portrait and keeps the activity open.
        if (fScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            goback();
        }
    }

    /**
     * Calls the superclass back handling directly, skipping the fullscreen check in onBackPressed,
     * then applies the fade transition.
     */
    public void goback() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Does nothing until the player has initialized; the initializer loads the current video
     * itself once it is ready.
     */
    public void playvideo(String vid) {
        if (vPlayer != null) {
            vPlayer.loadVideo(vid);
        }
    }

    /**
     * Collects every permission not yet granted and asks for all of them at once with request code
     * 1. It returns true only when none are missing.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, so the toast reflects the first requested
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Builds the thumbnail URL from the Constant prefix, the video id and the suffix, the same way
     * as the grid tiles. The bitmap is then handed to share.
     */
    public void loadshareimage() {
        // The snackbar stays up until the chooser returns with request code 5, or the image fails.
        snackbar.show();
        c.moveToPosition(vPosition);
        String id = c.getString(1);
        String imgurl = Constant.ilink + id + Constant.ilinkk;
        Glide.with(this).load(imgurl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bmp = resource;
                share();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // With no image there is nothing to share, so the wait ends.
                snackbar.dismiss();
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to one fixed file in an app-named folder on
     * external storage, replacing it on each share. If writing throws, the intent still opens with
     * a null stream and the text only.
     */
    public void share() {
        Uri bmpUri = null;
        try {
            File fDr = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/");
            fDr.mkdirs();
            File f = new File(fDr, "share_image.jpg");
            FileOutputStream out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Other apps read the image through the app's file provider.
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);
        } catch (IOException e) {
            e.printStackTrace();
        }
        muri = bmpUri;
        // The cursor is repositioned because the title for the message is read from it.
        c.moveToPosition(vPosition);
        String text1 = getResources().getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, text1);
        String s = text1 + "\n\n" + c.getString(2) + "\n\nFor More " + text1 + " Download our app..\n\n";
        String s2 = "https://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, s + s2);
        shareIntent.putExtra(Intent.EXTRA_STREAM, muri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 5 is what onActivityResult waits for to dismiss the snackbar.
        startActivityForResult(Intent.createChooser(shareIntent, "Choose One"), 5);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            snackbar.dismiss();
        }
    }

    /**
     * Draws one card per cursor row, reading the same cursor object as the activity until cdata
     * swaps it.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyHolder> {
        Context context;
        Cursor c;
        SQLiteDatabase SqlDB;
        int height;

        public VideoAdapter(Context ctx, Cursor cursor) {
            this.context = ctx;
            SqlDB = ctx.openOrCreateDatabase("vestige", MODE_PRIVATE, null);
            this.c = cursor;
        }

        /**
         * Closes the old cursor before taking the new one, so the caller must not use the old
         * cursor afterwards.
         */
        public void cdata(Cursor cursor) {
            c.close();
            c = cursor;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
            // This moves the activity's shared cursor, which is why the activity repositions it
            // before each read.
            c.moveToPosition(position);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);

            final String imgurl = Constant.ilink + c.getString(1) + Constant.ilinkk;
            // Each tile is half the screen width minus a 15 dp gutter, and its height is three
            // quarters of that width. At 1080 pixels and density 3: width (1080 - 45) / 2 = 517,
            // height 517 - 129 = 388.
            int width = (displayMetrics.widthPixels - padding) / 2;
            int height = width - (width / 4);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // Only left and bottom margins are set, which spaces the two columns and the rows.
            params.setMargins(margin, 0, 0, margin);
            holder.cardView.setLayoutParams(params);
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(50f);
            circularProgressDrawable.start();
            Glide.with(context).load(imgurl).centerCrop().placeholder(circularProgressDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.vidimage);

            holder.vidtitle.setPadding(20, 10, 20, 10);
            holder.vidtitle.setText(c.getString(2));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bound position is captured as final, so a tap plays that row in the
                    // activity through setvid.
                    setvid(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the cursor the adapter currently holds, which changes after cdata.
            return c.getCount();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            ImageView vidimage;
            TextView vidtitle;
            CardView cardView;

            public MyHolder(View itemView) {
                super(itemView);
                vidimage = itemView.findViewById(R.id.vid_image);
                vidtitle = itemView.findViewById(R.id.vid_title);
                cardView = itemView.findViewById(R.id.video_card);
            }
        }
    }
}
