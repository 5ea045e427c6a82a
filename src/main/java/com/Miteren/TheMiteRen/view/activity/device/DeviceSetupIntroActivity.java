/*
 * Shows the setup introduction and, once Bluetooth is on and a location permission is granted,
 * creates a view model and starts a pre-scan. Next stops any pre-scan and opens the searching
 * screen for a result. If that screen returns OK, its "Error" extra is shown in a snackbar.
 */
package com.Miteren.TheMiteRen.view.activity.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.WelcomeBinding;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;

public class DeviceSetupIntroActivity extends BaseActivity
{
    Context context;
    Activity activity;
    WelcomeBinding binding;

    /**
     * Stays null until the pre-scan starts, so every use checks for null first.
     */
    private MiterenViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        binding = DataBindingUtil.setContentView(this, R.layout.activity_device_setup_intro);

        bindListeners();
        initPlaceholder();

        requestLocation();
    }

    private void requestLocation()
    {
        // When Bluetooth is off or permission is denied, viewModel stays null and no devices
        // are connected.
        if (ensureBluetoothEnabled(null))
        {
            // Either fine or coarse permission is enough to start at once. Otherwise fine location
            // is requested, and a denial leaves the pre-scan unstarted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                viewModel = new MiterenViewModel();
                viewModel.startPreScan();
            }
            else
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback()
                {
                    @Override
                    public void onPermissionGranted()
                    {
                        viewModel = new MiterenViewModel();
                        viewModel.startPreScan();
                    }

                    @Override
                    public void onPermissionDenied()
                    {

                    }
                });
        }
    }

    private void initPlaceholder()
    {

    }

    private void bindListeners()
    {
        binding.nextButton.setOnClickListener(view -> openSearching());
    }

    private void openSearching()
    {
        // Stops the pre-scan before the searching screen takes over.
        if (viewModel != null)
            viewModel.stopPreScan();

        Intent intent = new Intent(context, DeviceSetupSearchingActivity.class);
        // The request code 15623 is matched in onActivityResult.
        startActivityForResult(intent, 15623);
    }

    @Override
    public void onBackPressed()
    {
        if (viewModel != null)
            viewModel.stopPreScan();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 15623 && resultCode == RESULT_OK)
        {
            // An OK result from the searching screen carries a message in the "Error" extra, which
            // is shown for a long duration.
            Snackbar.make(binding.rootLayout, data.getStringExtra("Error"), Snackbar.LENGTH_LONG).show();
        }
    }
}
