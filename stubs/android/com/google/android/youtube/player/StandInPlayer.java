/*
 * Stand-in for the YouTube player of a device, which can't be had here. loadVideo records the id
 * and reports loading, loaded and started; a run calls end, fail or fullscreen to report what a
 * device would.
 */
package com.google.android.youtube.player;

public class StandInPlayer implements YouTubePlayer {
    public String videoId;
    private PlayerStateChangeListener stateListener;
    private OnFullscreenListener fullscreenListener;

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
            stateListener.onVideoStarted();
        }
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    public void end() {
        stateListener.onVideoEnded();
    }

    public void fail(ErrorReason reason) {
        stateListener.onError(reason);
    }

    public void fullscreen(boolean on) {
        fullscreenListener.onFullscreen(on);
    }
}
