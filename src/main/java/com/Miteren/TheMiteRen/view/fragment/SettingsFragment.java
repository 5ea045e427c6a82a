/*
 * Shows the stored account details and manages the app's pin lock and fingerprint settings.
 * applyMode holds the screen's security mode: 0 for no pin and 1 for pin. It switches which
 * layouts are visible and saves the choice as the account's high security level. The pin setup,
 * disable and change actions each open PincodeActivity for a result, and onActivityResult changes
 * the mode only when that screen returns RESULT_OK.
 */
package com.Miteren.TheMiteRen.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.SettingsBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.PincodeActivity;
import com.Miteren.TheMiteRen.vm.AccountVM;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

public class SettingsFragment extends BaseFragment {

	SettingsBinding binding;
	AccountVM viewModel;
	DrawerMainActivity activity;

	/**
	 * Starts at -1 before the first applyMode, so that first call never returns early.
	 */
	int currentMode;
	int accentColor;
	int whiteColor;
	int pendingState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getMainActivity();
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting, container, false);
		viewModel = new AccountVM();
		View rootView = binding.getRoot();
		pendingState = -1;
		currentMode = -1;

		accentColor = getThemeColor(R.color.colorAccent);
		whiteColor = getThemeColor(R.color.white);

		populateViews();
		setupListeners();
		initExtras();
		return rootView;
	}

	private void populateViews() {
		binding.emailText.setText(viewModel.getStoredEmail());
		binding.nameText.setText(viewModel.getStoredName());
		// The version shown is the literal "2.0" placed into the set_app_version format string.
		binding.versionText.setText(String.format(getString(R.string.set_app_version), "2.0"));

		binding.historyButton.setOnClickListener(v -> ((DrawerMainActivity) getActivity()).showPadlockList());

		binding.logoutButton.setOnClickListener(v-> ((DrawerMainActivity) getActivity()).logout());

		// The starting mode comes from the saved high security level.
		applyMode(viewModel.isHighSecurityLevel() ? 1 : 0);
	}

	private void setupListeners() {
		binding.forgotPasswordButton.setOnClickListener(v -> {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.signin_forgot_password)
					.setMessage(String.format(activity.getString(R.string.signin_dialog_forgot_msg), viewModel.getStoredEmail()))
					.setPositiveButton(R.string.confirm, (dialog, which) -> {
						activity.showProgress();
						viewModel.requestPasswordReset(new ResultCallback(activity) {
							@Override
							public void onSuccess() {
								activity.hideProgress();
								Snackbar.make(binding.rootLayout, R.string.signin_forgot_success, Snackbar.LENGTH_SHORT).show();
							}
						});
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		});
		// changePinButton opens the disable screen, setupPinButton the enable screen, and
		// verifyPinButton the change-pin screen.
		binding.changePinButton.setOnClickListener(view -> openPinDisable());
		binding.setupPinButton.setOnClickListener(view -> openPinSetup());
		binding.verifyPinButton.setOnClickListener(view -> openPinChange());
		// populateViews runs before this listener is attached, so the first setChecked in
		// applyMode does not reach it. Later applyMode calls do reach it when the checked state
		// changes.
		binding.securitySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			viewModel.setUseFingerprint(isChecked);
			LockManager.getInstance().getAppLock().setFingerprintAuthEnabled(isChecked);
		});
		}

	private void applyMode(int mode) {
		// Applying the current mode again does nothing, so a repeated result does not rewrite the
		// setting.
		if (currentMode == mode) return;

		binding.pinSetupLayout.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
		binding.pinChangeLayout.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
		binding.pinVerifyLayout.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
		// The fingerprint row shows only in mode 1, and only when the device reports fingerprint
		// hardware.
		binding.fingerprintLayout.setVisibility(mode == 0 ? View.GONE : isFingerprintAvailable() ? View.VISIBLE : View.GONE);

		if (mode != 0) {
			binding.securitySwitch.setChecked(viewModel.isUseFingerprint());
		}

		// Saved to the account; MiterenFragment reads it through isHighSecurityLevel before each
		// unlock.
		viewModel.setHighSecurityLevel(mode == 1);

		currentMode = mode;
	}

	private void openPinSetup() {
		// Setup is skipped while the pin is already on; openPinDisable likewise returns while it
		// is off.
		if (currentMode == 1) return;

		Intent intent = new Intent(getContext(), PincodeActivity.class);
		intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
		startActivityForResult(intent, 12313);
	}

	private void openPinDisable() {
		if (currentMode == 0) return;
		Intent intent = new Intent(getContext(), PincodeActivity.class);
		intent.putExtra(AppLock.EXTRA_TYPE, AppLock.DISABLE_PINLOCK); //turn the pin off
		startActivityForResult(intent, 12314);
	}

	private void openPinChange() {
		Intent intent = new Intent(getContext(), PincodeActivity.class);
		intent.putExtra(AppLock.EXTRA_TYPE, AppLock.CHANGE_PIN); //change pin
		startActivityForResult(intent, 12315);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MiteRenLogger.debug("Request: " + requestCode + "    Result: " + resultCode);
		// A cancelled pin screen leaves the mode unchanged.
		if (requestCode == 12313 && resultCode == Activity.RESULT_OK) applyMode(1);
		if (requestCode == 12315 && resultCode == Activity.RESULT_OK) applyMode(1);
		if (requestCode == 12314 && resultCode == Activity.RESULT_OK) applyMode(0);
	}

	private void initExtras() {
	}

	private boolean isFingerprintAvailable() {
		// FingerprintManager exists only from API 23, so older devices count as having no sensor.
		// isHardwareDetected can throw SecurityException without the fingerprint permission, and
		// that case also returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager fm = (FingerprintManager)activity.getSystemService(Context.FINGERPRINT_SERVICE);
			try {
				return fm.isHardwareDetected();
			}
			catch (SecurityException e) {
					e.printStackTrace();
					return false;
			}
		} else {
			return false;
		}
	}
}
