package com.Miteren.TheMiteRen.view.activity;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

/**
 * The app's PIN screen for lollipin (enabled in App); the "type" extra picks the mode. Lollipin
 * itself sets RESULT_OK on a correct PIN.
 */
public class PincodeActivity extends AppLockActivity {

    /**
     * Left empty: a forgotten PIN, a failure and a success take no extra action here.
     */
    @Override
    public void showForgotDialog() {
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public void onPinSuccess(int attempts) {
    }
}
