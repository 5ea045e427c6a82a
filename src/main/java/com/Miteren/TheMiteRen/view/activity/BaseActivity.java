/*
 * Supplies shared behaviour that the app's screens inherit by extending this class. One progress
 * dialog at a time is held in a field, shown by showProgress or showProgressWithMessage and
 * cleared by hideProgress. Permission requests store the permissions and the callback in fields,
 * and the answer comes back through onRequestPermissionsResult. Image picking, cropping and the
 * high security PIN unlock all start activities whose results return through onActivityResult,
 * matched by fixed request codes. Event bus subscriptions are live only between onStart and
 * onStop, so proximity alerts and left button unlocks reach only started screens.
 */
package com.Miteren.TheMiteRen.view.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.model.eventbusModel.eFireProximityAlert;
import com.Miteren.TheMiteRen.model.eventbusModel.eLeftButtonUnlock;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.util.BitmapUtils;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base for the app's activities: a single progress dialog, keyboard dismissal, permission and
 * Bluetooth checks, image pick and crop, and event bus alerts while the activity is started.
 * Lollipin's app lock (enabled in App) asks the app PIN when one of these screens comes back.
 */
public class BaseActivity extends PinCompatActivity
{
    /**
     * Non-null only while a dialog is shown. The null check in the show methods keeps at most one
     * dialog per activity, and hideProgress resets the field so the next show call builds a fresh
     * one.
     */
    private ProgressDialog progressDialog;

