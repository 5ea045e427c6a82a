package com.Miteren.TheMiteRen.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;

/**
 * Opened from the service's notifications. "snooze" quiets the padlock's proximity alerts for nine
 * minutes; "pin" asks the PIN and then unlocks the padlock, as BaseActivity does for the left
 * button. Any other notification only opens and closes this screen.
 */
public class NotificationActivity extends Activity {

    /**
     * Set only on the pin path and read when the PIN screen returns.
     */
    private MiterenViewModel pendingUnlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getStringExtra("action");
        String uuid = getIntent().getStringExtra("uuid");
        // The "snooze" and "pin" notifications carry the padlock's uuid.
        MiterenViewModel deviceHelper = uuid == null ? null : new MiterenViewModel().findByUuid(uuid);

        // An unknown uuid gives null from findByUuid, and the action is then skipped.
        if ("snooze".equals(action) && deviceHelper != null) {
            // Same snooze as the proximity dialog: alerts are skipped until snoozeUntil passes.
            deviceHelper.snoozeUntil = System.currentTimeMillis() + 540000L;
        }

        if ("pin".equals(action) && deviceHelper != null) {
            pendingUnlock = deviceHelper;
            Intent intent = new Intent(this, PincodeActivity.class);
            intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
            // 59231: high security pincode unlock request code
            startActivityForResult(intent, 59231);
            // No finish() here, because this activity must stay alive to receive onActivityResult.
            return;
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a correct PIN for this request unlocks. Back or any other result just closes the
        // screen.
        if (requestCode == 59231 && resultCode == RESULT_OK) {
            pendingUnlock.unlock();
        }
        finish();
    }
}
