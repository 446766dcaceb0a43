/*
 * Builds a home screen from four SQL query strings passed in the fragment's arguments. Two
 * horizontal lists use RecycleAdapter, an artist list uses the inner ArtAdapter, and an
 * auto-advancing image pager with dot indicators uses the inner CustomPagerAdapter. onCreateView
 * reads the arguments and binds the views, then calls setadapter, which builds every adapter,
 * sizes the dot row from the pager query and hides each section that has no rows. addDots needs
 * dotscount set first and starts a self-repeating Handler loop that onDestroyView cancels. When
 * the message table is empty, a one-time disclaimer dialog is shown and agreeing to it records a
 * row there.
 */
package com.sellalia.nerrowinfotech.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.activity.CustomActivity;
import com.sellalia.nerrowinfotech.activity.VideoActivity;
import com.sellalia.nerrowinfotech.other.Constant;
import com.sellalia.nerrowinfotech.other.RecycleAdapter;

import java.util.ArrayList;

public class FragChannel extends Fragment {

    /**
     * Query strings for the new, trending, pager and artist sections. They start empty and are
     * replaced from the arguments in onCreateView.
     */
    String token, newd, trendd, pagerd,artd;
    SQLiteDatabase db;
    Cursor checkmsg;
    View newv, trendv, artv;
    RecycleAdapter newAdapter, trendAdapter;
    RecyclerView newRecycle, trendRecycler, artRecycler;

    ViewPager pager;
    CustomPagerAdapter adapter;
    /**
     * One dot per pager page, at the same index as its page; addDots fills it and selectDot
     * recolours it.
     */
    ArrayList<ImageView> dots;
    /**
     * Number of pager pages and dots, capped at 10 to match CustomPagerAdapter.getCount. It stays
     * 0 if the pager query returns no rows, so no dots are made and each auto-scroll step just
     * sets page 0.
     */
    int dotscount = 0;
    LinearLayout dotsLayout;
    Button newsee, trendsee;
    ArtAdapter artAdapter; //artist genre adapter
    /**
     * Created with the looper of the thread that constructs the fragment, so posted scroll steps
     * run there; onDestroyView clears everything queued on it.
     */
    Handler handler = new Handler();

    public FragChannel() {
        token = "";
        newd = "";
        trendd = "";
        pagerd = "";
        artd = "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must hold all four query strings before the view is created. Each one is
        // later run directly with rawQuery or handed to an adapter that runs it.
        newd = getArguments().getString("argnew");
        trendd = getArguments().getString("argtrend");
        artd = getArguments().getString("argart"); //artist  data fetching
        pagerd = getArguments().getString("argpager");

        final View root = inflater.inflate(R.layout.frag_channel, container, false);

        dotsLayout = root.findViewById(R.id.pager_dots);

        // Opens the app's private database by name, creating it if absent; both inner adapters
        // open the same name on their own handles.
        db = getActivity().openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);

        newv = root.findViewById(R.id.new_layout);
        trendv = root.findViewById(R.id.trending_layout);
        artv = root.findViewById(R.id.artist_layout);

        newsee = newv.findViewById(R.id.new_see_more);
        trendsee = trendv.findViewById(R.id.trend_see_more);

        pager = root.findViewById(R.id.home_pager);

        newRecycle = root.findViewById(R.id.new_recycle);
        trendRecycler = root.findViewById(R.id.trending_recycle);
        artRecycler = root.findViewById(R.id.artist_recycle);