    /**
     * Does nothing if a dialog is already up, so nested calls need only one hideProgress. Tapping
     * outside the dialog does not close it.
     */
    public void showProgress() {
        if ( progressDialog == null ) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...                                  "); // Setting Message
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show(); // Display Progress Dialog
        }
    }


    /**
     * Same as showProgress but with the caller's text. If a dialog is already showing, it is left
     * as it was and the new text is not shown.
     */
    public void showProgressWithMessage(String message) {
        if ( progressDialog == null ) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message); // Setting Message
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show(); // Display Progress Dialog
        }
    }


    /**
     * Can be called when no dialog is shown. The field is nulled either way, so the next show call
     * creates a new dialog.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }


    /**
     * Must run before the content view is set, because Android refuses requestWindowFeature once
     * the window has content. It removes the title bar and hides the status bar.
     */
    protected void setFullScreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Hides the soft keyboard for the focused view and then clears that view's focus. With no
     * focused view it does nothing.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * Walks the view tree depth first from the given view. Every view except an EditText gets a
     * touch listener that hides the keyboard, so tapping a text field keeps the keyboard open
     * while tapping anywhere else closes it. The listener returns false, so the touch still
     * reaches the view's own handling. It replaces any touch listener already set on those views.
     */
    protected void attachKeyboardDismiss(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideKeyboard();
                return false;
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachKeyboardDismiss(innerView);
            }
        }
    }


    /**
     * True only when an active network exists and is connected or still connecting. With no active
     * network the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Returns true only when the device has a Bluetooth adapter and it is already on. With no
     * adapter it shows an error dialog. With the adapter off it asks the system to turn it on and
     * returns false, so callers act once that request's result arrives. A non-null fragment
     * receives that result in its own onActivityResult instead of this activity.
     */
    public boolean ensureBluetoothEnabled(final Fragment fragment)
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if ( mBluetoothAdapter == null )
        {
            new AlertDialog.Builder( BaseActivity.this )
                    .setTitle( R.string.oops )
                    .setMessage( R.string.device_no_bt_dialog )
                    .setPositiveButton( R.string.ok, null )
                    .show();

            return false;
        }

        if (!mBluetoothAdapter.isEnabled())
        {
            Intent intent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
            // 13649: enable Bluetooth request code
            if ( fragment == null )
                BaseActivity.this.startActivityForResult( intent, 13649 );
            else
                fragment.startActivityForResult( intent, 13649 );

            return false;
        }

        return true;
    }


    /**
     * On Lollipop and later it picks a ripple drawable by style, and a style other than 0 or 1
     * leaves the foreground unchanged. Older versions ignore style and use the theme's
     * selectableItemBackground, recycling the TypedArray after the drawable is read.
     */
    protected void setRippleForeground( FrameLayout frameLayout, int style )
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // 0: light circular ripple, 1: dark circular ripple
            switch ( style )
            {
                case 0:
                    frameLayout.setForeground( getDrawable( R.drawable.ripple_light_circular ) );
                    break;
                case 1:
                    frameLayout.setForeground( getDrawable( R.drawable.ripple_dark_circular ) );
                    break;
            }
        }
        else
        {
            TypedArray typedArray = obtainStyledAttributes( new int[] {android.R.attr.selectableItemBackground} );
            Drawable rectDrawable = typedArray.getDrawable( 0 );
            frameLayout.setForeground( rectDrawable );
            typedArray.recycle();
        }
    }

    /**
     * Answers one request: onPermissionGranted once every requested permission is held,
     * onPermissionDenied otherwise.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Request permission if is required
     *
     * @param permission single permission
     * @param callback   det how to manage permission
     */

    private int permissionRequestCode = 0;
    /**
     * Each request call sets these fields and the next call overwrites them, so only the latest
     * request's callback is answered. permissionRequestCode is 0 until a request is made and 200
     * after.
     */
    private String[] permissions;
    private PermissionCallback permissionCallback;

    /**
     * Wraps the single permission in an array and then takes the same path as requestPermissions.
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        permissionRequestCode = 200;
        permissions = new String[]{permission};
        permissionCallback = callback;
        requestMissingPermissions(permissions);
    }


    /**
     * Request permission if is required.
     *
     * @param permissions Array of required permission
     * @param callback    det how to manage permission
     */

    protected void requestPermissions(String[] permissions, PermissionCallback callback) {
        // The callback is stored before the check because requestMissingPermissions may answer it
        // at once.
        permissionRequestCode = 200;
        this.permissions = permissions;
        permissionCallback = callback;
        requestMissingPermissions(this.permissions);
    }


    /**
     * Select which permission isn't enabled yet
     *
     * @param inputPermissions permissions to check and request
     */

    private void requestMissingPermissions(String[] inputPermissions) {
        // Asks only for permissions not yet held. If all are held, the callback gets
        // onPermissionGranted right away with no system dialog. Otherwise the system dialog
        // appears and the answer comes later through onRequestPermissionsResult.
        List<String> requestList = new ArrayList<>();

        for (String permission : inputPermissions) {
            if (!hasPermission(this, permission)) {
                requestList.add(permission);
            }
        }

        if (requestList.isEmpty()) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted();
            }
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), permissionRequestCode);
        }
    }



    /**
     * Below Android M, permissions are granted at install time, so this returns true without
     * checking.
     */
    protected boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Example: grantResults {GRANTED, DENIED} starts permissionResult at true, keeps it true
        // after the first entry and turns it false at the second, so onPermissionDenied runs. Any
        // other request code only logs an error.
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array (an interrupted request) counts as denied.
            boolean permissionResult = grantResults.length > 0;

            for (int grantResult : grantResults) {
                // Every result has to be granted.
                permissionResult = !(grantResults.length <= 0 || grantResult != PackageManager.PERMISSION_GRANTED) && permissionResult;
            }

            if (permissionCallback != null) {
                if (permissionResult) {
                    permissionCallback.onPermissionGranted();
                } else {
                    permissionCallback.onPermissionDenied();
                }
            }
        } else {
            MiteRenLogger.error("ManagePermission permissionResult callback was null");
        }
    }


    protected String getResourceString(int resId)
    {
        return getResources().getString( resId );
    }

    protected int getColorCompat(int resId)
    {
        return android.support.v4.content.ContextCompat.getColor(this, resId);
    }


    /**
     * Starts one of three pickers, and all of them answer under the same request code. With
     * allowCapture and a camera, a chooser offers gallery pick plus camera capture into the temp
     * file. Without a camera, a plain image content chooser opens. With allowCapture false the
     * camera is launched directly. On the paths that use the camera, nothing starts if the temp
     * file could not be created.
     */
    public void launchImagePicker(boolean allowCapture)
    {
        File tempFile = BitmapUtils.createTempImageFile( this );
        Intent intent;

        // 39464: image pick / capture request code
        if (allowCapture)
        {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            {
                Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if ( tempFile != null )
                {
                    //Set the capture location
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( tempFile ) );

                    //Allow user to choose between gallery and camera
                    Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Select or take a new Photo");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intentCamera });

                    //Start the chooser
                    startActivityForResult(chooserIntent, 39464 );
                }
            }
            else
            {
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent,"Select a Photo"), 39464 );
            }
        }
        else
        {
            intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

            if ( tempFile != null )
            {
                //Set the capture location
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( tempFile ) );
                startActivityForResult( intent, 39464 );
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super runs first so that fragments which started requests, such as the Bluetooth enable
        // request, still get their results.
        super.onActivityResult(requestCode, resultCode, data);

        //Picked or captured image received
        if (requestCode == 39464 && resultCode == RESULT_OK)
        {
            MiteRenLogger.debug( "ACTIVITY_CAMERA_REQUEST OK" );

            //The captured image is stored at BitmapUtils.tempImagePath
            Uri imgUri = Uri.parse("file://" + BitmapUtils.tempImagePath );

            // A gallery pick returns its image as the data URI. A camera capture writes to the
            // temp file, which is what the default above points at.
            if ( data != null && data.getData() != null )
                imgUri = data.getData();

            //Store the image at the temp path
            BitmapUtils.storeImage( this, imgUri);

            //Perform cropping using uCrop
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor( getColorCompat(R.color.colorPrimary) );
            options.setStatusBarColor( getColorCompat(R.color.colorPrimaryDark) );
            options.setActiveWidgetColor( getColorCompat(R.color.colorPrimary) );

            // Crops the temp file in place to a 1:1 square. The crop result comes back under
            // UCrop.REQUEST_CROP, which is handled below only for cancel.
            UCrop.of(
                    Uri.parse("file://" + BitmapUtils.tempImagePath),
                    Uri.parse("file://" + BitmapUtils.tempImagePath))
                    .withOptions( options )
                    .withAspectRatio(1.0f, 1.0f)
                    .start(this);
        }

        //Picking or cropping canceled
        if ((requestCode == UCrop.REQUEST_CROP || requestCode == 39464) && resultCode == RESULT_CANCELED)
        {
            // A canceled pick or crop calls clearTempImage, so the next pick starts without the
            // leftover image.
            MiteRenLogger.debug( "ACTIVITY_CAMERA_REQUEST CANCEL" );
            BitmapUtils.clearTempImage();
        }

        // 59231: high security pincode unlock request code
        if ( requestCode == 59231 && pendingUnlock != null) {
            // The pending device unlocks only when the PIN screen reports success. pendingUnlock
            // is cleared in either case, so a later result with the same code does nothing.
            if ( resultCode == RESULT_OK ) {
                pendingUnlock.unlock();
            }
            pendingUnlock = null;
        }
    }


    @Override
    protected void onStart()
    {
        // Registering here and unregistering in onStop means only started activities receive
        // events. The isRegistered check avoids registering the same subscriber twice, which
        // EventBus rejects with an exception.
        super.onStart();
        if ( !EventBus.getDefault().isRegistered( this ) )
            EventBus.getDefault().register( this );
    }


    @Override
    protected void onStop()
    {
        // Unregisters before super.onStop so that no event is delivered while the activity is
        // stopping.
        if ( EventBus.getDefault().isRegistered( this ) )
            EventBus.getDefault().unregister( this );
        super.onStop();
    }



    @Subscribe
    public void onProximityAlert(eFireProximityAlert payload)
    {
        // Looks up the device model for the alert's uuid to read its snooze deadline and its alert
        // setting.
        MiterenViewModel deviceHelper = new MiterenViewModel().findByUuid( payload.uuid );

        // snoozeUntil is the snooze deadline. Alerts are skipped until it passes, and
        // they are shown only while the phone alert is on.
        if ( System.currentTimeMillis() < deviceHelper.snoozeUntil || !deviceHelper.isPhoneAlertEnabled() )
            return;

        // The created dialog is kept on the payload as well as shown. OK snoozes the device, stops
        // and releases the player and calls stopAlarm. Cancel only stops and releases the player
        // and sets no snooze, so the next alert for that device still shows.
        payload.dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.proximity_title)
            .setMessage( R.string.proximity_msg )
            .setPositiveButton(R.string.ok, (dialog, id) -> {
                // Suppress further alerts for nine minutes
                deviceHelper.snoozeUntil = System.currentTimeMillis() + 540000L;

                // The player is released also when it has already stopped.
                if ( payload.mediaPlayer.isPlaying() )
                    payload.mediaPlayer.stop();
                payload.mediaPlayer.release();

                deviceHelper.stopAlarm();
            })
            .setNegativeButton( R.string.cancel, (dialog, id) -> {
                if ( payload.mediaPlayer.isPlaying() )
                    payload.mediaPlayer.stop();
                payload.mediaPlayer.release();
            })
            .create();

        payload.dialog.show();
    }

    @Subscribe
    public void onLeftButtonPressed(eLeftButtonUnlock payload ) {
        // Only the high security message starts the PIN flow. Any other message leaves the payload
        // untouched.
        if ( payload.msg == R.string.lock_high_security_message ) {
            // Sets consumed on the shared payload object to mark the event as handled.
            payload.consumed = true;

            // Kept until the PIN result arrives in onActivityResult under 59231, where it is
            // unlocked on success and then cleared. A second press before the result arrives
            // replaces it.
            pendingUnlock = new MiterenViewModel().findByUuid( payload.uuid );
            Intent intent = new Intent(this, PincodeActivity.class );
            intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
            startActivityForResult(intent, 59231);
        }
    }

    /**
     * Device waiting for PIN confirmation; null when no unlock is pending.
     */
    private MiterenViewModel pendingUnlock;
}
