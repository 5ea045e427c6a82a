/*
 * Finishes adding a newly connected device: the user names it and picks a picture, either a preset
 * drawable or a cropped photo, before it is added. Done, and Back, which calls Done, check the
 * name, set the location to the last known position or null, and send a BLE command. The broadcast
 * receiver waits for this device's REKEY event and then calls addMiteren. On success or error
 * alike, the receiver hides the progress dialog and returns to the main screen, posting an add
 * event.
 */
package com.Miteren.TheMiteRen.view.activity.device;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;

import com.Miteren.TheMiteRen.App;
import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.PhotoEditBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.model.eventbusModel.eAddMiterenCallback;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.util.BitmapUtils;
import com.Miteren.TheMiteRen.util.ProgressBarHelper;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;

public class DeviceSetupActivity extends BaseActivity
{
    Context context;
    Activity activity;

    PhotoEditBinding binding;
    MiterenViewModel viewModel;
    String deviceUuid;

    GoogleApiClient googleApiClient;

    /**
     * Listens only between onStart and onStop, and only to broadcasts carrying this screen's
     * device uuid. The REKEY branch is the only place the device is added.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent updateIntent)
        {
            String action = updateIntent.getAction();
            String deviceUUID = updateIntent.getStringExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID");

            MiteRenLogger.debugTagged("MiteRen_Receiver", "     Sub Receive class: DeviceSetupActivity");

            if (deviceUUID == null)
            {
                MiteRenLogger.error("No device uuid attached with receiver");
                return;
            }

            if (!deviceUUID.equals(deviceUuid))
            {
                MiteRenLogger.error("Event device uuid unmatched with displayed device." + deviceUUID);
                return;
            }

            switch (action)
            {
                case "com.appscore.miteren.ble.ACTION_REKEY":
                    // Success and error are handled the same way. The main screen opens and the
                    // add event is posted either way.
                    viewModel.addMiteren(new ResultCallback(DeviceSetupActivity.this)
                    {
                        @Override
                        public void onSuccess()
                        {
                            hideProgress();
                            openMainScreen(true);
                        }

                        @Override
                        public void onError(String errorCode)
                        {
                            hideProgress();
                            openMainScreen(true);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        binding = DataBindingUtil.setContentView(this, R.layout.activity_device_setup);

        deviceUuid = getIntent().getStringExtra("deviceUuid");
        // The device is taken from the view model by its uuid, and its name and picture are bound
        // to the layout.
        viewModel = new MiterenViewModel().findByUuid(deviceUuid);
        binding.setViewModel(viewModel);

        bindListeners();
        initPlaceholder();

        Snackbar.make(binding.rootLayout, R.string.ds_connect_success, Snackbar.LENGTH_SHORT).show();
    }

    private void initPlaceholder()
    {

    }

    private void bindListeners()
    {
        binding.photoImage.setOnClickListener(view -> pickPhoto());
        binding.takePictureLabel.setOnClickListener(view -> pickPhoto());

        // Each preset shows its drawable and stores a 200 by 200 string of it as the device
        // picture.
        binding.placeholderImage1.setOnClickListener(view -> {
            setPictureResource(R.drawable.img_ab_black);
        });
        binding.placeholderImage2.setOnClickListener(view -> {
            setPictureResource(R.drawable.img_ab_red);
        });
        binding.placeholderImage3.setOnClickListener(view -> {
            setPictureResource(R.drawable.img_ab_green);
        });
        binding.placeholderImage4.setOnClickListener(view -> {
            setPictureResource(R.drawable.img_ab_blue);
        });
        binding.placeholderImage5.setOnClickListener(view -> {
            setPictureResource(R.drawable.img_ab_pink);
        });
        binding.placeholderImage6.setOnClickListener(view -> {
            setPictureResource(R.drawable.img_ab_grey);
        });

        // Done shows a progress dialog that stays open until the receiver handles REKEY. Each path
        // sets a location, either a fix or null, before the BLE command is sent.
        binding.doneButton.setOnClickListener(view -> {
            if (validateName())
            {
                showProgressWithMessage(getResourceString(R.string.ds_dialog_adding));

                // Without Google services the padlock is added without a location.
                if (App.getInstance().isGoogleConnected())
                {
                    googleApiClient = App.getInstance().getGoogleApiClient();

                    // Either fine or coarse location permission allows reading the last known
                    // position.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        // The fused provider returns the last cached position, which may be null
                        // when no fix is cached.
                        viewModel.setLocation(LocationServices.FusedLocationApi.getLastLocation(googleApiClient));
                        viewModel.sendBleCommand(true);
                    }
                    else
                    {
                        // Only fine location is requested. A denial still adds the device, with a
                        // null location.
                        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback()
                        {
                            @Override
                            public void onPermissionGranted()
                            {
                                try
                                {
                                    viewModel.setLocation(LocationServices.FusedLocationApi.getLastLocation(googleApiClient));
                                    viewModel.sendBleCommand(true);
                                }
                                catch (SecurityException securityException)
                                {
                                    securityException.printStackTrace();
                                }
                            }

                            @Override
                            public void onPermissionDenied()
                            {
                                viewModel.setLocation(null);
                                viewModel.sendBleCommand(true);
                            }
                        });
                    }
                }
                else
                {
                    viewModel.setLocation(null);
                    viewModel.sendBleCommand(true);
                }
            }
        });

        binding.nameEditText.setFilters(ProgressBarHelper.appendCapitalizeFilter(binding.nameEditText.getFilters()));
    }

    private void setPictureResource(int resourceId)
    {
        binding.photoImage.setImageResource(resourceId);

        savePictureFromResource(resourceId);
    }

    private void pickPhoto()
    {
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback()
        {
            @Override
            public void onPermissionGranted()
            {
                launchImagePicker(true);
            }

            @Override
            public void onPermissionDenied()
            {

            }
        });
    }

    private void openMainScreen(boolean isNewDevice)
    {
        Intent intent = new Intent(context, DrawerMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing main screen and closes the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Both calls in this class pass true, so the add event is posted for this uuid.
        if (isNewDevice)
            EventBus.getDefault().post(new eAddMiterenCallback(deviceUuid));
        else
            viewModel.refreshDeviceState();

        startActivity(intent);
    }

    private boolean validateName()
    {
        boolean isValid = true;
        // Checks the name bound in the view model, not the text field.
        if (viewModel.name.get().equals(""))
        {
            isValid = false;

            YoYo.with(Techniques.Shake).duration(500).playOn(binding.nameLayout);

            Snackbar.make(binding.rootLayout, R.string.ds_error_name, Snackbar.LENGTH_SHORT).show();
        }

        // fall back to a default picture when none was chosen
        if (viewModel.miteren.getDevicePicture().equals(""))
        {
            savePictureFromResource(R.drawable.img_ab_green);
        }

        return isValid;
    }

    private void savePictureFromResource(int resourceId)
    {
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // The image is scaled to exactly 200 by 200 pixels with filtering, whatever its original
        // aspect ratio.
        picture = Bitmap.createScaledBitmap(picture, 200, 200, true);
        String devicePicture = BitmapUtils.bitmapToString(picture);

        viewModel.setDevicePicture(devicePicture);
    }

    @Override
    public void onBackPressed()
    {
        // Back acts as Done, so leaving this screen runs the name check and the add flow instead
        // of just closing.
        binding.doneButton.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // the image crop screen's result
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK)
        {
            Bitmap bitmap = BitmapUtils.loadCroppedImage(context);
            binding.photoImage.setImageBitmap(bitmap);

            // The cropped photo becomes the device picture in the view model, and the temporary
            // file is then cleared.
            String devicePicture = BitmapUtils.bitmapToString(bitmap);

            viewModel.setDevicePicture(devicePicture);
            BitmapUtils.clearTempImage();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The receiver must be registered before the REKEY broadcast arrives, or the device is
        // never added.
        registerReceiver(statusReceiver, MiterenScanner.createGattFilter());
    }

    @Override
    protected void onStop()
    {
        try
        {
            unregisterReceiver(statusReceiver);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        super.onStop();
    }
}
