/*
 * Binds the rows of a caller-given SQL query over the "vestige" database to image cards, reusing
 * RecycleAdapter's holder and its bindCard step so these cards get the same size, loading spinner
 * and title layout as the video cards. The query runs once, in the constructor, and each bind
 * reads the row at its position.
 */
package com.sellalia.nerrowinfotech.other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellalia.nerrowinfotech.R;

/**
 * Image cards over rows of the images table: column 2 the name, column 3 the image URL.
 */
public class BoxAdapter extends RecyclerView.Adapter<RecycleAdapter.MyHolder> {
    Context context;
    SQLiteDatabase db;
    Cursor data;

    public BoxAdapter(Context context, String query) {
        this.context = context;
        this.db = context.openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);
        this.data = db.rawQuery(query, null);
    }

    @NonNull
    @Override
    public RecycleAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
        return new RecycleAdapter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleAdapter.MyHolder holder, int position) {
        // One cursor serves every bind, so it has to be moved to this row before each read;
        // otherwise it would still sit on whichever row was bound last.
        data.moveToPosition(position);
        RecycleAdapter.bindCard(context, holder, data.getString(3), data.getString(2));
    }

    @Override
    public int getItemCount() {
        return data.getCount();
    }
}
