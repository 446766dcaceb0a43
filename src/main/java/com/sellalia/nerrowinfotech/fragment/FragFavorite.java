/*
 * Shows saved favorites from the favorite table in a two-column grid through RecycleAdapter. When
 * the table is empty, it hides the grid and plays an animated heart with a message instead.
 * refresh detaches and reattaches the fragment, so onCreateView runs again and re-reads the table.
 */
package com.sellalia.nerrowinfotech.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.other.RecycleAdapter;

public class FragFavorite extends Fragment {

    ImageView iv;
    TextView notxt;
    RecycleAdapter adapter;
    SQLiteDatabase db;
    Cursor fav;
    RecyclerView fRecycle;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_favorite, container, false);

        db = getActivity().openOrCreateDatabase("vestige", Context.MODE_PRIVATE, null);
        // Used only to test whether any favorite exists; RecycleAdapter runs the same query
        // itself.
        Cursor ff = db.rawQuery("select * from favorite", null);
        iv = view.findViewById(R.id.heart);
        notxt = view.findViewById(R.id.notxt);
        fRecycle = view.findViewById(R.id.FavRecycle);

        if (ff.moveToFirst()) {
            iv.setVisibility(View.GONE);
            notxt.setVisibility(View.GONE);
            fRecycle.setVisibility(View.VISIBLE);
            adapter = new RecycleAdapter(getActivity(), "select * from favorite", "favorite");
            // Two columns per row in the grid.
            GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
            fRecycle.setLayoutManager(manager);
            fRecycle.setAdapter(adapter);
        } else {
            fRecycle.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
            notxt.setVisibility(View.VISIBLE);
            // Loading into a GlideDrawableImageViewTarget lets the raw heart resource play as an
            // animation rather than a still frame.
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(iv);
            Glide.with(getActivity()).
                    load(R.raw.heart).diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(imageViewTarget);
        }
        ff.close();

        return view;
    }

    public void refresh() {
        FragmentManager fm = getFragmentManager();
        // getFragmentManager returns null when the fragment is not attached, and then nothing
        // happens.
        if (fm != null) {
            // Detaching and attaching in one transaction destroys and recreates the view, so the
            // empty check and the adapter are rebuilt from current data.
            fm.beginTransaction().detach(this).attach(this).commit();
        }
    }
}
