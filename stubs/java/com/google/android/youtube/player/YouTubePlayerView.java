/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain FrameLayout. Each
 * initialize() hands the listener a new stand-in player at once (any earlier one is dropped). The
 * player plays no video: cueVideo keeps the video id, shows it in the view (where the player shows
 * the cued video before it is played) and tells the state listener it is loading and then loaded,
 * as a cued video is reported; nothing starts until played, and nothing here plays it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The key is ignored here; the player API sends it to the YouTube service.
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            TextView cued = new TextView(getContext());
            cued.setText(videoId);
            cued.setTextColor(Color.WHITE);
            cued.setGravity(Gravity.CENTER);
            removeAllViews();
            addView(cued);
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        }
    }
}
