/*
 * Lists stored notifications from the notis table of the vestige database, newest first, and lets
 * the user delete them one at a time. When the activity is opened with page set to noti, the msg
 * extra is shown as a toast and inserted first, so the adapter's query already includes it. Each
 * trash tap deletes that row through change, which either hands the adapter a fresh cursor or,
 * once the table is empty, leaves the screen.
 */
package com.sellalia.nerrowinfotech.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.other.Method;

public class NotiActivity extends AppCompatActivity {
    RecyclerView rv;
    SQLiteDatabase db;
    NoteAdapter adapter;
    Cursor d;
    Toolbar toolbar;
    String page;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);
        Method.ShowInterstitialAds(this);
        db = openOrCreateDatabase("vestige", MODE_PRIVATE, null);
        rv = findViewById(R.id.notirecycle);
        toolbar = findViewById(R.id.noti_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The caller sets page: HomeActivity passes home, which only lists the rows, while noti
        // also records the msg extra.
        page = getIntent().getExtras().getString("page");

        if(page.equalsIgnoreCase("noti"))
        {
            String msg = getIntent().getExtras().getString("msg");
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            // The message is bound as a parameter rather than joined into the SQL text, so quotes
            // in it are stored as plain characters.
            db.execSQL("INSERT INTO notis(message) VALUES(?)", new Object[]{String.valueOf(msg)});
        }
        // The adapter is built after the insert, so its query sees the new row.
        adapter = new NoteAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }
    public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.MyHolder> {
        SQLiteDatabase db;
        Context context;
        Cursor data;
        String query,page;
        /**
         * Opens its own handle on the database and reads every row ordered by id, highest first;
         * column 0 is the id and column 1 the message text.
         */
        public NoteAdapter(Context context) {
            this.context = context;
            db = context.openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);
            data = db.rawQuery("select * from notis order by id desc", null);
        }
        /**
         * The old cursor is closed before the new one is swapped in, so the adapter keeps exactly
         * one open cursor, and the caller must not use the passed cursor elsewhere.
         */
        public void changedata(Cursor cursor) {
            data.close();
            this.data = cursor;
            notifyDataSetChanged();
        }
        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.noti_view, parent, false);
            return new MyHolder(v);
        }
        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
            data.moveToPosition(position);
            holder.text.setText(data.getString(1));
            // position is captured when the row is bound, and the click moves the cursor back to
            // it to read that row's id.
            holder.trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.moveToPosition(position);
                    change(data.getInt(0));
                }
            });
        }
        @Override
        public int getItemCount() {
            return data.getCount();
        }
        public class MyHolder extends RecyclerView.ViewHolder {
            TextView text;
            ImageView trash;
            public MyHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.notitext);
                trash = itemView.findViewById(R.id.trash);
            }
        }
    }
    public void change(int id)
    {
        // After the delete, the list is queried again. A non-empty result replaces the adapter's
        // cursor; an empty one is closed and the screen goes back, which lets HomeActivity hide
        // its notification button on resume.
        db.execSQL("DELETE FROM notis WHERE id="+id);
        d = db.rawQuery("select * from notis order by id desc", null);
        if(d.moveToFirst())
        {
            adapter.changedata(d);
        }
        else
        {
            d.close();
            onBackPressed();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
