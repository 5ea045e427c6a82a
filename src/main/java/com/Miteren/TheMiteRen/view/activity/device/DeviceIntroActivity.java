/*
 * Shows the device intro layout with a dismiss button. Tapping the button sets RESULT_OK and
 * closes the screen, so a caller that started it for a result can tell it was dismissed through
 * that button.
 */
package com.Miteren.TheMiteRen.view.activity.device;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.TipsDialogBinding;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;

public class DeviceIntroActivity extends BaseActivity {

    Context context;
    Activity activity;
    TipsDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;

        binding = DataBindingUtil.setContentView(this, R.layout.activity_device_intro);
        setupEmptyA();
        setupStartButton();
        setupEmptyB();
    }

    private void setupStartButton() {
        // setResult is called before finish so the caller receives RESULT_OK when this screen
        // closes.
        binding.btnDismiss.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    // ===== EMPTY ===== //
    private void setupEmptyA() {}
    private void setupEmptyB() {}

}
