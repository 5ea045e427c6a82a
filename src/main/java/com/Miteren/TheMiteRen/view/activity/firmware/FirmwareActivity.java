/*
 * Shows a device's current and latest firmware versions and runs an over-the-air update in two
 * phases: first it downloads the image into app storage, then it hands that image to the Nordic
 * DFU service. The current version comes in through a broadcast for the displayed device uuid, and
 * the latest comes from the view model's load callback. refreshVersionView decides on the update
 * button only after both spinners are gone. An update press downloads the file if it is absent,
 * then startDfu sends the DFU op code and starts a scan; an eFoundDfuTarg event with an address
 * starts the service. The downloading and updating flags, together with state, decide whether the
 * button aborts or starts.
 */
package com.Miteren.TheMiteRen.view.activity.firmware;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.Miteren.TheMiteRen.AppConfig;
import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.FirmwareUpdateBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.model.eventbusModel.eFoundDfuTarg;
import com.Miteren.TheMiteRen.service.DfuService;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.Miteren.TheMiteRen.vm.FirmwareViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuLogListener;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Uses the inherited helpers setRippleForeground, getResourceString and requestPermission with its
 * PermissionCallback.
 */
public class FirmwareActivity extends BaseActivity{
    FirmwareUpdateBinding binding;
    Activity activity;
    Context appContext;
    FirmwareViewModel viewModel;

    /**
     * Model for the device named by the intent's uuid; the version read, connection check, DFU op
     * code, DFU scan and unpair calls all go through it.
     */
    MiterenViewModel deviceHelper;
    /**
     * Handle returned when the DFU service starts; showAbortDialog calls abort on it once the
     * service is running.
     */
    DfuServiceController dfuController;
    DfuServiceInitiator dfuInitiator;
    /**
     * Also filters dfuReceiver: broadcasts carrying any other uuid are ignored.
     */
    String deviceUuid;

