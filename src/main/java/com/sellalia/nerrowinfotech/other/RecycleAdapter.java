/*
 * Lists video cards from a SQL query over the "vestige" database. A tap hands VideoActivity the
 * query, the page and the row position, so that screen can read the same rows again. The cursor is
 * opened once in the constructor. Each bind moves it to its row and calls bindCard, the sizing and
 * loading step that BoxAdapter also uses with MyHolder. MyHolder looks up the three views of
 * video_item once, when it is created.
 */
package com.sellalia.nerrowinfotech.other;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.activity.VideoActivity;

/**
 * Video cards over the rows of query: column 1 the video id, column 2 the title. A tap opens
 * VideoActivity on that row with the same query and page.
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.MyHolder> {
    Context context;
    SQLiteDatabase db;
    Cursor data;
    /**
     * Both are kept only so they can be passed on in each tap's intent; the query is also what the
     * cursor was built from.
     */
    String query, page;

    public RecycleAdapter(Context context, String query, String page) {
        this.context = context;
        this.db = context.openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);
        this.query = query;
        this.page = page;
        this.data = db.rawQuery(query, null);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        // All binds share this cursor, so it must be positioned on the row before any column is
        // read.
        data.moveToPosition(position);
        // Column 1 is the video id, placed between Constant.ilink and Constant.ilinkk to form the
        // thumbnail URL; for example, id "p01" gives base + "vi/p01/hqdefault.jpg".
        bindCard(context, holder, Constant.ilink + data.getString(1) + Constant.ilinkk, data.getString(2));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoActivity.class);
                // This is the row index in the query's result, so it only means something together
                // with the query sent alongside it.
                intent.putExtra("position", position);
                intent.putExtra("query", query);
                intent.putExtra("page", page);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sizes a card of video_item, then shows the image of the given URL and the title on it; the
     * image cards of BoxAdapter share it.
     */
    static void bindCard(Context context, MyHolder holder, String image, String title) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        // Half the screen width less 15dp, three quarters as high, as the other video cards.
        int width = (displayMetrics.widthPixels - padding) / 2;
        // On a 1080-pixel screen at density 3, padding is 45, width is (1080 - 45) / 2 = 517, and
        // height is 517 - 517 / 4 = 517 - 129 = 388.
        int height = width - (width / 4);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Only left and bottom margins are set, which leaves a 5dp gap between cards side by side
        // and between rows.
        params.setMargins(margin, 0, 0, margin);
        holder.cardView.setLayoutParams(params);

        // Each bind gets a new spinning drawable, shown as the placeholder until Glide delivers
        // the image.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(50f);
        circularProgressDrawable.start();

        // DiskCacheStrategy.ALL keeps both the downloaded image and the resized one on disk, so
        // binding the row again needs no new download.
        Glide.with(context).load(image).centerCrop().placeholder(circularProgressDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.vidimage);

        // These padding values are raw pixels, not dp.
        holder.vidtitle.setPadding(20, 10, 20, 10);
        holder.vidtitle.setText(title);
    }

    @Override
    public int getItemCount() {
        return data.getCount();
    }

    /**
     * BoxAdapter uses this holder type too, and bindCard writes to its fields directly, which is
     * why they are package-visible.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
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
