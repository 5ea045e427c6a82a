/*
 * Plays the intro video with the YouTube Android Player API. Because it extends
 * YouTubeBaseActivity instead of BaseActivity, it gets none of the shared progress, permission or
 * event bus handling. The player view is initialized with the API key on every onResume, and this
 * activity is the listener that receives the result. On success the video is cued, not played,
 * unless the player restored its own state; on failure the library's error dialog is shown.
 */
package com.Miteren.TheMiteRen.view.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.YouTubePlayerBinding;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public class IntroVideoActivity extends YouTubeBaseActivity
    implements YouTubePlayer.OnInitializedListener
{

    YouTubePlayerBinding binding;
    Context context;
    Activity activity;

    /**
     * Only sets the layout; the player is set up in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        // # 1
        binding = DataBindingUtil.setContentView(this, R.layout.activity_intro_video);
    }

    /**
     * Because the player is initialized here and not in onCreate, initialization runs again each
     * time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // # 2
        binding.youtubePlayerView.initialize(getString( R.string.miteren_api_key), this);
    }

    // ####################
    // YouTube Eventlistner
    // ####################
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored)
    {
        // # 1 - Add player event listeners
        player.setPlayerStateChangeListener(playerStateListener);
        // Both listeners have empty bodies, so player events are received but ignored.
        player.setPlaybackEventListener(playbackEventListener);

        // # 2 - set the video unless restored
        if ( !restored )
            player.cueVideo(getString( R.string.miteren_videoid ));
    }


    /**
     * 0x282B is the request code given to the library's error dialog, and no result for it is
     * handled here.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason)
    {
        // # 1
        errorReason.getErrorDialog(this, 0x282B).show();
    }


    // ##########################
    // Listeners Method overriden
    // ##########################
    private YouTubePlayer.PlayerStateChangeListener playerStateListener = new YouTubePlayer.PlayerStateChangeListener()
    {
        @Override public void onAdStarted() { }

        @Override public void onVideoStarted() { }

        @Override public void onVideoEnded() { }

        @Override public void onLoaded(String videoId) { }

        @Override public void onError(YouTubePlayer.ErrorReason reason) { }

        @Override public void onLoading() { }

    };

    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener()
    {
        @Override public void onPlaying() { }

        @Override public void onPaused() { }

        @Override public void onStopped() { }

        @Override public void onBuffering(boolean isBuffering) { }

        @Override public void onSeekTo(int newPositionMillis) { }
    };
}
