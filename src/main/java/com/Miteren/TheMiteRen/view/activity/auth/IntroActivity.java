/*
 * Shows the intro screen and sends its buttons to the intro video, sign-in and sign-up screens,
 * plus a shop page opened in the browser. The video button shows only while a network is
 * available. onCreate hides it when offline, and onResume sets it again each time the screen
 * returns, so it reappears once connectivity is back.
 */
package com.Miteren.TheMiteRen.view.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.LoginBinding;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;

public class IntroActivity extends BaseActivity
{
    LoginBinding binding;
    Context context;
    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        // # 1
        binding = DataBindingUtil.setContentView(this, R.layout.activity_intro);

        // Hide video button if offline
        hideVideoButtonIfOffline();

        // # 2
        setupExtras();

        //  # 3
        bindClickListeners();
    }


    private void hideVideoButtonIfOffline() {
        if (!isNetworkAvailable()) {
            binding.btnPlay.setVisibility( View.GONE );
        }
    }


    /**
     * Does nothing; onCreate still calls it as step 2.
     */
    private void setupExtras() {}


    /*
     * # 3
     * Binding Click Listeners
     */
    private void bindClickListeners()
    {
        //  Shop Clicked
        binding.txtClickHere.setOnClickListener(v ->
        {
            // Hands the URL to any app that handles ACTION_VIEW, normally a browser. startActivity
            // throws if no such app is installed.
            Intent httpIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://store.example/shop"));
            startActivity( httpIntent );
        });

        // Play Clicked
        binding.btnPlay.setOnClickListener(v -> openVideoIntro());

        // Login Clicked
        binding.btnLogin.setOnClickListener(v -> openSignin());

        // Signup Clicked
        binding.btnSignup.setOnClickListener(v -> openSignup());
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        binding.btnPlay.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
    }


    //Open Video Intro Activity
    private void openVideoIntro()
    {
        // Each of these opens a new screen on top of this one without finishing it, so back
        // returns here.
        Intent intent = new Intent(context, IntroVideoActivity.class);
        startActivity( intent );
    }

    //Open Signin Activity
    private void openSignin()
    {
        Intent intent = new Intent(context, SigninActivity.class);
        startActivity( intent );
    }

    //Open Signup Activity
    private void openSignup()
    {
        Intent intent = new Intent(context, SignupActivity.class);
        startActivity( intent );
    }
}
