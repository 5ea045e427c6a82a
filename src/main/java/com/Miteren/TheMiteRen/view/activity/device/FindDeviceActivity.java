/*
 * Shows one device's last known position on a Google map and lets the user toggle its lost flag.
 * onCreate looks up the device's view model by the "deviceUuid" intent extra. If a device is
 * found, the mark-lost button is styled from the flag and the map is requested, and onMapReady
 * later places a custom pin, optionally turns on the user's location, and positions the camera.
 * Tapping the button flips the flag and saves it. After the save, the button's text shrinks to
 * zero and grows back, and the label and weight swap at the smallest point.
 */
package com.Miteren.TheMiteRen.view.activity.device;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.Miteren.TheMiteRen.App;
import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.MarkBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.concurrent.atomic.AtomicBoolean;

public class FindDeviceActivity extends BaseActivity implements OnMapReadyCallback {
    Context hostContext;
    Activity hostActivity;
    MarkBinding binding;
    String deviceUuid;
    MiterenViewModel device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        hostActivity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_find_device);

        // This uuid is the only input; the device's coordinates, status, name and lost flag all
        // come from the model that findByUuid returns.
        deviceUuid = getIntent().getStringExtra("deviceUuid");
        device = new MiterenViewModel().findByUuid(deviceUuid);
        bindDeviceInfo();
        setupClickListeners();
        setupLayout();
    }

    private void bindDeviceInfo() {

        setRippleForeground(binding.backButton, 0);

        // With no matching device, the button keeps its layout defaults and getMapAsync is never
        // called, so onMapReady does not run.
        if (device != null) {
            // The button is visible only when the status string is exactly "NOT IN RANGE".
            binding.markLostButton.setVisibility(device.status.get().equals("NOT IN RANGE") ? View.VISIBLE : View.GONE);
            binding.markLostButton.setText(getResourceString(device.miteren.getMarkAsLost() == 1 ? R.string.fa_button_marked : R.string.fa_button_mark));
            // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX.
            // A flag of 1 uses the emphasized size and any other value uses the normal size.
            float markTextSize = (device.miteren.getMarkAsLost() == 1 ? getResources().getDimension(R.dimen.fda_action_button_text_size_emphasized) : getResources().getDimension(R.dimen.fda_action_button_text_size));
            binding.markLostButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, markTextSize);
            binding.markLostButton.setTypeface(binding.markLostButton.getTypeface(), device.miteren.getMarkAsLost() == 1 ? Typeface.BOLD : Typeface.NORMAL);

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    private void setupClickListeners() {
        binding.backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        binding.markLostButton.setOnClickListener(v -> {
            // Toggles the flag before saving: 1 becomes 0, and any other value, such as 0, becomes
            // 1.
            device.miteren.setMarkAsLost(device.miteren.getMarkAsLost() == 1 ? 0 : 1);
            device.save(new ResultCallback(this) {
                @Override
                public void onResult() {
                    float normalTextSize = FindDeviceActivity.this.getResources().getDimension(R.dimen.fda_action_button_text_size);
                    float emphasizedTextSize = FindDeviceActivity.this.getResources().getDimension(R.dimen.fda_action_button_text_size_emphasized);
                    // The flag already holds its new value here, so the animation starts from the
                    // old state's size. Example: going from unmarked to marked (now 1) animates
                    // from the normal size through 0 to the emphasized size.
                    float fromSize = (device.miteren.getMarkAsLost() == 1 ? normalTextSize : emphasizedTextSize);
                    float toSize = (device.miteren.getMarkAsLost() == 1 ? emphasizedTextSize : normalTextSize);

                    // An AtomicBoolean is used because the listener lambda needs a mutable,
                    // effectively final holder; it makes the label swap happen once.
                    AtomicBoolean hasTextChanged = new AtomicBoolean(false);
                    // The middle value 0 shrinks the text to nothing before it grows, so the label
                    // change is hidden at the smallest point.
                    ValueAnimator fdaButtonTextSizeAnimator = ValueAnimator.ofFloat(fromSize, 0, toSize);
                    fdaButtonTextSizeAnimator.setDuration(600);
                    fdaButtonTextSizeAnimator.addUpdateListener(animation -> {
                        float oldTextSize = binding.markLostButton.getTextSize();
                        float newTextSize = (Float) animation.getAnimatedValue();

                        binding.markLostButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

                        // The first frame where the size grows again marks the turning point after
                        // 0. The text and typeface are swapped there, and later growing frames
                        // skip this block.
                        if (oldTextSize < newTextSize && !hasTextChanged.get()) {
                            if (device.miteren.getMarkAsLost() == 1) {
                                binding.markLostButton.setText(getResourceString(R.string.fa_button_marked));
                                binding.markLostButton.setTypeface(binding.markLostButton.getTypeface(), Typeface.BOLD);
                            } else {
                                binding.markLostButton.setText(getResourceString(R.string.fa_button_mark));
                                // The typeface is first rebuilt as NORMAL, because passing a bold
                                // typeface with Typeface.NORMAL to setTypeface would leave the
                                // text bold.
                                binding.markLostButton.setTypeface(Typeface.create(binding.markLostButton.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                            }
                            hasTextChanged.set(true);
                        }
                    });

                    fdaButtonTextSizeAnimator.start();
                }
            });
        });
    }

    private void setupLayout() {
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng bicycleLocation = new LatLng(device.miteren.getLatitude(), device.miteren.getLongitude());
        String relativeTime = device.getLastSeen();
        MarkerOptions marker = new MarkerOptions();
        marker.position(bicycleLocation);
        marker.icon(createPinIcon());

        // A device out of range shows a title with its relative last-seen time; otherwise the
        // title is its name and current status.
        if (device.status.get().equals("NOT IN RANGE")) {
            marker.title("Last Seen: " + relativeTime);
        } else {
            marker.title(device.name.get() + " - " + device.status.get());
        }

        googleMap.addMarker(marker);

        // A one-element array lets the anonymous permission callback assign the user's location.
        LatLng[] myLocation = new LatLng[1];

        // The user's location is only tried when the app reports its GoogleApiClient as ready.
        if (App.getInstance().isGoogleApiClientReady()) {
            final GoogleApiClient googleApiClient = App.getInstance().getGoogleApiClient();

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            // getLastLocation can return null when no fix is known; in that case
                            // myLocation stays empty.
                            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            if (location != null) {
                                myLocation[0] = new LatLng(location.getLatitude(), location.getLongitude());
                            }
                            // setMyLocationEnabled throws SecurityException without location
                            // permission; that exception is caught and only printed.
                            googleMap.setMyLocationEnabled(true);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        //No fallback needed, we just won't do the things we would be doing.
                    }
                });
            } else {
                googleMap.setMyLocationEnabled(true);
            }
        }

        //move
        LatLng currentLocation = myLocation[0];
        // The camera centres on the user's location when one is known and on the device otherwise,
        // and it uses zoom level 16 in both cases.
        if (currentLocation == null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(bicycleLocation));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }

        //bounds
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder().include(bicycleLocation);
        // The bounds always contain the device and add the user's position only when it is known.
        if (currentLocation != null) {
            boundsBuilder.include(currentLocation);
        }
        LatLngBounds bounds = boundsBuilder.build();

        // The visible region is only reliable once the map has loaded. The camera animates to the
        // bounds, with 100 px padding, only if the device or the known user position lies off
        // screen.
        googleMap.setOnMapLoadedCallback(() -> {
            LatLngBounds curScreen = googleMap.getProjection().getVisibleRegion().latLngBounds;
            if (!curScreen.contains(bicycleLocation) || (currentLocation != null && !curScreen.contains(currentLocation))) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        });
    }

    /**
     * Draws the pin centred on the blue background into an ARGB_8888 bitmap the size of the
     * background. Example: a 48x64 background with a 24x24 pin gives offsets of 48/2-24/2=12 and
     * 64/2-24/2=20, so the pin bounds are (12, 20, 36, 44). Integer division rounds odd
     * differences down.
     */
    private BitmapDescriptor createPinIcon() {
        Drawable pinBackground = ContextCompat.getDrawable(hostContext, R.drawable.ic_pin_bg_blue);
        pinBackground.setBounds(0, 0, pinBackground.getIntrinsicWidth(), pinBackground.getIntrinsicHeight());
        Drawable pinDrawable = ContextCompat.getDrawable(hostContext, R.drawable.ic_pin);
        int pinDrawableBounds = ((pinBackground.getIntrinsicWidth() / 2) - (pinDrawable.getIntrinsicWidth() / 2));
        int pinDrawableBoundsY = ((pinBackground.getIntrinsicHeight() / 2) - (pinDrawable.getIntrinsicHeight() / 2));
        pinDrawable.setBounds(
                pinDrawableBounds,
                pinDrawableBoundsY,
                pinDrawableBounds + pinDrawable.getIntrinsicWidth(),
                pinDrawableBoundsY + pinDrawable.getIntrinsicHeight()
        );

        Bitmap bitmap = Bitmap.createBitmap(
                pinBackground.getIntrinsicWidth(),
                pinBackground.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is drawn first so that the pin is painted on top of it.
        pinBackground.draw(canvas);
        pinDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