    //  0: Init for dfu
    //  1: enter dfu mode
    //  2: canceled
    int state = 1;
    /**
     * True from the download's onPreExecute until onPostExecute or onCancelled; while set, the
     * button opens the abort dialog.
     */
    boolean downloading = false;
    /**
     * True from sending the DFU op code until the DFU completes, aborts, errors, is refused
     * permission or finds no target; while set, the button opens the abort dialog.
     */
    boolean updating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are this activity; callbacks and the worker thread use them for the storage
        // path and permission checks.
        this.appContext = this;
        this.activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_firmware);

        deviceUuid = getIntent().getStringExtra("deviceUuid");
        deviceHelper = new MiterenViewModel().findByUuid(deviceUuid);
        viewModel = new FirmwareViewModel();

        // initViews must run first so both version spinners are visible: refreshVersionView treats
        // each spinner turning GONE as the sign that its value has arrived.
        initViews();
        setClickListeners();
        initDfu();
        deviceHelper.readFirmwareVersion();

        viewModel.loadFirmware(new ResultCallback(this) {
            @Override
            public void onResult() {
                // pbLatest is hidden before refreshVersionView so that, if the current version is
                // already in, this call passes its guard.
                binding.pbLatest.setVisibility(View.GONE);
                binding.tvLatest.setText(viewModel.name.get());

                refreshVersionView();
            }
        });
    }

    /**
     * Starts with both spinners showing, the progress group hidden and the update button hidden;
     * only refreshVersionView shows the button.
     */
    private void initViews() {
        setRippleForeground(binding.flBack, 0);

        binding.grpUpdateProgress.setVisibility(View.GONE);
        binding.pbCurrent.setVisibility(View.VISIBLE);
        binding.pbLatest.setVisibility(View.VISIBLE);
        binding.btnUpdate.setVisibility(View.GONE);
    }

    private void setClickListeners() {
        binding.flBack.setOnClickListener(view -> onBackPressed());

        // One button both starts and aborts: startUpdate switches its label to abort, and each
        // terminal handler switches it back to update.
        binding.btnUpdate.setOnClickListener(view -> {
            //In updating progress
            if (updating || downloading)
                showAbortDialog();
            else
                startUpdate();
        });
    }

    /**
     * What gets aborted depends on the phase. A running download is cancelled through AsyncTask
     * and ends in onCancelled. During DFU init (state 0) no controller exists yet, so only state
     * moves to 2 and onFoundDfuTarg then shows the aborted screen instead of starting the service.
     * Otherwise the DFU service is told to abort, and onDfuAborted resets the UI.
     */
    private void showAbortDialog() {
        new AlertDialog.Builder(FirmwareActivity.this).setTitle(R.string.uf_button_abort).setMessage(R.string.uf_dialog_aborted)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // cancel(true) also interrupts the worker, and doInBackground checks
                    // isCancelled before each chunk and deletes the partial file.
                    if(downloading)
                        downloadTask.cancel(true);
                    else {
                        if (FirmwareActivity.this.state == 0)
                            FirmwareActivity.this.state = 2;
                        else {
                            // Calling this method will cancel the DFU service
                            dfuController.abort();
                            // The aborting status stays until onDfuAborted or onError replaces it.
                            binding.tvStatus.setText(R.string.uf_state_aborting);
                        }
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Called from both version sources, it returns until both spinners are GONE, so the source
     * that arrives second makes the decision. Example: the latest loads first while pbCurrent is
     * still visible, so the call returns; later the firmware-read broadcast hides pbCurrent, and
     * its call sets the label and the button.
     */
    private void refreshVersionView() {
        if(binding.pbCurrent.getVisibility() != View.GONE || binding.pbLatest.getVisibility() != View.GONE)
            return;

        String currentVersionName = binding.tvCurrent.getText().toString();
        String latestVersionName = viewModel.name.get();

        // An empty current version offers no update; the latest name is shown alone.
        if(currentVersionName.isEmpty()) {
            binding.tvLatest.setText(latestVersionName);
            binding.btnUpdate.setVisibility(View.GONE);
        }else if(latestVersionName.equals(currentVersionName)) {
            binding.tvLatest.setText(R.string.uf_uptodate);
            binding.btnUpdate.setVisibility(View.VISIBLE);
        }
        else {
            binding.tvLatest.setText(viewModel.name.get());
            binding.btnUpdate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The path is rebuilt on every call: the app's external files directory, then a MiteRen
     * folder, then the view model's file name. The download writes this path and the DFU initiator
     * reads it, so getFileName must give the same name between the two.
     */
    private File getFirmwareFile() {
        File miteren = new File(appContext.getExternalFilesDir(null), "MiteRen");
        if (!miteren.exists()) {
            miteren.mkdir();
        }
        return new File(miteren, viewModel.getFileName());
    }

    /**
     * Any existing file at the firmware path is used as the image without downloading. Otherwise
     * the download runs, and its onPostExecute calls startDfu on success.
     */
    private void startUpdate() {
        binding.btnUpdate.setText(getResourceString(R.string.uf_button_abort));
        File firmwareFile = getFirmwareFile();
        if(!firmwareFile.exists()) {
            downloadTask = new FirmwareDownloadTask();
            downloadTask.execute();
            return;
        }else{
            startDfu();
        }
    }


    /**
     * If the device has no BluetoothDevice or its lockStatus is -1, a require-connection dialog is
     * shown and the method returns with updating still false. Otherwise it sends the DFU op code
     * and, after 2000 ms, starts the DFU scan, asking for location permission first when neither
     * fine nor coarse is granted. The scan result comes back as an eFoundDfuTarg event.
     */
    private void startDfu() {
        // State 0 means waiting for the DFU target; onFoundDfuTarg starts the service only in this
        // state.
        state = 0;
        binding.grpUpdateProgress.setVisibility(View.VISIBLE);
        binding.tvStatus.setText(R.string.uf_state_initializing);
        binding.pb.setVisibility(View.VISIBLE);
        binding.pb.setIndeterminate(true);
        binding.tvProgress.setText("");

        if(deviceHelper.getBluetoothDevice() == null || deviceHelper.lockStatus == -1) {
            MiteRenLogger.error("deviceHelper null " + deviceUuid);
            new AlertDialog.Builder(this).setTitle(R.string.oops).setMessage(R.string.dd_dialog_require_connection)
                    .setPositiveButton(R.string.ok, null).show();
            return;
        }

        // Set before the delay, so a press during the wait opens the abort dialog, which then only
        // moves state to 2.
        updating = true;
        deviceHelper.sendDfuOpCode();
        // Created on the UI thread, so the handler posts to the main looper; the scan, or the
        // permission request, begins 2000 ms after the op code.
        new Handler().postDelayed(() -> {
            // Either location permission is enough to scan; when both are missing, only fine
            // location is requested.
            if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        deviceHelper.startDfuScan();
                    }

                    @Override
                    public void onPermissionDenied() {
                        // Denial ends the attempt with an error status and a reset button, and
                        // clearing updating makes the next press start over.
                        binding.tvStatus.setText(R.string.uf_state_error);
                        binding.pb.setIndeterminate(true);
                        binding.pb.setVisibility(View.GONE);
                        binding.tvProgress.setText("");
                        binding.btnUpdate.setText(getResourceString(R.string.uf_button_update));

                        updating = false;
                    }
                });
            }else
                deviceHelper.startDfuScan();
        }, 2000);
    }

    /**
     * EventBus subscriber registered in onStart. With no ThreadMode given it runs on the posting
     * thread, and since it changes views it needs the event on the main thread. While state is 0,
     * the first event moves state to 1, so later events are ignored. A null address ends the
     * attempt; otherwise the Nordic DFU service starts against that address.
     */
    @Subscribe
    public void onFoundDfuTarg(eFoundDfuTarg msg) {
        if(state == 0) {
            state = 1;
            // A null address means no target was found; the DfuTarg status is shown and the button
            // goes back to update.
            if(msg.address == null) {
                updating = false;
                binding.tvStatus.setText(R.string.uf_state_dfutarg);
                binding.pb.setIndeterminate(true);
                binding.pb.setVisibility(View.GONE);
                binding.tvProgress.setText("");
                binding.btnUpdate.setText(getResourceString(R.string.uf_button_update));
            }else {
                updating = true;
                // Builds the request for the found address with the downloaded file as an
                // application-type image, keep-bond on and force-DFU off. Progress then arrives
                // through dfuProgressListener while it is registered.
                dfuInitiator = new DfuServiceInitiator(msg.address).setDeviceName("DfuTarg").setKeepBond(true).setForceDfu(false)
                        .setBinOrHex(DfuBaseService.TYPE_APPLICATION, getFirmwareFile().getAbsolutePath());
                // The returned controller is what showAbortDialog aborts later.
                dfuController = dfuInitiator.start(this, DfuService.class);
            }
        }

        // Reached only when an abort moved state from 0 to 2 before this event; after a normal
        // start state is 1, so this block is skipped.
        if(state == 2) {
            updating = false;
            binding.tvStatus.setText(R.string.uf_state_aborted);
            binding.btnUpdate.setText(getResourceString(R.string.uf_button_update));
            binding.pb.setVisibility(View.GONE);
            binding.tvProgress.setText("");
        }
    }


    /**
     * Replaced on each startUpdate that needs a download; the abort dialog cancels whichever task
     * is current.
     */
    FirmwareDownloadTask downloadTask;
    /**
     * Downloads the image over HTTP into getFirmwareFile on a worker thread and reports to the UI
     * thread through publishProgress codes: -1 for an unknown length, -2 to switch to a 0..100
     * bar, otherwise a percentage. On success it chains into startDfu; on failure or cancel it
     * returns the screen to the idle update state.
     */
    private class FirmwareDownloadTask extends AsyncTask<String, Integer, Boolean> {
        String downloadUrl;
        /**
         * Length reported by the server, -1 when unknown; it is set and read only inside
         * doInBackground.
         */
        long contentLength;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The URL is the configured base with the firmware's path appended directly, with no
            // separator added.
            downloadUrl = AppConfig.firmwareBaseUrl + viewModel.firmware.getPath();
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~Downloading firmware from " + downloadUrl);
            // Set on the UI thread before the worker starts, so a press from here on opens the
            // abort dialog.
            downloading = true;

            binding.grpUpdateProgress.setVisibility(View.VISIBLE);
            binding.tvStatus.setText(R.string.uf_dialog_msg_downloading);
            binding.pb.setIndeterminate(true);
            binding.pb.setVisibility(View.VISIBLE);
            binding.tvProgress.setText("");
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    MiteRenLogger.error("Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());

                    // Returning false sends onPostExecute to the aborted screen; the output stream
                    // has not been opened, so no file is left behind.
                    return false;
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                contentLength = connection.getContentLength();
                // The codes -1 and -2 are below any real percentage, so onProgressUpdate can tell
                // them apart from 0..100.
                if(contentLength == -1)
                    publishProgress(-1);        // Indeterminate
                else
                    publishProgress(-2);        // init size

                // download the file
                input = connection.getInputStream();
                // Opening the stream creates or truncates the file at the shared path, so a
                // partial file exists from here until success or deletion.
                output = new FileOutputStream(getFirmwareFile());

                MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~File path: " + getFirmwareFile().getAbsolutePath());

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4096-byte chunks, and cancel is checked before each chunk is counted or
                // written.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        output.close();
                        // Closing here lets the partial file be removed; the second close in
                        // finally has no effect on a closed stream.
                        getFirmwareFile().delete();
                        return false;
                    }

                    // Example: with contentLength 200000 and total 50000, 50000 * 100 / 200000 =
                    // 25. total is a long, so total * 100 does not overflow int on large files.
                    total += count;

                    // publishing the progress....
                    if (contentLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / contentLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a read interrupted by cancel(true), removes the partial
                // file so that startUpdate's exists check will not take it for a complete image.
                getFirmwareFile().delete();
                return false;
            } finally {
                // The streams and the connection are released on every exit path, including the
                // early returns above.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread and uses only the first value of each publishProgress call.
            int percent = progress[0];
            switch (percent) {
                case -1:
                    binding.pb.setIndeterminate(true);
                    binding.tvProgress.setText("");
                    break;
                // -2 switches the bar to a determinate 0..100 before any percentage arrives.
                case -2:
                    binding.pb.setIndeterminate(false);
                    binding.pb.setMax(100);
                    binding.tvProgress.setText(String.valueOf(0)+"%");
                    binding.pb.setProgress(0);
                    break;
                // Plain percentages always come after -2, since both need a known length and
                // percentages are sent only when contentLength is above 0.
                default:
                    String progressText = String.valueOf(percent)+"%";

                    binding.tvProgress.setText(progressText);
                    binding.pb.setProgress(progress[0]);
                    break;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Cleared first so the button stops aborting a download; on success startDfu sets
            // updating again once the device checks pass.
            downloading = false;
            if(result) {
                MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~Download success");

                // Success goes straight into the DFU phase with the file just written.
                startDfu();
                return;
            }

            //Okay/Cancel both cases, all we need to do is switch back into the wait view for another press to upgrade.
            binding.tvStatus.setText(R.string.uf_state_aborted);
            binding.btnUpdate.setText(getResourceString(R.string.uf_button_update));
            binding.pb.setVisibility(View.GONE);
            binding.tvProgress.setText("");
        }

        @Override
        protected void onCancelled(Boolean result) {
            // An abort skips onPostExecute: the screen goes back to waiting the same way.
            onPostExecute(false);
        }
    }

    private void initDfu() {
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * DFU listeners are registered only between onResume and onPause, so progress callbacks change
     * the views only while the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Register the listener to track dfu progress.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
        DfuServiceListenerHelper.registerLogListener(this, dfuLogger);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
        DfuServiceListenerHelper.unregisterLogListener(this, dfuLogger);
    }

    /**
     * The GATT filter decides which actions reach dfuReceiver. EventBus register throws if the
     * subscriber is already registered, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();

        registerReceiver(dfuReceiver, MiterenScanner.createGattFilter());
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * which is caught here. After this, no broadcasts or eFoundDfuTarg events are handled until
     * onStart runs again.
     */
    @Override
    public void onStop() {
        try {
            unregisterReceiver(dfuReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onStop();
    }

    // Mirrors each DFU stage into the status views.
    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            super.onDeviceConnecting(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onDeviceConnecting");

            // Each stage sets the bar to indeterminate and clears the percentage text; only
            // onProgressChanged shows numbers.
            binding.tvStatus.setText(R.string.uf_state_connecting);
            binding.pb.setVisibility(View.VISIBLE);
            binding.pb.setIndeterminate(true);
            binding.tvProgress.setText("");
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
            super.onDeviceConnected(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            super.onDfuProcessStarting(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onDfuProcessStarting");

            binding.tvStatus.setText(R.string.uf_state_starting);
            binding.pb.setIndeterminate(true);
            binding.tvProgress.setText("");
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            super.onDfuProcessStarted(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onDfuProcessStarted");
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            super.onEnablingDfuMode(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onEnablingDfuMode");

            binding.tvStatus.setText(R.string.uf_state_enabling_dfu);
            binding.pb.setIndeterminate(true);
            binding.tvProgress.setText("");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onProgressChanged" + String.valueOf(percent));

            // The service's upload percent goes straight into the bar with its max of 100, and
            // setting it determinate on each call covers the switch from earlier indeterminate
            // stages.
            binding.tvStatus.setText(R.string.uf_state_uploading);
            binding.pb.setIndeterminate(false);
            binding.pb.setProgress(percent);
            String progressText = String.valueOf(percent)+"%";
            binding.tvProgress.setText(progressText);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            super.onFirmwareValidating(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onFirmwareValidating");

            binding.tvStatus.setText(R.string.uf_state_validating);
            binding.pb.setIndeterminate(true);
            binding.tvProgress.setText("");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            super.onDeviceDisconnecting(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onDeviceDisconnecting");

            binding.tvStatus.setText(R.string.uf_state_disconnecting);
            binding.pb.setIndeterminate(true);
            binding.tvProgress.setText("");
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
            super.onDeviceDisconnected(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onDeviceDisconnected");
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onDfuCompleted");

            // On success the button is hidden as well as reset, so this screen offers no second
            // update.
            binding.tvStatus.setText(R.string.uf_state_completed);
            binding.pb.setIndeterminate(true);
            binding.pb.setVisibility(View.GONE);
            binding.tvProgress.setText("");
            binding.btnUpdate.setText(getResourceString(R.string.uf_button_update));
            binding.btnUpdate.setVisibility(View.GONE);

            updating = false;
            // unpairDevice runs whether permission is granted or denied; the request is made only
            // when both fine and coarse location are missing.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        deviceHelper.unpairDevice();
                    }

                    @Override
                    public void onPermissionDenied() {
                        deviceHelper.unpairDevice();
                    }
                });
            }else{
                deviceHelper.unpairDevice();
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            super.onDfuAborted(deviceAddress);
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onDfuAborted");

            // Reached after dfuController.abort(); clearing updating lets the next press start
            // over.
            binding.tvStatus.setText(R.string.uf_state_aborted);
            binding.pb.setIndeterminate(true);
            binding.pb.setVisibility(View.GONE);
            binding.tvProgress.setText("");
            binding.btnUpdate.setText(getResourceString(R.string.uf_button_update));

            updating = false;
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            super.onError(deviceAddress, error, errorType, message);
            // Logs the numeric error and type, then resets the same way as an abort, but with the
            // error status.
            MiteRenLogger.debugTagged("MiteRen_DFU", "~~~~~onError "+String.valueOf(error) + " " + errorType + " " + message);

            binding.tvStatus.setText(R.string.uf_state_error);
            binding.pb.setIndeterminate(true);
            binding.pb.setVisibility(View.GONE);
            binding.tvProgress.setText("");
            binding.btnUpdate.setText(getResourceString(R.string.uf_button_update));

            updating = false;
        }
    };
    /**
     * Maps the service's log level constants to names for the tagged debug log; any unknown level
     * is logged as GENERAL.
     */
    private final DfuLogListener dfuLogger = (deviceAddress, level, message) -> {
        // DFU log levels as reported by the service
        String levelStr;
        switch (level) {
            case DfuBaseService.LOG_LEVEL_DEBUG:
                levelStr = "DEBUG";
                break;
            case DfuBaseService.LOG_LEVEL_VERBOSE:
                levelStr = "VERBOSE";
                break;
            case DfuBaseService.LOG_LEVEL_INFO:
                levelStr = "INFO";
                break;
            case DfuBaseService.LOG_LEVEL_APPLICATION:
                levelStr = "APPLICATION";
                break;
            case DfuBaseService.LOG_LEVEL_WARNING:
                levelStr = "WARNING";
                break;
            case DfuBaseService.LOG_LEVEL_ERROR:
                levelStr = "ERROR";
                break;
            default:
                levelStr = "GENERAL";
                break;
        }

        MiteRenLogger.debugTagged("MiteRen_DFU", deviceAddress + " " + levelStr + " " + message);
    };

    /**
     * Receives the actions matched by the GATT filter. Events with no uuid or another device's
     * uuid are dropped before the action is checked, and only the firmware-read action is handled.
     */
    private BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String deviceUuid = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID");

            MiteRenLogger.debugTagged("MiteRen_Receiver", "     Sub Receive class: FirmwareActivity");

            if(deviceUuid == null) {
                MiteRenLogger.error("No device uuid attached with receiver");
                return;
            }
            if(!deviceUuid.equals(FirmwareActivity.this.deviceUuid)) {
                MiteRenLogger.error("Event device uuid unmatched with displayed device." + deviceUuid);
                return;
            }

            switch (action) {
                case "com.appscore.miteren.ble.ACTION_READ_FIRMWARE":
                    // Hiding pbCurrent is the signal refreshVersionView waits for, and the text is
                    // set before the call so the comparison sees the new version.
                    binding.pbCurrent.setVisibility(View.GONE);
                    binding.tvCurrent.setText(intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA"));
                    refreshVersionView();
                    break;
            }
        }
    };
}
