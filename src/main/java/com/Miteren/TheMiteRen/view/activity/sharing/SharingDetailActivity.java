/*
 * Edits one share of a device: who gets access, their security level, their access rights and, for
 * limited access, an expiry time. The SharerVM, its list position and the device UUID arrive as
 * extras. Position -1 means a new share with default settings; any other value locks name and
 * email and shows the stored settings. Option taps go through updateSecurityLevel and
 * updateAccessRights, which write to the sharer and move the check marks. The share button
 * validates, adds or updates the share remotely, then opens ActionConfirmActivity; only when that
 * returns RESULT_OK is the sharer handed back with RESULT_OK and the screen closed.
 */
package com.Miteren.TheMiteRen.view.activity.sharing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.ShareBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.view.activity.device.ActionConfirmActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.Miteren.TheMiteRen.vm.SharerVM;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.parceler.Parcels;

public class SharingDetailActivity extends BaseActivity {

    //--- Activity Variables ---
    Activity activity;
    Context context;

    //--- Binding Variables ---
    ShareBinding binding;

    //--- View Models ---
    SharerVM sharer;
    MiterenViewModel deviceVM;

    //--- Local Variables ---
    //--- Position of sharer, -1 for ADD ---
    int position;
    //--- Device UUID---
    String deviceUuid;
    //--- Local profile settings ---
    int securityLevel; // Security levels: normal, high
    int accessRights; // Access rights types: owner, unrestricted, limited
    int accentColor; // getColorCompat(R.color.colorAccent)
    int whiteColor; // getColorCompat(R.color.white)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sharing_detail);

        // Process Intent Data
        position = getIntent().getIntExtra("position", -1);
        // position defaults to -1 when the extra is absent, and the screen treats that as adding a
        // new share.
        sharer = Parcels.unwrap(getIntent().getParcelableExtra("sharerVM"));

        // Device UUID
        deviceUuid = getIntent().getStringExtra("deviceUuid");
        deviceVM = new MiterenViewModel().findByUuid(deviceUuid);

        // Binds the layout to the sharer, whose observable name and expiry fields are read back in
        // validation and in the expiry picker.
        binding.setVm(sharer);
        attachKeyboardDismiss(binding.rootLayout);

        // Initial selection state & colors
        securityLevel = -1;
        accessRights = -1;
        accentColor = getColorCompat(R.color.colorAccent);
        whiteColor = getColorCompat(R.color.white);

        initViews();
        setupListeners();
        setupOptionsMenu();

