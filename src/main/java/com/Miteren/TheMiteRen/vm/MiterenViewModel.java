/*
 * Backs one device's screens and list items: it wraps a device model and mirrors its name, UUID,
 * shared-user count and status into observable fields. User actions go either to the REST api or
 * to the Bluetooth connection that the scanner holds for this device. Each api method first copies
 * the bound fields back into the model through buildDevice, sends the model, and saves it to the
 * local repository in its callbacks; failed refreshes, updates and unlinks are marked with an
 * offline status. Bluetooth commands look up the connection by the formatted device UUID and do
 * nothing when there is none. Static binding helpers turn the status strings into text, colours
 * and backgrounds.
 */
package com.Miteren.TheMiteRen.vm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.databinding.ObservableField;
import android.graphics.Typeface;
import android.location.Location;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.connection.DeviceConnection;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.connection.MicUtil;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.model.apiModel.mMessage;
import com.Miteren.TheMiteRen.model.businessModel.mMiteren;
import com.Miteren.TheMiteRen.model.businessModel.mOwnership;
import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.util.ProgressBarHelper;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

public class MiterenViewModel extends BaseViewModel {
    @Inject MiterenApiService api;
    @Inject AppPreferences prefs;
    @Inject MiterenScanner deviceManager;
    @Inject MiterenRepository repository;

    String firmwareVersion;

    public ObservableField<String> name = new ObservableField<>();
    public ObservableField<String> rangeStatus = new ObservableField<>();
    public ObservableField<String> deviceUuid = new ObservableField<>();
    public ObservableField<String> connectionState = new ObservableField<>();
    public ObservableField<String> sharedUserCount = new ObservableField<>();
    public ObservableField<String> batteryLevel = new ObservableField<>();
    public ObservableField<String> distance = new ObservableField<>();
    // Further names the bindings and screens use: serial is the device UUID, status the range status
    public ObservableField<String> serial = deviceUuid;
    /**
     * serial and status are the same objects as deviceUuid and rangeStatus, so a value set through
     * either name reaches the bindings of both.
     */
    public ObservableField<String> status = rangeStatus;
    public int lockStatus = -1;
    public int tsaEnabled=0;

    public boolean lowBatteryAlerted = false;
    public boolean veryLowBatteryAlerted = false;
    public long snoozeUntil = 0;

    public mMiteren miteren;
    public mOwnership ownership;

    public MiterenViewModel() {
        // Both constructors inject before touching miteren, and bindInitialValues needs miteren
        // set because it reads the model's name, UUID and shared-user count.
        ensureInjected();
        miteren = new mMiteren();
        ownership = null;
        bindInitialValues();
    }

    public MiterenViewModel(mMiteren device) {
        ensureInjected();
        this.miteren = device;
        ownership = null;
        bindInitialValues();
    }

    private void ensureInjected() {
        // Any missing field triggers injection of all four through the component from
        // BaseViewModel.
        if (api == null || prefs==null || deviceManager==null || repository==null) {
            getComponent().injectDeviceDetailViewModel(this);
        }
    }

    private void bindInitialValues() {
        name.set(miteren.getName());
        // Range, connection, distance and battery start from placeholder strings;
        // setBatteryProgress reads "N/A" as a level of 0.
        rangeStatus.set("NOT IN RANGE");
        deviceUuid.set(miteren.getDeviceUUID());
        connectionState.set("INIT");
        distance.set("-");
        sharedUserCount.set(String.valueOf(miteren.getSharedUserCount()));
        batteryLevel.set("N/A");
        lockStatus = -1;
    }

