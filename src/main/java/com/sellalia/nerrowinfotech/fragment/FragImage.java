/*
 * Shows the rows of the query passed as argument argnew in a two-column grid, using BoxAdapter
 * inside the frag_offer layout.
 */
package com.sellalia.nerrowinfotech.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.other.BoxAdapter;

public class FragImage extends Fragment {

    RecyclerView recyclerView;
    String newd;
    BoxAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold argnew before the view is created; the string is passed to
        // BoxAdapter unchanged.
        newd = getArguments().getString("argnew");

        View root = inflater.inflate(R.layout.frag_offer, container, false);
        recyclerView = root.findViewById(R.id.pofferRecycle);
        adapter = new BoxAdapter(getActivity(),newd);
        GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        return root;
    }
}