        // Pre-set device
        if (sharer.sharer.getDeviceUUID().isEmpty())
            sharer.sharer.setDeviceUUID(deviceVM.miteren.getDeviceUUID());
        if (sharer.sharer.getMasterKey().isEmpty())
            sharer.sharer.setMasterKey(deviceVM.miteren.getPasscode());
    }

    private void initViews() {
        // Title
        binding.tvTitle.setText(deviceVM.name.get());

        setRippleForeground(binding.flBack, 0);


        // Check if this is adding new share
        if (position != -1) { // Update

            // Disable name & email
            binding.etName.setKeyListener(null);
            binding.etEmail.setKeyListener(null);

            // Initial security level & access rights
            updateSecurityLevel(sharer.sharer.getSecurityLevel());
            // The check marks start from the stored values of the share being edited.
            updateAccessRights(sharer.sharer.getAccessRightsFlag());

        } else { // Add New
            // Default value
            updateSecurityLevel(0);
            updateAccessRights(2);
        }
    }

    private void setupOptionsMenu() {

    }

    private void setupListeners() {
        // Back
        binding.flBack.setOnClickListener(view -> onBackPressed());

        // Security Level
        binding.ivSecurityInfo.setOnClickListener(view -> showSecurityTips());
        binding.ivPrivilegesInfo.setOnClickListener(view -> showPrivilegesTips());
        binding.tvSecurityNormal.setOnClickListener(view -> updateSecurityLevel(0));
        binding.tvSecurityHigh.setOnClickListener(view -> updateSecurityLevel(1));

        // Access Rights
        binding.tvPrivilegesOwner.setOnClickListener(view -> updateAccessRights(0));
        binding.tvPrivilegesUnrestricted.setOnClickListener(view -> updateAccessRights(1));
        binding.tvPrivilegesLimited.setOnClickListener(view -> updateAccessRights(2));

        // Limited validity
        binding.etExpiry.setOnClickListener(view -> {
            // Expiry text is read and written in this pattern. If it can't be parsed, for example
            // while it is still empty, the calendar keeps the current time and the pickers open
            // there.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(dateFormat.parse(sharer.expiry.get()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Calendar months are zero-based and DatePickerDialog uses the same convention, so the
            // month passes through in both directions without an offset.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            DatePickerDialog dialog = new DatePickerDialog(context, (datePicker, y, m, d) -> {
                c.set(Calendar.YEAR, y);
                c.set(Calendar.MONTH, m);
                c.set(Calendar.DAY_OF_MONTH, d);

                // The time picker opens only after a date is chosen and edits the same Calendar,
                // so the saved expiry combines both picks. The true argument selects the 24-hour
                // clock that matches the HH in the pattern.
                TimePickerDialog timeDialog = new TimePickerDialog(context, (timePicker, h, mm) -> {
                    c.set(Calendar.HOUR_OF_DAY, h);
                    c.set(Calendar.MINUTE, mm);

                    sharer.expiry.set(dateFormat.format(c.getTime()));
                }, hour, min, true);
                timeDialog.show();
            }, year, month, day);
            // Subtracting one second keeps today selectable while earlier days are blocked.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dialog.show();
        });

        // Action
        binding.btnShare.setOnClickListener(view -> {
            if (validateInput()) {
                showProgress();
                // position decides the remote call: -1 adds a new share, and any other value
                // updates the one being edited. Both calls go on to the confirm screen on success.
                if (position == -1) { // if this is adding new share
                    sharer.addSharer(new ResultCallback(this) {
                        @Override
                        public void onSuccess() {
                            hideProgress();
                            // open confirm activity
                            openActionConfirm();
                        }
                    });
                } else { // if this is updating share
                    sharer.updateSharer(new ResultCallback(this) {
                        @Override
                        public void onSuccess() {
                            hideProgress();
                            // open confirm activity
                            openActionConfirm();
                        }
                    });
                }
            }
        });
    }

    /*---------------------
      - Privacy & Rights --
      ---------------------*/

    private void showSecurityTips() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sd_tips_security_title)
                .setMessage(Html.fromHtml(getResourceString(R.string.sd_tips_security)))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showPrivilegesTips() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sd_tips_privileges_title)
                .setMessage(Html.fromHtml(getResourceString(R.string.sd_tips_privileges)))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The guard skips redraws when the level is unchanged. 0 marks Normal and any other value
     * marks High; the level is written to the sharer and also cached here.
     */
    private void updateSecurityLevel(int level) {
        if (securityLevel == level) {
            return;
        }

        binding.ivSecurityNormalCheck.setVisibility(level == 0 ? View.VISIBLE : View.GONE);
        binding.ivSecurityHighCheck.setVisibility(level != 0 ? View.VISIBLE : View.GONE);

        sharer.setSecurityLevel(level);
        securityLevel = level;
    }

    /**
     * Exactly one of the three check marks is shown for 0, 1 or 2, and only Limited (2) reveals
     * the expiry input. The choice is stored on the sharer and cached for the guard.
     */
    private void updateAccessRights(int privilege) {
        if (accessRights == privilege) {
            return;
        }

        switch (privilege) {
            case 0: // if set with Owner
                binding.ivPrivilegesOwnerCheck.setVisibility(View.VISIBLE);
                binding.ivPrivilegesUnrestrictedCheck.setVisibility(View.GONE);
                binding.ivPrivilegesLimitedCheck.setVisibility(View.GONE);

                binding.tilExpiresIn.setVisibility(View.GONE);
                break;
            case 1: // if set with Unrestricted
                binding.ivPrivilegesOwnerCheck.setVisibility(View.GONE);
                binding.ivPrivilegesUnrestrictedCheck.setVisibility(View.VISIBLE);
                binding.ivPrivilegesLimitedCheck.setVisibility(View.GONE);

                binding.tilExpiresIn.setVisibility(View.GONE);
                break;
            case 2: // if set with Limited
                binding.ivPrivilegesOwnerCheck.setVisibility(View.GONE);
                binding.ivPrivilegesUnrestrictedCheck.setVisibility(View.GONE);
                binding.ivPrivilegesLimitedCheck.setVisibility(View.VISIBLE);

                binding.tilExpiresIn.setVisibility(View.VISIBLE);
                break;
        }

        sharer.setAccessRight(privilege);
        accessRights = privilege;
    }

    /*---------------------
      ---- Validation ----
      ---------------------*/

    private boolean validateInput() {
        // Both checks always run, so each bad field shakes. Their messages are joined with a
        // newline, so an empty name plus a bad email show both lines in one Snackbar.
        String errorString = "";
        boolean validate = true;

        // An empty name is the only name failure; a name of only spaces passes.
        if (sharer.name.get().equals("")) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.tilName);
            errorString += getResourceString(R.string.sd_error_name);
            validate = false;
        }
        if (!sharer.checkEmail()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.tilEmail);
            errorString += (errorString.isEmpty() ? "" : "\n") + getResourceString(R.string.sd_error_email);
            validate = false;
        }

        if (!validate) {
            Snackbar.make(binding.rootLayout, errorString, Snackbar.LENGTH_SHORT).show();
        }

        return validate;
    }

    /*---------------------
      -- Open Functions --
      ---------------------*/

    private void openActionConfirm() {
        Intent confirm = new Intent(context, ActionConfirmActivity.class);
        confirm.putExtra("isShare", true);
        // 24214 is matched in onActivityResult, where a RESULT_OK ends this flow.
        startActivityForResult(confirm, 24214);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 24214: // Open confirm activity
                if (resultCode == Activity.RESULT_OK) {
                    // The caller receives the edited sharer and its position; SharingActivity
                    // reloads on RESULT_OK without reading either.
                    Intent result = new Intent();
                    result.putExtra("sharerVM", Parcels.wrap(sharer));
                    result.putExtra("position", position);
                    // The result must be set before the screen closes for the caller to receive
                    // it.
                    setResult(Activity.RESULT_OK, result);
                    onBackPressed();
                }
                break;
        }
    }
}