    /**
     * Copies the bound name and shared-user count back into the model along with the stored user
     * id; every api call below runs this first, so edits made in the bound fields are sent.
     * sharedUserCount must hold an integer string, as bindInitialValues and refreshMiteren set it,
     * or parseInt throws.
     */
    public mMiteren buildDevice() {
        miteren.setUserId(prefs.getUserId());
        miteren.setName(name.get());
        miteren.setSharedUserCount(Integer.parseInt(sharedUserCount.get()));
        return miteren;
    }
    public void setDevicePicture(String devicePicture) {
        miteren.setDevicePicture(devicePicture);
    }
    public void setFirmwareVersion(String fwVers) { this.firmwareVersion = fwVers; }
    public boolean isNewFirmware(){
        boolean is_newFirm =false;
        if ( this.firmwareVersion == null){
            return false;
        }
        // Only these two version strings count as old; any other non-null version is treated as
        // new.
        if (this.firmwareVersion.equals("fw-r1.6.18") || this.firmwareVersion.equals("fw-r1.6.20")){
            MiteRenLogger.debugTagged("Skyhook_BT", "Old" + this.firmwareVersion);
            is_newFirm =false;
        }else {
            MiteRenLogger.debugTagged("Skyhook_BT", "New " + this.firmwareVersion);
            is_newFirm =true;
        }
        return is_newFirm;
    }
    public void setTone(int tone) {
        miteren.setTone(tone);
    }
    public void setAlertLevel(int level) {
        miteren.setAlertLevel(level);
    }
    public void setPhoneAlert(boolean phoneAlert) {
        prefs.setPhoneAlert(phoneAlert);
    }
    public boolean isPhoneAlertEnabled() { return prefs.isPhoneAlert(); }
    public void setMiterenAlert(boolean miterenAlert) {
        prefs.setMiterenAlert(miterenAlert);
    }
    public boolean isMiterenAlertEnabled() {
        return prefs.isMiterenAlert();
    }
    public void setLocation(Location loc) {
        // A null location stores 0, 0 rather than keeping the previous coordinates.
        if (loc != null) {
            miteren.setLatitude(loc.getLatitude());
            miteren.setLongitude(loc.getLongitude());
        } else {
            miteren.setLatitude(0);
            miteren.setLongitude(0);
        }
    }

