/*
 * Stand-in for the YouTube Android Player API's support fragment: a device's player can't be had
 * here. It shows a plain black view and hands a fresh StandInPlayer to initialize's listener.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screen = new View(getActivity());
        screen.setBackgroundColor(Color.BLACK);
        return screen;
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new StandInPlayer(), false);
    }
}
