/*
 * Shows a grid of channels for one row taken from a query passed in the intent. When a channel is
 * tapped, it fetches that channel's video list as JSON into the local cvideos table and shows that
 * table as a second grid. onCreate opens the local database, positions a cursor at the given row
 * and loads the channels whose subcatid matches that row's first column into the inner
 * RecyclerAdapter. A tap calls callapis, which clears cvideos and picks one of two endpoints; the
 * response handlers insert rows and then call setrecycle to swap in RecycleAdapter. The check
 * field records which grid is active, so a back press from the video grid returns to the channel
 * grid instead of closing the screen. The token field is shared by both fetch paths and is cleared
 * on every tap.
 */
package com.sellalia.nerrowinfotech.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.sellalia.nerrowinfotech.other.RecycleAdapter;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivity extends AppCompatActivity {

    RecycleAdapter adapter;
    RecyclerAdapter radapter;
    SQLiteDatabase db;
    /**
     * data is the row this screen is built from, read again by setrecycle and both insert loops;
     * chandata holds the channel rows, indexed by the same positions the channel grid shows
     * because both come from chanquery.
     */
    Cursor data,chandata;
    String qdata,chanquery,query;
    RecyclerView recyclerView;
    /**
     * pos is the row index from the intent; cnt supplies increasing row ids for playlist inserts
     * in getplayresponse.
     */
    int pos,cnt=0;
    ImageView img,btnmenu,loader;
    Toolbar toolbar;
    /**
     * token holds the next-page token of the fetch in progress; an empty string means the first
     * page is being handled.
     */
    String page,token="";
    Cursor chan,pla;

    RelativeLayout rl;
    RequestQueue queue;

    /**
     * check becomes 1 once video rows have been parsed or the video grid is shown, and
     * setmainrecycle sets it back to 0.
     */
    int check=0;

    @Override
    public void onBackPressed() {
        // With check at 1 the channel grid is rebuilt and the activity stays open.
        if (check==1)
        {
            setmainrecycle();
        }
        else
        {
            goback();
        }
    }

    public void goback()
    {
        // The fade is applied after the default back handling so leaving uses the same animation
        // that onCreate uses on arrival.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        setContentView(R.layout.activity_custom);
        Method.ShowInterstitialAds(this);

        // The channels, cids, pids and cvideos tables are all read from this database, and cvideos
        // is rewritten on every channel tap.
        db=openOrCreateDatabase("vestige",Context.MODE_PRIVATE,null);
        queue = Volley.newRequestQueue(this);

        // If the intent carries no extras at all, getExtras returns null and these reads throw.
        pos = getIntent().getExtras().getInt("position");
        page=getIntent().getExtras().getString("page");

        rl = findViewById(R.id.custom_rl);

        toolbar = findViewById(R.id.artist_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loader=findViewById(R.id.loader);
        // The loader is a centred square half the screen width, for example 540 by 540 pixels on a
        // 1080 pixel wide screen.
        int w=getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(w/2, w/2);
        parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parms.addRule(RelativeLayout.CENTER_VERTICAL);
        loader.setLayoutParams(parms);
        GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(loader);
        Glide.with(CustomActivity.this).load(R.raw.load).diskCacheStrategy(DiskCacheStrategy.ALL).into(target);

        qdata=getIntent().getExtras().getString("query");
        // The query string from the intent is run as given. Columns read from the chosen row are 0
        // as the id used for subcatid and cid, 1 as a value copied into cvideos, 2 as the title
        // and 3 as the header image URL.
        data=db.rawQuery(qdata,null);
        data.moveToPosition(pos);

        // The same string is reused by setmainrecycle, so the adapter and chandata list the
        // channels in the same order.
        chanquery="select * from channels where subcatid="+data.getInt(0);
        chandata=db.rawQuery(chanquery,null);

        btnmenu = findViewById(R.id.menuartbtn);
        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.setup(CustomActivity.this,v);
            }
        });

    recyclerView=findViewById(R.id.artist_recycle);
    img=findViewById(R.id.art_image);
    getSupportActionBar().setTitle(data.getString(2));

        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(50f);
        circularProgressDrawable.start();

    // The header image loads with a spinning placeholder until Glide has the picture.
    Glide.with(this).load(data.getString(3)).centerCrop().placeholder(circularProgressDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);

    // The screen always opens on the channel grid.
    setmainrecycle();

    }

    public void setmainrecycle()
    {
        check=0;
        // The loader is hidden in case a fetch was still showing it.
        loader.setVisibility(View.GONE);
         // A new adapter runs chanquery again each time, so the grid reflects the current table
         // contents.
         radapter = new CustomActivity.RecyclerAdapter(this,chanquery,page);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(radapter);
        // callapis hid the list; a back press while a page loads shows the grid again.
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void setrecycle()
    {
        check=1;
        // Selects the rows the fetch handlers just inserted for this row's id, ordered by their
        // inserted ids.
        query= "select * from cvideos where cid="+data.getInt(0)+" order by id asc";
        loader.setVisibility(View.GONE);
        // RecycleAdapter receives the query and page; how it uses them is defined in that class.
        adapter = new RecycleAdapter(this,query,page);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void callapis(final int pos)
    {
        // The grid stays hidden and the loader visible until a response handler calls setrecycle.
        recyclerView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        // pos here is the tapped adapter position, which matches chandata because both cursors
        // come from chanquery.
        chandata.moveToPosition(pos);
        // Emptying cvideos first keeps the video grid to the tapped channel only. Resetting token
        // lets this fetch follow one further page.
        db.execSQL("delete from cvideos");
        token="";
        // Column 4 of a channel picks the source. A value of 0 means a lookup in cids and the
        // Constant.link endpoint, and any other value means a lookup in pids and the
        // Constant.playlist endpoint. In both cases the third column of the matched row is
        // appended to the base URL.
        if (chandata.getInt(4)==0)
        {
            chan=db.rawQuery("select * from cids where cid="+chandata.getInt(0),null);
            if (chan.moveToFirst())
            {
                String video= Constant.link+chan.getString(2);
                callvideoapi(video);
            }
            else
            {
                // The id lookup left this channel out, so there are no videos to fetch.
                setrecycle();
            }
            chan.close();
        }
        else
        {
            // The playlist path reads the first pids row for this channel and builds the request
            // URL from its third column.
            pla=db.rawQuery("select * from pids where cid="+chandata.getInt(0),null);
            pla.moveToFirst();
            String playli= Constant.playlist+pla.getString(2);
            pla.close();
            callplayapi(playli);
        }
    }


    /**
     * Requests the URL as a JSON object. Each entry of items gives a title from snippet and a
     * video id from id.videoId, and each entry is inserted as one cvideos row.
     */
    public void callvideoapi(final String url)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null)
                        {
                            try {
                                JSONArray jsonarray=response.getJSONArray("items");
                                for (int i=0;i<jsonarray.length();i++)
                                {
                                    JSONObject jsonObject = jsonarray.getJSONObject(i);
                                    JSONObject snippet = jsonObject.getJSONObject("snippet");
                                    String name=snippet.getString("title");
                                    JSONObject idobj=jsonObject.getJSONObject("id");
                                    String id=idobj.getString("videoId");
                                    Random random=new Random();

                                    // nextInt(100) returns 0 to 99, so row ids fall between 1 and
                                    // 100.
                                    int n=random.nextInt(100)+1;

                                    // The six values are the row id, video id, title, the literal
                                    // 'image', then columns 1 and 0 of data; the cvideos column
                                    // order has to match.
                                    db.execSQL("INSERT INTO cvideos VALUES(?,?,?,'image',?,?)",
                                            new Object[]{n, id, name, data.getInt(1), data.getInt(0)});

                                }
                                // check is set before any second request, so a back press during
                                // that request returns to the channel grid.
                                check=1;
                                // Only one further page is fetched
                                if (response.has("nextPageToken"))
                                {
                                    // The first token seen is stored and the next page is
                                    // requested by appending Constant.token and the token to the
                                    // URL. On the following response token is no longer empty, so
                                    // the grid is shown whether or not more pages exist.
                                    if (token.equalsIgnoreCase(""))
                                    {
                                        token=response.getString("nextPageToken");
                                        callvideoapi(url+Constant.token+token);
                                    }
                                    else
                                    {
                                        setrecycle();
                                    }
                                }
                                else
                                {
                                    setrecycle();
                                }
                            }
                            catch (JSONException e)
                            {
                                // On a parse error only a toast appears; setrecycle is not called,
                                // so the loader stays visible.
                                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request shows an indefinite snackbar whose RETRY action sends the same
                // URL again, including any token already appended.
                Snackbar snackbar = Snackbar.make(rl, error.toString(), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        callvideoapi(url);
                    }
                });
                snackbar.setActionTextColor(Color.RED);
                View snackbarView = snackbar.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Parsing is handed to getplayresponse together with the URL, so the next-page request can be
     * built from it.
     */
    public void callplayapi(final String url)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null)
                        {
                            getplayresponse(response,url);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Snackbar snackbar = Snackbar.make(rl, error.toString(), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        callplayapi(url);
                    }
                });
                snackbar.setActionTextColor(Color.RED);
                View snackbarView = snackbar.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Playlist entries carry the video id under snippet.resourceId instead of a top-level id
     * object; otherwise paging and inserting follow callvideoapi.
     */
    public void getplayresponse(JSONObject response,String url)
    {
        try {
            JSONArray jsonarray=response.getJSONArray("items");
            for (int i=0;i<jsonarray.length();i++)
            {
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                JSONObject snip=jsonObject.getJSONObject("snippet");
                String name=snip.getString("title");
                JSONObject resourceId=snip.getJSONObject("resourceId");
                String id=resourceId.getString("videoId");

                // cnt numbers rows 1, 2, 3 and so on, continuing from earlier playlist fetches
                // made on this activity instance.
                cnt=cnt+1;
                db.execSQL("INSERT INTO cvideos VALUES(?,?,?,'image',?,?)",
                        new Object[]{cnt, id, name, data.getInt(1), data.getInt(0)});

            }
            check=1;
            // Only one further page is fetched
            if (response.has("nextPageToken"))
            {
                if (token.equalsIgnoreCase(""))
                {
                    token=response.getString("nextPageToken");
                    callplayapi(url+Constant.token+token);
                }
                else
                {
                    setrecycle();
                }
            }
            else
            {
                setrecycle();
            }

        }
        catch (JSONException e)
        {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lists channel rows as cards. It is an inner class so that item clicks can call the
     * activity's callapis.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyHolder>{

        Context context;
        SQLiteDatabase db;
        Cursor catdata;
        String query,page;

        public RecyclerAdapter(Context context, String query,String page)
        {
            this.context=context;
            // The adapter opens its own handle on the same database file and runs its query once,
            // in the constructor.
            this.db=context.openOrCreateDatabase("vestige",Context.MODE_PRIVATE,null);
            this.query=query;
            this.page=page;
            this.catdata=db.rawQuery(query,null);
        }

        /**
         * Replaces the cursor and redraws every item.
         */
        public void change(Cursor catdata)
        {
            this.catdata=catdata;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(context).inflate(R.layout.video_item,parent,false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, final int position) {

            catdata.moveToPosition(position);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Each card is half the screen minus 15dp of padding, and its height is three quarters
            // of its width. At 1080 pixels and density 3 the padding is 45 pixels, the width is
            // (1080-45)/2 = 517 and the height is 517-129 = 388; the 5dp margin becomes 15 pixels
            // on the left and bottom.
            int padding=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
            int margin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
            int width = displayMetrics.widthPixels;
            width=(width-padding)/2;
            int height=width-(width/4);
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(width, height);
            parms.setMargins(margin,0,0,margin);
            holder.cardView.setLayoutParams(parms);

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(50f);
            circularProgressDrawable.start();

            Cursor datas;
            // The same column 4 switch as in callapis chooses the lookup table; the card image URL
            // comes from that row's fourth column.
            if (catdata.getInt(4)==0)
            {
                datas=db.rawQuery("select * from cids where cid="+catdata.getInt(0),null);
            }
            else
            {
                datas=db.rawQuery("select * from pids where cid="+catdata.getInt(0),null);
            }
            // A channel that the id lookup left out has no row, so no image is loaded for it.
            if (datas.moveToFirst())
            {
                Glide.with(context).load(datas.getString(3)).centerCrop().placeholder(circularProgressDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.vidimage);
            }
            datas.close();

            // This padding is in raw pixels, not dp.
            holder.vidtitle.setPadding(20,20,20,20);
            holder.vidtitle.setText(catdata.getString(2));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The bound position is passed on as an index into chandata.
                   callapis(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            // One card per channel row returned by the query.
            return catdata.getCount();
        }

        /**
         * Caches the image, title and card views from the video_item layout so binding does not
         * search for them again.
         */
        public class MyHolder extends RecyclerView.ViewHolder{

            ImageView vidimage;
            TextView vidtitle;
            CardView cardView;

            public MyHolder(View itemView) {
                super(itemView);
                vidimage=itemView.findViewById(R.id.vid_image);
                vidtitle=itemView.findViewById(R.id.vid_title);
                cardView=itemView.findViewById(R.id.video_card);
            }
        }
    }
}
