/*
 * Shows a short confirmation message and closes itself after 1.5 seconds with RESULT_OK. The
 * "isShare" extra picks the text: the sent message when true or absent, the saved message when
 * false. Back presses are ignored, so the delayed finish is the only way this screen ends.
 */
package com.Miteren.TheMiteRen.view.activity.device;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.ItemActionBinding;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;

public class ActionConfirmActivity extends BaseActivity {

    Context context;
    Activity activity;
    ItemActionBinding binding;

    boolean shareMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_action_confirm);
        shareMode = getIntent().getBooleanExtra("isShare", true);
        updateMessage();
        finishAfterDelay();
        setupEmpty();
    }

    private void updateMessage() {
        binding.tvAction.setText(getResourceString(shareMode ? R.string.ac_field_sent : R.string.ac_field_save));
    }

    private void finishAfterDelay(){
        // Posted from onCreate, so the Handler uses the main looper. The result and finish run on
        // the UI thread 1500 ms later.
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK, null);
            finish();
        }, 1500);
    }

    /**
     * Back does nothing because super is not called, so the caller always gets RESULT_OK from the
     * timer.
     */
    @Override
    public void onBackPressed() {
        // disable back action
    }

    // ===== EMPTY ===== //
    private void setupEmpty() {}
}