        newsee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // Sends the query this section was built from, starting at position 0 with page
                // tag home; pager pages send the same keys with their own position.
                intent.putExtra("position", 0);
                intent.putExtra("query", newd);
                intent.putExtra("page", "home");
                startActivity(intent);
            }
        });

        trendsee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("query", trendd);
                intent.putExtra("page", "home");
                startActivity(intent);
            }
        });

        // The adapters are built before the disclaimer check, and the dialog does not block, so
        // the lists load behind it.
        setadapter();

        // An empty message table means the disclaimer has not been agreed to yet. Agree inserts a
        // row, so later launches skip the dialog.
        checkmsg = db.rawQuery("select * from message", null);
        if (!checkmsg.moveToFirst()) {
            // Not cancelable and with Agree as its only button, so back or an outside tap cannot
            // dismiss it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Disclaimer")
                    .setMessage("This App do not host any content showing in this app.We are just" +
                            " embed and sharing videos from www.youtube.com. Youtube and Channel owners " +
                            "are the original owner and copyright holder for this content." +
                            "This app doesn't access or use a service or Api in a manner that violates its terms of service.")
                    .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            db.execSQL("INSERT INTO message VALUES(1)");
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        // The cursor is only needed for the check; the Agree callback writes through db, not
        // through this cursor.
        checkmsg.close();
        return root;
    }

    /**
     * Rebuilds every section from the current query strings, clearing each view's old adapter
     * first. The visibility checks at the end depend on the adapters already being set.
     */
    public void setadapter() {

        //new releases adapter
        newRecycle.setAdapter(null);
        newAdapter = new RecycleAdapter(getActivity(), newd, "home");
        LinearLayoutManager mlayoutmanager = new LinearLayoutManager(getActivity());
        // Horizontal orientation gives a sideways-scrolling row; the same setup repeats for
        // trending and artists.
        mlayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newRecycle.setLayoutManager(mlayoutmanager);
        newRecycle.setAdapter(newAdapter);

        //trending adapter
        trendRecycler.setAdapter(null);
        trendAdapter = new RecycleAdapter(getActivity(), trendd, "home");
        LinearLayoutManager mtrendlayoutmanager = new LinearLayoutManager(getActivity());
        mtrendlayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trendRecycler.setLayoutManager(mtrendlayoutmanager);
        trendRecycler.setAdapter(trendAdapter);

        //home pager adapter
        Cursor cpager = db.rawQuery(pagerd, null);
        if (cpager.moveToFirst()) {
            if (cpager.getCount() > 10) {
                dotscount = 10;
            } else {
                dotscount = cpager.getCount();
            }
        }
        cpager.close();


        artRecycler.setAdapter(null);
        artAdapter = new ArtAdapter(getActivity(),artd);
        LinearLayoutManager martlayoutmanager = new LinearLayoutManager(getActivity());
        martlayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        artRecycler.setLayoutManager(martlayoutmanager);
        artRecycler.setAdapter(artAdapter);


        pager.setAdapter(null);
        adapter = new CustomPagerAdapter(getActivity(), pagerd);
        pager.setAdapter(adapter);
        // Must follow the pager adapter and dotscount, because addDots selects dot 0 and starts
        // paging through the adapter.
        addDots();

        /* * * * check empty data *   * * */
        if (newRecycle.getAdapter().getItemCount() == 0) {
            newv.setVisibility(View.GONE);
        } else {
            newv.setVisibility(View.VISIBLE);
        }

        if (trendRecycler.getAdapter().getItemCount() == 0) {
            trendv.setVisibility(View.GONE);
        } else {
            trendv.setVisibility(View.VISIBLE);
        }

        // The artist section re-runs its query to test for rows instead of asking ArtAdapter for
        // its count.
        Cursor cc = db.rawQuery(artd, null);
        if (!cc.moveToFirst()) {
            artv.setVisibility(View.GONE);
        } else {
            artv.setVisibility(View.VISIBLE);
        }
        cc.close();

    }

    /**
     * Adds dotscount dot images to dotsLayout, highlights the first, keeps the highlight in step
     * with page changes, then starts auto-scroll.
     */
    public void addDots() {
        dots = new ArrayList<>();
        for (int i = 0; i < dotscount; i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setImageDrawable(getResources().getDrawable(R.drawable.default_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 5 on the left and right, not dp.
            params.setMargins(5, 0, 5, 0);
            dotsLayout.addView(dot, params);
            dots.add(dot);
        }
        selectDot(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Fires for both swipes and auto-scroll steps, so the highlighted dot always
                // follows the visible page.
                selectDot(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        startscroll();
    }

    /**
     * Each run advances the pager one page and posts itself again 3000 ms later, wrapping to page
     * 0 after the last dot. For example, with dotscount 4 the pages go 0, 1, 2, 3, 0.
     */
    public void startscroll() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pager.getCurrentItem() < dotscount - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    startscroll();
                } else {
                    pager.setCurrentItem(0);
                    startscroll();
                }
            }
        }, 3000);

    }

    @Override
    public void onDestroyView() {
        // The auto-scroll stops with the view it turns.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Sets the selected drawable on dot idx and the default one on every other dot. An idx outside
     * 0 to dotscount-1 leaves all dots default.
     */
    public void selectDot(int idx) {
        for (int i = 0; i < dotscount; i++) {
            if (idx == i) {
                dots.get(i).setImageResource(R.drawable.selected_dot);
            } else {
                dots.get(i).setImageResource(R.drawable.default_dot);
            }
        }
    }

    /**
     * Serves up to 10 pages from one cursor opened at construction on its own database handle.
     * Each page shows the image named by column 1 of its row and opens VideoActivity at that
     * position when tapped.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mlayoutInflater;
        String query;
        Cursor data;
        SQLiteDatabase db;


        public CustomPagerAdapter(Context context, String query) {
            mContext = context;
            this.query = query;
            db = context.openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);
            data = db.rawQuery(query, null);
            mlayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Capped at 10, the same limit setadapter uses for dotscount, so pages and dots line
            // up one to one.
            return (data.getCount() <= 10 ? data.getCount() : 10);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page root itself, cast to RelativeLayout here, so
            // pager_item's root view must be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mlayoutInflater.inflate(R.layout.pager_item, container, false);
            // The shared cursor is moved for each page before reading; position is below both 10
            // and the row count, so it stays in range.
            data.moveToPosition(position);
            final ImageView imageView = itemView.findViewById(R.id.pager_item_image);
            // The image URL is column 1 of the row, placed between the two Constant parts.
            String imgurl = Constant.ilink + data.getString(1) + Constant.ilinkk;


            // A spinning placeholder with a 5 px stroke and 50 px radius shows while Glide loads,
            // and both source and resized images are cached on disk.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(mContext);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(50f);
            circularProgressDrawable.start();

            Glide.with(mContext).load(imgurl).centerCrop().
                    placeholder(circularProgressDrawable).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("query", query);
                    intent.putExtra("page", "home");
                    startActivity(intent);
                }
            });

            // PagerAdapter expects the page to be added to the container here; destroyItem later
            // removes the same view.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

    }


    /*
     *
     * <-----  create artist geners  adapter  ------>
     *
     * */
    public class ArtAdapter extends RecyclerView.Adapter<ArtAdapter.MyHolder> {
        Context context;
        SQLiteDatabase db;
        /**
         * Artist rows from the query. Column 2 holds the title and column 3 an image URL.
         */
        Cursor catdata;
        String query;

        public ArtAdapter(Context context, String query) {
            this.context = context;
            db = context.openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);
            this.query = query;
            catdata = db.rawQuery(query, null);
        }

        /**
         * Swaps in a new cursor and redraws. query keeps its original value, so item clicks still
         * send the old query.
         */
        public void change(Cursor data) {
            catdata = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ArtAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
            return new ArtAdapter.MyHolder(root);

        }

        @Override
        public void onBindViewHolder(final @NonNull ArtAdapter.MyHolder holder, final int position) {
            catdata.moveToPosition(position);

            // Sizes each card to half the screen width after 15dp padding, with a height of three
            // quarters of that width. For example, a 1080 px screen at density 3 gives padding 45,
            // vidW (1080-45)/2 = 517 and vidh 517-129 = 388.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
            int vidW = metrics.widthPixels - padding;
            vidW = vidW / 2;
            int vidh = vidW - (vidW / 4);

            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(vidW, vidh);
            // Margins of 5dp on the left and bottom only, which spaces the cards in the horizontal
            // row.
            fparams.setMargins(margin, 0, 0, margin);
            holder.cardView.setLayoutParams(fparams);

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(50f);
            circularProgressDrawable.start();


            String url = catdata.getString(3);
            Glide.with(context).load(url)
                    .centerCrop()
                    .placeholder(circularProgressDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.vidimage);

            // The title padding is 20 raw pixels on each side, not dp.
            holder.vidtitle.setPadding(20, 20, 20, 20);
            holder.vidtitle.setText(catdata.getString(2));
            //set click on item
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens CustomActivity with this adapter's query, the tapped row's position
                    // and page tag channel.
                    Intent intent = new Intent(context, CustomActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("query", query);
                    intent.putExtra("page", "channel");
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts rows in the current cursor, so the count follows any cursor swapped in by
            // change().
            return catdata.getCount();
        }

        /**
         * Caches the image, title and card views so binding does not look them up again.
         */
        public class MyHolder extends RecyclerView.ViewHolder {

            ImageView vidimage;
            TextView vidtitle;
            CardView cardView;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                vidimage = itemView.findViewById(R.id.vid_image);
                vidtitle = itemView.findViewById(R.id.vid_title);
                cardView = itemView.findViewById(R.id.video_card);
            }
        }
    }

}
