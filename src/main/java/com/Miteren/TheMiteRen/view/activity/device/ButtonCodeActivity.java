/*
 * Lets the user enter a Left/Right button pattern and send it through the view model found by the
 * "deviceUuid" extra. Releasing either button appends a direction through addDirection, which
 * counts direction changes and opens the confirm dialog once a limit is reached. The save button
 * opens that dialog at any time. Confirming sends the entered list, and restart clears the list
 * and the change counter. A receiver, registered in onStart and removed in onStop, closes the
 * screen when a manual-code write is reported for this device.
 */
package com.Miteren.TheMiteRen.view.activity.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.ConfirmDialogBinding;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;

import java.util.ArrayList;
import java.util.List;

public class ButtonCodeActivity extends BaseActivity {

    Context context;
    Activity activity;
    ConfirmDialogBinding binding;

    MiterenViewModel viewModel;
    String deviceUuid;

    /**
     * Directions in entry order, one entry per button release; repeats of the same direction are
     * kept as separate entries.
     */
    List<String> enteredCodes;
    /**
     * Number of direction runs minus one. It starts at -1, so the first entry makes it 0, and each
     * switch of direction adds one.
     */
    int lastIndex = -1;
    /**
     * Direction of the current run; empty means no entry yet, so the first direction always counts
     * as a new run.
     */
    String lastDirection = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_button_code);
        deviceUuid = getIntent().getStringExtra("deviceUuid");
        viewModel = new MiterenViewModel().findByUuid(deviceUuid);
        enteredCodes = new ArrayList<>();
        setupTouchListeners();
        setupEmpty();
    }

    private void setupTouchListeners() {
        // The direction is recorded on ACTION_UP only, while ACTION_DOWN just dims the button to
        // give press feedback.
        binding.btnLeft.setOnTouchListener((v, event) -> {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    binding.btnLeft.setAlpha(.6f);
                    break;
                case MotionEvent.ACTION_UP:
                    addDirection("Left");
                    binding.btnLeft.setAlpha(1f);
                    break;
            }
            // Returning true consumes the event, so this listener keeps receiving the later events
            // of the gesture, including the ACTION_UP that records the direction.
            return true;
        });
        binding.btnRight.setOnTouchListener((v, event) -> {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    binding.btnRight.setAlpha(.6f);
                    break;
                case MotionEvent.ACTION_UP:
                    addDirection("Right");
                    binding.btnRight.setAlpha(1f);
                    break;
            }
            return true;
        });
        binding.btnSave.setOnClickListener(v -> showConfirmDialog());
    }

    /**
     * Joins the entries with " -> ", for example [Left, Left, Right] gives "Left -> Left ->
     * Right". An empty list gives an empty message.
     */
    private void showConfirmDialog() {
        String confirmCodes = "";
        for (int i = 0; i < enteredCodes.size(); i++) {
            confirmCodes += enteredCodes.get(i);
            if(i != enteredCodes.size() - 1) {
                confirmCodes += " -> ";
            }
        }
        // Confirm passes the current list to the view model. Restart resets all three pattern
        // fields together, so the next tap starts a fresh run count from -1.
        new AlertDialog.Builder(this)
                .setTitle(R.string.bc_confirm_dialog_title)
                .setMessage(confirmCodes)
                .setPositiveButton(R.string.confirm, (dialog, which) -> viewModel.sendLeftRightPattern(enteredCodes))
                .setNegativeButton(R.string.bc_btn_restart, (dialog, which) -> {
                    lastIndex = -1;
                    lastDirection = "";
                    enteredCodes.clear();
                })
                .show();
    }

    /**
     * The new direction is added before the limits are checked. Because of this, a branch that
     * ends the pattern removes the entry that crossed the limit.
     */
    private void addDirection(String direction) {
        enteredCodes.add(direction);
        // A new run begins only when the direction differs from the previous one, so Left, Left,
        // Right gives lastIndex 1.
        if(!direction.equals(lastDirection)) {
            lastIndex++;
            lastDirection = direction;
        }
        // Limit the number of direction changes, and the total pattern length
       if(lastIndex >= 5 && enteredCodes.get(0).equals("Right")){
            // Starting with Right, the sixth run drops the newest entry. For example, R, L, R, L,
            // R, L brings lastIndex to 5, so the last L is removed and R, L, R, L, R is shown.
            enteredCodes.remove(enteredCodes.size()-1);
            showConfirmDialog();
        }else if(lastIndex >= 6 && enteredCodes.get(0).equals("Left")){
            enteredCodes.remove(enteredCodes.size()-1);
            showConfirmDialog();
        }else if(enteredCodes.size() >= 10){
           showConfirmDialog();
       }
    }

    // ================================================================================= //
    // BLE BROADCAST RECEIVER
    // ================================================================================= //
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Broadcasts are ignored unless they carry a device uuid equal to the one this screen was
        // opened with.
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String deviceUuid = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID");
            MiteRenLogger.debugTagged("MiteRen_Receiver","     Sub Receive class: ButtonCodeActivity");
            if (deviceUuid == null) {
                MiteRenLogger.error("No device uuid attached with receiver");
                return;
            }
            if (!deviceUuid.equals(ButtonCodeActivity.this.deviceUuid)){
                MiteRenLogger.error("Event device uuid unmatched with displayed device." + deviceUuid );
                return;
            }
            // The only action handled is the manual-code write; it closes the screen, and all
            // other GATT actions fall through.
            switch (action) {
                case "com.appscore.miteren.ble.ACTION_WRITE_MANUAL_CODE":
                    finish();
                    break;
            }
        }
    };

    @Override protected void onStart() {
        super.onStart();
        // This is paired with the unregister in onStop, so events arrive only while the screen is
        // started.
        registerReceiver(receiver, MiterenScanner.createGattFilter());
    }

    /**
     * If unregisterReceiver finds no registration, it throws IllegalArgumentException; that
     * exception is caught and printed so onStop still reaches super.
     */
    @Override protected void onStop() {
        // the receiver may not be registered
        try { unregisterReceiver(receiver); }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    // ===== EMPTY ===== //
    private void setupEmpty() {}

}