    /**
     * findDeviceHelper can return null: this method, resetToFactory, readTsaLockStatus and
     * unpairDevice then send nothing.
     */
    public void setTsaEnabled(int tsaEnabled){
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) helper.setTsaEnabled((byte) tsaEnabled);
        // The field is updated whether or not a command was sent to the device.
        this.tsaEnabled = tsaEnabled;
    }

    public void resetToFactory() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) helper.resetToFactory();
    }

    public void readTsaLockStatus() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) helper.readTsaLockStatus();
    }

    public void saveMiteren() {
        repository.save(miteren);
    }

    public String getLastSeen() {
        // Parses the stored last-seen text, shifts it by the default zone offset and formats it as
        // dd/MM/yy HH:mm; text that cannot be parsed becomes timestamp 0 before the shift.
        return timestampToDisplayTime(UTCTimestampToLocal(formattedTimeToTimestamp(miteren.getLastSeenTime())));
    }

    public void refreshMiteren(ResultCallback listener) {
        // Reload directly from the api; on failure mark the local copy with an offline status
        buildDevice();
        api.fetchDevice(miteren).enqueue(new ApiCallback<mMiteren>(listener) {
            @Override
            public void onResponse(Call<mMiteren> call, Response<mMiteren> response) {
                // The response replaces the model object itself; name, UUID and shared-user count
                // are rebound from it, while range, battery and connection fields keep their
                // values.
                miteren = response.body();
                //clear previous offline status
                miteren.setOffline_status(null);
                repository.save(miteren);
                name.set(miteren.getName());
                deviceUuid.set(miteren.getDeviceUUID());
                sharedUserCount.set(String.valueOf(miteren.getSharedUserCount()));
            }
            @Override
            public void onFailure(Call<mMiteren> call, Throwable t) {
                super.onFailure(call, t);
                // A failed refresh stores offline status 1 on the local copy; updateMiteren uses 2
                // and unlinkMiteren 3, and a success in those two clears it to null.
                miteren.setOffline_status(1);
                repository.save(miteren);
            }
        });
    }

    public void save(ResultCallback listener) {
        // Claims the device under the current user's email and name; the repository receives the
        // local model on both outcomes, and the response body is not read.
        buildDevice();
        miteren.setMarkedByEmail(prefs.getUserEmail());
        miteren.setMarkedByUsername(prefs.getUserName());
        api.claimDevice(miteren).enqueue(new ApiCallback<mMiteren>(listener) {
            @Override
            public void onResponse(Call<mMiteren> call, Response<mMiteren> response) {
                repository.save(miteren);
            }

            @Override
            public void onFailure(Call<mMiteren> call, Throwable t) {
                super.onFailure(call, t);
                repository.save(miteren);
            }
        });
    }
    public void updateMiteren(String name, String picture, int alertLevel, int tone, ResultCallback listener) {
        buildDevice();
        // null / -1 keep the stored value; the edited values travel in the body
        if (name != null) miteren.setName(name);
        if (picture != null) miteren.setDevicePicture(picture);
        if (alertLevel >= 0) miteren.setAlertLevel(alertLevel);
        if (tone >= 0) miteren.setTone(tone);
        // tone and alertLevel go to the api as given, so -1 is sent when the caller keeps the
        // stored value.
        api.updateDevice(prefs.getUserEmail(), prefs.getUserId(), tone, alertLevel, miteren).enqueue(new ApiCallback<mMiteren>(listener) {
            @Override
            public void onResponse(Call<mMiteren> call, Response<mMiteren> response) {
                miteren.setOffline_status(null);
                repository.save(miteren);
            }

            @Override
            public void onFailure(Call<mMiteren> call, Throwable t) {
                super.onFailure(call, t);
                miteren.setOffline_status(2);
                repository.save(miteren);
            }
        });
    }
    public void unlinkMiteren(ResultCallback listener) {
        buildDevice();
        api.unlinkDevice(miteren).enqueue(new ApiCallback<mMiteren>(listener) {
            @Override
            public void onResponse(Call<mMiteren> call, Response<mMiteren> response) {
                miteren.setOffline_status(null);
                repository.save(miteren);
            }

            @Override
            public void onFailure(Call<mMiteren> call, Throwable t) {
                super.onFailure(call, t);
                miteren.setOffline_status(3);
                repository.save(miteren);
            }
        });
    }
    public void transferMiteren(ResultCallback listener) {
        buildDevice();
        // As with save, the local model is stored on both outcomes without reading the response.
        api.transferDevice(miteren).enqueue(new ApiCallback<mMiteren>(listener) {
            @Override
            public void onResponse(Call<mMiteren> call, Response<mMiteren> response) {
                repository.save(miteren);
            }

            @Override
            public void onFailure(Call<mMiteren> call, Throwable t) {
                super.onFailure(call, t);
                repository.save(miteren);
            }
        });
    }

    public void addMiteren(ResultCallback listener) {
        buildDevice();
        // Only a success saves locally; a failure is left to ApiCallback's own handling.
        api.insertDevice(miteren).enqueue(new ApiCallback<mMiteren>(listener) {
            @Override
            public void onResponse(Call<mMiteren> call, Response<mMiteren> response) {
                repository.save(miteren);
            }
        });
    }

    /*
     * Message Methods
     */
    public void sendMessage(String messageId, ResultCallback listener) {
        api.sendMessage(messageId).enqueue(new ApiCallback<mMessage>(listener) {
            @Override
            public void onResponse(Call<mMessage> call, Response<mMessage> response) {
                // Once the server accepts the message, the local message state and the stored
                // messages for this UUID are cleared. The connection gets disconnect policy 0,
                // which isDeviceIdle treats as idle, and refreshDeviceState asks the scanner to
                // disconnect this device.
                repository.resetMessage(miteren);
                repository.deleteMessages(miteren.getDeviceUUID());
                // There may be no connection for the device.
                DeviceConnection helper = findDeviceHelper();
                if (helper != null) helper.setDisconnectPolicy(0);
                refreshDeviceState();
            }
        });
    }
    public void deleteMessage(String messageId, ResultCallback listener) {
        // Runs the same local cleanup as sendMessage once the server has deleted the message.
        api.deleteMessage(messageId).enqueue(new ApiCallback<mMessage>(listener) {
            @Override
            public void onResponse(Call<mMessage> call, Response<mMessage> response) {
                repository.resetMessage(miteren);
                repository.deleteMessages(miteren.getDeviceUUID());
                DeviceConnection helper = findDeviceHelper();
                if (helper != null) helper.setDisconnectPolicy(0);
                refreshDeviceState();
            }
        });
    }
    public void sendLocationMessage(String deviceUUID, double latitude, double longitude, String deviceName, ResultCallback listener) {
        // The response body is not used here.
        api.sendLocationMessage(deviceUUID, latitude, longitude, deviceName).enqueue(new ApiCallback<mMessage>(listener) {
            @Override
            public void onResponse(Call<mMessage> call, Response<mMessage> response) {
            }
        });
    }

    /*
     * Ownership methods
     */
    public void fetchOwnership(ResultCallback listener) {
        api.getOwnership(prefs.getUserId(), miteren.getDeviceUUID()).enqueue(new ApiCallback<mOwnership>(listener) {
            @Override
            public void onResponse(Call<mOwnership> call, Response<mOwnership> response) {
                // ownership stays null until this call succeeds.
                ownership = response.body();
            }
        });
    }


    /*
     * Device helper methods.
     */
    public MiterenViewModel findByUuid(String address) {
        // Looks the address up exactly as given, whereas findDeviceHelper formats the UUID first;
        // the result is the view model the connection holds, which need not be this instance.
        DeviceConnection deviceHelper = deviceManager.deviceHelpers.get(address);
        if(deviceHelper!=null) {
            return deviceHelper.getViewModel();
        }
        MiteRenLogger.error("deviceHelper " + address + " not found!!!");
        return null;
    }
    public boolean isCurrentDevice(String address) { return address != null && deviceManager.isPairResult(address); }
    public void cancelOtherPairings(String address) { deviceManager.cancelOtherPairings(address); }
    public void enableScanning() { deviceManager.startScan(true); }
    public void startPreScan(){deviceManager.startPreScan();}
    public void stopPreScan(){deviceManager.stopPreScan();}
    /**
     * Pairing is stopped before the DFU scan starts.
     */
    public void startDfuScan() { deviceManager.stopPairing(); deviceManager.startDfuScan(); }
    public void startConnection() {
        // A device without a UUID queues nothing but still starts the pending connections.
        String address = miteren.getDeviceUUID() == null ? null : MiterenScanner.formatAddress(miteren.getDeviceUUID());
        if ( address != null) {
            deviceManager.queueConnection(address);
        }
        deviceManager.startConnects();
    }

    public void disconnect(String address){
        deviceManager.forget(address);
    }

    /**
     * Treats states 9, 1 and 10, and an address not found in the map, as unavailable.
     */
    public boolean isConnected(String address){
        DeviceConnection deviceConnection=deviceManager.deviceHelpers.get(address);
        return deviceConnection != null && deviceConnection.getState() != 9 && deviceConnection.getState() != 1 && deviceConnection.getState() != 10;
    }
    public void unpairDevice() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) deviceManager.unpair(helper);
    }
    public void refreshDeviceState() {
        deviceManager.disconnectDevices(MiterenScanner.formatAddress(miteren.getDeviceUUID()), true);
    }
    public void stopPairing() {
        deviceManager.stopPairing();
    }
    private DeviceConnection findDeviceHelper() {
        if (miteren.getDeviceUUID() == null) {
            MiteRenLogger.error("No Device UUID for this VM");
            return null;
        }
        // Connections are keyed by the formatted address, so the raw UUID is converted before the
        // lookup.
        DeviceConnection helper = deviceManager.deviceHelpers.get(MiterenScanner.formatAddress(miteren.getDeviceUUID()));
        if (helper == null) {
            MiteRenLogger.error("Couldn't find device helper " + MiterenScanner.formatAddress(miteren.getDeviceUUID()) + ", already closed?");
        }
        return deviceManager.deviceHelpers.get(MiterenScanner.formatAddress(miteren.getDeviceUUID()));
    }
    public BluetoothDevice getBluetoothDevice() {
        return (findDeviceHelper() != null ? findDeviceHelper().getDevice() : null);
    }
    public boolean isDeviceIdle(String address) {
        DeviceConnection helper = deviceManager.deviceHelpers.get(address);
        if (helper != null) {
            // Policy 0 counts as idle, and an address with no connection also counts as idle;
            // keepConnection sets 1, and the message callbacks set 0 again.
            return helper.getDisconnectPolicy() == 0;
        }
        return true;
    }

    public void keepConnection() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            helper.setDisconnectPolicy(1);
        }
    }

    public void readFirmwareVersion() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            helper.readFirmwareVersion();
        }
    }


    public void verifyPasscode(){
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            helper.readChallenge(true);
        }
    }
    public void readLockStatus(){
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            helper.readLockStatus();
        }
    }

    public void startAlarm() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            // Passes true only when the stored tone is 2.
            helper.startAlarm(miteren.getTone() == 2);
        }
    }

    public void stopAlarm() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            helper.stopAlarm();
        }
    }

    public void unlock() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            helper.unlock();
        }
        // uploadPending is raised even when no connection was found.
        deviceManager.uploadPending = true;
    }

    public void lock() {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            helper.lock();
        }
    }

    // Encodes the pattern as run lengths of consecutive identical directions
    public void sendLeftRightPattern(List<String> pattern) {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            String last = "";
            // The six bytes hold up to six runs, and unused trailing bytes stay 0. Example: Left,
            // Left, Right, Left gives runs 2, 1 and 1, so command is {2, 1, 1, 0, 0, 0}.
            byte command[] = new byte[6];
            int commandIndex = 0;
            int secondsInCurrentDir = 0;

            // Each change of direction writes the length of the run that just ended, kept as its
            // low 8 bits, and starts a new run at 1. The final run is written after the loop, so
            // an empty pattern sends six zero bytes.
            for (int dir_i = 0; dir_i < pattern.size(); dir_i++) {
                if (dir_i == 0) {
                    //First element
                    if (pattern.get(dir_i).equals("Left")) {
                        //starting on Left pad starts at index 0
                        secondsInCurrentDir = 1;
                    } else if (pattern.get(dir_i).equals("Right")) {
                        //starting on Right pad starts at index 1,
                        //index 0 is set to 0 explicitly
                        command[0] = 0;
                        // Example: Right, Right, Left gives {0, 2, 1, 0, 0, 0}.
                        commandIndex = 1;
                        secondsInCurrentDir = 1;
                    }
                } else {
                    if (last.equals(pattern.get(dir_i))) {
                        secondsInCurrentDir += 1;
                    } else {
                        //Direction has changed
                        command[commandIndex] = (byte) (secondsInCurrentDir & 0x000000FF);
                        commandIndex++;
                        //Set current duration to 1 for this second in the new dir
                        secondsInCurrentDir = 1;
                    }
                }
                last = pattern.get(dir_i);
            }
            //Set last number in secondsInCurrentDir into array
            command[commandIndex] = (byte) (secondsInCurrentDir & 0x000000FF);
            helper.setManualUnlockCode(command);
        }
    }

    public void sendTimeout(int timeout) {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            byte timeoutBytes[] = new byte[2];
            // Big-endian 16 bits: 300 (0x012C) gives {0x01, 0x2C}, and any bits above the low 16
            // are dropped.
            timeoutBytes[0]=(byte) ((timeout>>8)&0x000000ff);
            timeoutBytes[1]=(byte) ((timeout>>0)&0x000000ff);
            helper.setShutDownTime(timeoutBytes);
        }
    }

    public byte[] getBleCommand(boolean enable) {
        // true generates a new key through MicUtil and false returns the factory key;
        // sendBleCommand passes the result to rekey.
        return enable ? MicUtil.generateKey(): MicUtil.factoryKey();
    }

    public void sendBleCommand(boolean enable) {
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            byte[] cmd = getBleCommand(enable);
            helper.rekey(cmd);
        }
    }

    public void sendDfuOpCode(){
        DeviceConnection helper = findDeviceHelper();
        if(helper!=null) {
            helper.sendDfuOpCode();
        }
    }

    public int getSignalStrength() {
        DeviceConnection helper = findDeviceHelper();
        // With no connection, the reported level is 1.
        return helper != null ?  helper.getRssiLevel() : 1;
    }

    /*
     * BINDING UTILS
     */

    public static void setStatusText(TextView view, String text) {
        // Maps the three upper-case range states to display text; any other string is shown
        // unchanged.
        switch (text) {
            case "IN RANGE":
                text = "In-Range";
                break;
            case "NOT IN RANGE":
                text = "Not Connected";
                break;
            case "CONNECTED":
                text = "Connected";
                break;
        }
        view.setText(text);
    }

    public static void setLabel(TextView view, String status) {
        // Lower-cases first, so the upper-case rangeStatus values match these cases and the label
        // shows lower-case text; any status that matches none of them gets the navy style.
        status=status.toLowerCase();
        view.setText(status);
        switch(status) {

            case "connected":
                view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.brand_blue));
                view.setBackgroundResource(R.drawable.bg_listitem_miteren_status_blue);
                break;
            case "in range":
                view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.brand_yellow));
                view.setBackgroundResource(R.drawable.bg_listitem_miteren_status_yellow);
                break;
            case "not in range":
            default:
                view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.brand_navy));
                view.setBackgroundResource(R.drawable.bg_listitem_miteren_status_navy);
                break;
        }
    }

    public static void setIcon(ImageView view, String status) {
        status=status.toLowerCase();
        // Uses the same lower-case matching as setLabel, with grey as the fallback.
        switch(status) {
            case "connected":
                view.setBackgroundResource(R.drawable.bg_listitem_miteren_image_blue);
                break;
            case "in range":
                view.setBackgroundResource(R.drawable.bg_listitem_miteren_image_yellow);
                break;
            case "not in range":
            default:
                view.setBackgroundResource(R.drawable.bg_listitem_miteren_image_grey);
                break;
        }
    }

    public static void setRangeStatus(TextView view, String name, String rangeStatus) {
        setStatusText(view, rangeStatus);
    }

    public static void setSharedUsersText(TextView view, String name, String count) {
        Context context = view.getContext();
        // count must be an integer string, as sharedUserCount holds; 0 shows the not-shared text.
        int countValue = Integer.valueOf(count);

        if(countValue == 0){
            view.setText(context.getString(R.string.abs_not_shared));
        } else{
            // Names longer than 25 characters are cut to 25 plus "...", so a 30-character name
            // becomes 28 characters.
            if(name.length() > 25){
                name = name.substring(0, 25) + "...";
            }
            String strShareWith = String.format(context.getString(R.string.abs_sharing_with), name.trim());
            String strNFriends = String.format(context.getResources().getQuantityString(R.plurals.abs_n_friends, countValue), countValue);
            String fullMessage = strShareWith + strNFriends;

            SpannableString spannableString = new SpannableString(fullMessage);
            // The friends part is appended last, so the span from its first index to the end
            // colours and bolds that part.
            int start = fullMessage.indexOf(strNFriends);
            int end = fullMessage.length();

            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.listitem_text_highlight_blue)), start, end, 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);

            view.setText(spannableString);
        }
    }

    public static void setBatteryProgress(ProgressBar view, String level) {
        int batteryLevel = 0;
        if (!level.equals("N/A")) {
            // Drops the last character before parsing, so "80%" gives 80.
            batteryLevel = Integer.valueOf(level.substring(0, level.length() - 1));
        }
        ProgressBarHelper.setProgressColored(view, batteryLevel);
    }

    public static void setTextInput(TextInputEditText view, String text) {
        view.setText(text);
    }
}
