package com.Miteren.TheMiteRen.view.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.databinding.g;
import android.os.Bundle;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.YouTubePlayerBinding;
import com.google.android.youtube.player.b;
import com.google.android.youtube.player.c;
import com.google.android.youtube.player.d;

/**
 * Plays the intro video with the YouTube player. The player is initialized again on each resume.
 */
public class IntroVideoActivity extends b
    implements d.b
{

    YouTubePlayerBinding binding;
    Context context;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        // # 1
        binding = (YouTubePlayerBinding) g.a(this, R.layout.activity_intro_video);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // # 2
        binding.youtubePlayerView.a(getString( R.string.miteren_api_key), this);
    }

    // ####################
    // YouTube Eventlistner
    // ####################
    @Override
    public void a(d.e provider, d player, boolean restored)
    {
        // # 1 - Add player event listeners
        player.a(playbackEventListener);
        player.a(playerStateListener);

        // # 2 - set the video unless restored
        if ( !restored )
            player.a(getString( R.string.miteren_videoid ));
    }


    @Override
    public void a(d.e provider, c errorReason)
    {
        // # 1
        errorReason.a(this, 0x282B).show();
    }


    // ##########################
    // Listeners Method overriden
    // ##########################
    private d.d_2 playbackEventListener = new d.d_2()
    {
        @Override public void b() { }

        @Override public void c() { }

        @Override public void d() { }

        @Override public void a(String arg0) { }

        @Override public void a(d.a_2 arg0) { }

        @Override public void a() { }

    };

    private d.c playerStateListener = new d.c()
    {
        @Override public void a() { }

        @Override public void b() { }

        @Override public void c() { }

        @Override public void a(boolean arg0) { }

        @Override public void a(int arg0) { }
    };
}
