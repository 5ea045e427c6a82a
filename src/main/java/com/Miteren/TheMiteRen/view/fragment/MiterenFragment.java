/*
 * Shows the user's padlocks in a swipeable list and drives their lock, unlock, add and delete
 * actions. Loading goes from refreshDevices to the view model's sync, which ends in an EventBus
 * eSyncMiterenFinish event. That event's handler reloads the list, renotifies the adapter and
 * starts a Bluetooth scan. Device actions are answered by BLE broadcasts, which are received only
 * between onStart and onStop. Across these asynchronous steps the pending fields hold the passcode
 * and UUID saved when a delete starts, the row awaiting a pin, and the added device awaiting its
 * button-code screen.
 */
package com.Miteren.TheMiteRen.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.ListBinding;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.model.eventbusModel.eAddMiterenCallback;
import com.Miteren.TheMiteRen.model.eventbusModel.eSyncMiterenFinish;
import com.Miteren.TheMiteRen.model.eventbusModel.eUpdateMiterenCallback;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.view.activity.BaseActivity;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.PincodeActivity;
import com.Miteren.TheMiteRen.view.activity.device.ButtonCodeActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceActivity;
import com.Miteren.TheMiteRen.view.adapter.MiterenAdapter;
import com.Miteren.TheMiteRen.vm.AccountVM;
import com.Miteren.TheMiteRen.vm.MiterenVM;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MiterenFragment extends BaseFragment implements MiterenVM.SyncCallback {

    ListBinding binding;
    MiterenAdapter adapter;
    MiterenVM viewModel;
    DrawerMainActivity activity;

    /**
     * True only from onCreate until the first onViewCreated. Only the first view built after the
     * fragment is created shows the spinner and loads devices; a view rebuilt later keeps the
     * current list.
     */
    boolean firstCreate = false;

    /**
     * Holds the UUID of the device added last. The next onStart opens the button-code screen for
     * it once and clears it.
     */
    String pendingUuid = null;
    /**
     * Holds the row to unlock when the pin screen for request 12316 returns RESULT_OK; the button
     * listener sets it.
     */
    int pendingPosition = -1;
    /**
     * Holds the passcode of the device being deleted, saved before the BLE reset. An unauthorized
     * verify challenge writes it back to the device model, and the field is then emptied.
     */
    String passcode = "";
    /**
     * Holds the UUID of the device being deleted. An ACTION_REKEY broadcast for the same address
     * schedules passcode verification once and then empties this field.
     */
    String rekeyUuid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstCreate = true;
        activity = getMainActivity();
        // The view model is built once per fragment instance and reports session expiry back here
        // through SyncCallback.
        if (viewModel == null) {
            viewModel = new MiterenVM();
            viewModel.setSyncCallback(this);
        }
        // EventBus throws if the same subscriber registers twice, hence the check. The
        // registration lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstCreate = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getMainActivity();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_miteren, container, false);
        View rootView = binding.getRoot();

        // The order matters: setupRecyclerView creates the adapter that setupClickListeners
        // attaches its listeners to.
        setupRecyclerView();
        setupClickListeners();
        setupEmpty();

        if (firstCreate) {
            binding.progressView.setVisibility(View.VISIBLE);
            refreshDevices();
        }

        return rootView;
    }

    private void setupEmpty() {
        // the add button hides with the list, so an empty list adds its first padlock from here
        binding.tvEmptyView.setOnClickListener(view -> viewModel.addDevice());
    }

    private void setupRecyclerView() {
        binding.deviceList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        binding.deviceList.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) binding.deviceList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Setup and show empty view by default
        binding.deviceList.setEmptyView(binding.emptyRefreshLayout);
        binding.deviceList.setAttachedView(binding.addButton);
        binding.deviceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Close any open swipe rows once the list scrolls
                if (adapter.swipeChanged) {
                    // Walks every list index, but findViewHolderForAdapterPosition returns null
                    // for rows with no laid-out holder, so only rows on screen are closed.
                    for (int i = 0; i < viewModel.devices.size(); i++) {
                        MiterenAdapter.MiterenViewHolder viewHolder = (MiterenAdapter.MiterenViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null) {
                            viewHolder.closeSwipe();
                        }
                    }
                    // Cleared so that later scroll events skip the loop until the adapter sets the
                    // flag again.
                    adapter.swipeChanged = false;
                }
            }
        });

        binding.listRefreshLayout.setColorSchemeColors(getThemeColor(R.color.colorAccent));
        binding.listRefreshLayout.setOnRefreshListener(() -> refreshDevices());

        // The empty view has its own pull-to-refresh, so an empty list can still be reloaded with
        // the same sync.
        binding.emptyRefreshLayout.setColorSchemeColors(getThemeColor(R.color.colorAccent));
        binding.emptyRefreshLayout.setOnRefreshListener(() -> refreshDevices());
        //create adapter
        adapter = new MiterenAdapter(activity, viewModel.devices);
        binding.deviceList.setAdapter(adapter);
    }

    private void setupClickListeners() {
        binding.addButton.setOnClickListener(view -> {
            viewModel.addDevice();
        });

        // recycle view item on click
        adapter.setItemClickListener((view, position) -> {
            try {
                // The extra carries the UUID in MiterenScanner.formatAddress form, the same form
                // that the rekey broadcast check compares against.
                Intent intent = new Intent(getContext() , DeviceActivity.class);
                intent.putExtra("deviceUuid", MiterenScanner.formatAddress(viewModel.devices.get(position).miteren.getDeviceUUID()));
                startActivity(intent);
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        });

        adapter.setButtonListener((view, position) -> {
            // Status -1 reads the lock state if the device is connected, 0 only shows the
            // manual-lock warning, and 1 starts an unlock. Any other value does nothing.
            switch (viewModel.devices.get(position).lockStatus) {
                case -1:
                if (viewModel.devices.get(position).rangeStatus.get().equals("CONNECTED")) {
                    viewModel.devices.get(position).readLockStatus();
                } else {
                    showConnectionRequired();
                }
                break;

                case 0:
                showManualLock();
                break;

                case 1:
                // The unlock is refused with a dialog only when all three hold: the lock is shared
                // by email, its security level is 1 and there is no network. A shared level-1 lock
                // with the network on, for example, goes on to the pin or to a direct unlock.
                if (!viewModel.devices.get(position).miteren.getSharedUserWithEmail().isEmpty() &&
                        viewModel.devices.get(position).miteren.getSecurityLevel() == 1 && !activity.isNetworkAvailable()) {
                    showLockSecurity();
                    break;
                } else {
                    // When the account has the high security level, the unlock waits for the pin
                    // screen and onActivityResult completes it through pendingPosition. Otherwise
                    // the unlock happens at once.
                    if (new AccountVM().isHighSecurityLevel()) {
                        Intent intent = new Intent(getContext(), PincodeActivity.class);
                        intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
                        startActivityForResult(intent, 12316);
                        // Set after startActivityForResult, but the result arrives in a later
                        // callback, so the position is in place by then.
                        pendingPosition = position;
                    } else {
                        viewModel.devices.get(position).unlock();
                    }
                }
            }
        });

        adapter.setSwipeListener((view, position, swipeLayout) -> {
            //Swipe Listener
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.abs_dialog_delete_confirmation)
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        swipeLayout.close();
                    })
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        swipeLayout.close();
                        final MiterenViewModel device = viewModel.devices.get(position);
                        activity.showProgress();
                        // Ownership decides the delete path. A primary owner with no shares resets
                        // the connected device over BLE. A primary owner with shares is told to
                        // revoke them first. Any other user deletes only their share on the
                        // server.
                        device.fetchOwnership(new ResultCallback(activity) {
                            @Override
                            public void onSuccess() {
                                if (device.ownership.getIsPrimaryOwner() == 1) {
                                    if (device.ownership.getShareUserCount() == 0) {
                                        if (device.rangeStatus.get().equals("CONNECTED")) {
                                            // Saved for the broadcasts that follow. The passcode
                                            // is restored if the verify challenge is unauthorized,
                                            // and the UUID is matched by ACTION_REKEY.
                                            passcode = device.miteren.getPasscode();
                                            rekeyUuid = device.miteren.getDeviceUUID();
                                            // The progress stays visible on both branches. It is
                                            // hidden when a later broadcast's sendMessage
                                            // succeeds, or by showDeleteFailed.
                                            if (device.isNewFirmware()) {

                                                device.resetToFactory();
                                            } else {
                                                device.sendBleCommand(false);
                                            }
                                        } else {
                                            showConnectionRequired();
                                            activity.hideProgress();
                                        }
                                    } else {
                                        new AlertDialog.Builder(activity)
                                                .setMessage(R.string.abs_dialog_revoke_require)
                                                .setPositiveButton(R.string.ok, null)
                                                .show();
                                        activity.hideProgress();
                                    }
                                } else {
                                    device.deleteMessage(device.ownership.getShare_id(), new ResultCallback(activity) {
                                        @Override
                                        public void onSuccess() {
                                            activity.hideProgress();
                                            // The row leaves the list first and then the adapter,
                                            // at the position captured when the swipe was
                                            // confirmed.
                                            viewModel.devices.remove(position);
                                            adapter.removeItem(position);
                                        }
                                    });
                                }
                            }
                        });
                    })
                    .show();
        });
    }

    private void refreshDevices() {
        // changes made while offline go to the server before the list is loaded over them
        viewModel.syncAirbolts();
    }

    @Subscribe
    public void onSyncMiterenFinish(eSyncMiterenFinish event) {
        // The old count is taken before the reload so that the adapter can be told how many rows
        // went away. With 3 old devices and 5 new ones, it gets remove(0, 3) and then insert(0,
        // 5).
        final int size = viewModel.devices.size();
        viewModel.refreshMiteren(new ResultCallback(activity) {
            @Override
            public void onSuccess() {
                activity.hideProgress();
                binding.listRefreshLayout.setRefreshing(false);
                binding.emptyRefreshLayout.setRefreshing(false);
                binding.progressView.setVisibility(View.GONE);

                // An empty old list has nothing to remove, so only the insert is sent.
                if (size != 0) adapter.notifyItemRangeRemoved(0, size);
                adapter.notifyItemRangeInserted(0, viewModel.devices.size());

                // The scan starts only when ensureBluetoothEnabled returns true. Location
                // permission is requested only when neither fine nor coarse location is granted,
                // and the scan starts whether that request is granted or denied.
                if (activity.ensureBluetoothEnabled(MiterenFragment.this)) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                viewModel.startBluetoothScan();
                            }

                            @Override
                            public void onPermissionDenied() {
                                viewModel.startBluetoothScan();
                            }
                        });
                    } else {
                        viewModel.startBluetoothScan();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Stops both refresh spinners and hides the progress view. Unlike onSuccess, it
                // neither renotifies the adapter nor starts a scan.
                binding.listRefreshLayout.setRefreshing(false);
                binding.emptyRefreshLayout.setRefreshing(false);
                binding.progressView.setVisibility(View.GONE);
            }
        });
    }

    private void showConnectionRequired() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.oops)
                .setMessage(R.string.dd_dialog_require_connection)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showDeleteFailed() {
        // Hides the progress that has stayed up since the delete began.
        activity.hideProgress();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.oops)
                .setMessage(R.string.dd_dialog_delete_fail)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showManualLock() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.dd_dialog_manual_lock)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showLockSecurity() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.lock_security_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Completes the unlock that the button listener deferred behind the pin prompt.
        if (requestCode == 12316 && resultCode == Activity.RESULT_OK) {
            viewModel.devices.get(pendingPosition).unlock();
        }
        if (requestCode == 13649 && resultCode == Activity.RESULT_CANCELED) {
            viewModel.refreshAfterSetup();
        }
    }

    @Override
    public void onDestroy(){
        // Matches the registration made in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onAddMiteren(eAddMiterenCallback event) {
        // A fresh MiterenViewModel is used only to look up the stored device by its UUID.
        MiterenViewModel device = new MiterenViewModel().findByUuid(event.uuid);
        viewModel.devices.add(device);
        device.keepConnection();
        // The device is appended, so it is inserted at size - 1; a fourth device, for example,
        // goes in at position 3.
        adapter.insertItem(viewModel.devices.size() - 1);
        pendingUuid = event.uuid;
    }

    @Subscribe
    public void onUpdateMiteren(eUpdateMiterenCallback event) {
        MiterenViewModel device = new MiterenViewModel().findByUuid(event.uuid);
        // indexOf returns -1 when no list entry equals the looked-up device, and then no row is
        // refreshed.
        int position = viewModel.devices.indexOf(device);
        if (position >= 0) {
            adapter.refreshItem(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // These receivers are live only from onStart to onStop, so BLE and adapter-state
        // broadcasts sent while the fragment is stopped are not seen here.
        activity.registerReceiver(deviceReceiver, MiterenScanner.createGattFilter());
        activity.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // This is set by onAddMiteren. It is cleared after use so that the button-code screen
        // opens only once per added device.
        if (pendingUuid != null) {
            Intent intent = new Intent(activity, ButtonCodeActivity.class);
            intent.putExtra("deviceUuid", pendingUuid);
            startActivity(intent);
            pendingUuid = null;
        }
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each call has its own catch, so a failure on one still unregisters the
        // other.
        try {
            activity.unregisterReceiver(deviceReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        try {
            activity.unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Receives the broadcasts matched by MiterenScanner.createGattFilter and routes each one by
     * action to the device named in its UUID extra.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String deviceUuid = intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DEVICE_UUID");
            MiteRenLogger.debugTagged("MiteRen_Receiver", "     Sub Receive class: MiterenFragment");
            // Checked before the UUID, so this action is ignored even when no UUID is attached.
            if (action.equals("com.appscore.miteren.ble.ACTION_NO_DEVICE_FOUND")) {
                return;
            }

            if (deviceUuid == null) {
                MiteRenLogger.error("No device uuid attached");
                return;
            }

            final MiterenViewModel device = new MiterenViewModel().findByUuid(deviceUuid);
            // Broadcasts for UUIDs with no stored device are ignored.
            if (device == null) {
                return;
            }

            switch (action) {
                case "com.appscore.miteren.ble.ACTION_READ_BATTERY":
                    adapter.refreshItem(viewModel.devices.indexOf(device));
                    break;
                case "com.appscore.miteren.ble.ACTION_FACTORY_RESET":
                    // The index is looked up again when the server call returns, and the row is
                    // removed only if the device is still in the list.
                    device.sendMessage(device.miteren.getId(), new ResultCallback(activity) {
                        @Override
                        public void onSuccess() {
                            activity.hideProgress();
                            final int index = viewModel.devices.indexOf(device);
                            if (index != -1) {
                                viewModel.devices.remove(index);
                                adapter.removeItem(index);
                            }
                        }
                    });
                    break;
                case "com.appscore.miteren.ble.ACTION_READ_TSA":
                    break;
                case "com.appscore.miteren.ble.ACTION_CHALLENGE_SUCCESS":
                    // Only a successful challenge tagged "verify" finishes a delete; other
                    // successful challenges change nothing here.
                    if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA3").equals("verify")) {
                        device.sendMessage(device.miteren.getId(), new ResultCallback(activity) {
                            @Override
                            public void onSuccess() {
                                activity.hideProgress();
                                final int index = viewModel.devices.indexOf(device);
                                if (index != -1) {
                                    viewModel.devices.remove(index);
                                    adapter.removeItem(index);
                                }
                            }
                        });
                    }
                    break;
                case "com.appscore.miteren.ble.ACTION_CHALLENGE_UNAUTHORIZED":
                    // An unauthorized "verify" challenge puts back the passcode saved when the
                    // delete began and then reports the failure.
                    if (intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA") != null &&
                            intent.getStringExtra("com.appscore.miteren.ble.EXTRA_DATA").equals("verify")) {
                        device.miteren.setPasscode(passcode);
                        passcode = "";
                        showDeleteFailed();
                    }
                    break;
                case "com.appscore.miteren.ble.ACTION_REKEY":
                    // rekeyUuid is compared in the formatted form that the broadcasts carry. After
                    // a match it is emptied, so a later rekey of the same device schedules
                    // nothing.
                    if (MiterenScanner.formatAddress(rekeyUuid).equals(deviceUuid)) {
                        // verifyPasscode runs 2000 ms later, on the thread that received the
                        // broadcast, through DeviceActionRunnable.
                        new Handler().postDelayed(DeviceActionRunnable.create(device), 2000);
                        rekeyUuid = "";
                    }
                    break;
            }
        }
    };

    /**
     * Acts only on STATE_ON. It starts the scan with the same Bluetooth and location checks as
     * after a sync; every other state is only logged.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing EXTRA_STATE defaults to BluetoothAdapter.ERROR, which matches no case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        MiteRenLogger.debugTagged("MiteRen_BT", ":::::Bluetooth STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        MiteRenLogger.debugTagged("MiteRen_BT", ":::::Bluetooth STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        MiteRenLogger.debugTagged("MiteRen_BT", ":::::Bluetooth STATE_ON");
                        if (activity.ensureBluetoothEnabled(MiterenFragment.this)) {
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        viewModel.startBluetoothScan();
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        viewModel.startBluetoothScan();
                                    }
                                });
                            } else {
                                viewModel.startBluetoothScan();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        MiteRenLogger.debugTagged("MiteRen_BT", ":::::Bluetooth STATE_TURNING_ON");
                        break;
                }
            }
        }
    };

    /**
     * Called by the view model through SyncCallback. logout runs whenever the dialog is dismissed,
     * not only when OK is pressed.
     */
    @Override
    public void onSessionExpired() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.network_error_title)
                .setMessage(R.string.sing_in_expired)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(dialog -> activity.logout())
                .show();
    }
}
