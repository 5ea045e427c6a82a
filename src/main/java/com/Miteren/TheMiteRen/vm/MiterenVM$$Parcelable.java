/*
 * Copies a MiterenViewModel into a Parcel and back, field by field, with the device and ownership
 * models handed to their own wrappers through the same IdentityCollection. Each nullable
 * ObservableField<String> becomes a presence flag followed by its string. Primitives are written
 * as they are and booleans as 1 or 0. firmwareVersion is a plain String that relies on Parcel's
 * own null handling. read rebuilds the fields in write's order and registers the finished object
 * under its key.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;

import com.Miteren.TheMiteRen.model.businessModel.mMiteren$$Parcelable;
import com.Miteren.TheMiteRen.model.businessModel.mOwnership$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for MiterenViewModel. Each field is written and read at the same position, so a new
 * field must be added to write and read at matching places.
 */
public class MiterenVM$$Parcelable implements Parcelable, ParcelWrapper<MiterenViewModel> {
    private MiterenViewModel miterenViewModel;

    @Override
    public MiterenViewModel getParcel() {
        return miterenViewModel;
    }

    public MiterenVM$$Parcelable(MiterenViewModel miterenViewModel) {
        this.miterenViewModel = miterenViewModel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(miterenViewModel, parcel, flags, new IdentityCollection());
    }

    /**
     * Order: miteren, lockStatus, snoozeUntil, tsaEnabled, connectionState, batteryLevel,
     * sharedUserCount, ownership, deviceUuid, veryLowBatteryAlerted, distance, name, lowBatteryAlerted,
     * firmwareVersion, rangeStatus.
     */
    public static void write(MiterenViewModel miterenViewModel, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written is only referenced by its key.
        int identity = identityMap.getKey(miterenViewModel);
        // A model already written in this pass is reduced to its key, so one instance referenced
        // from two lists comes back as one object.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the key that read later files this instance under.
            parcel.writeInt(identityMap.put(miterenViewModel));
            // The nested model shares identityMap, so an mMiteren already written elsewhere in the
            // pass appears here only as its key.
            mMiteren$$Parcelable.write(miterenViewModel.miteren, parcel, flags, identityMap);
            parcel.writeInt(miterenViewModel.lockStatus);
            // snoozeUntil is a long and occupies 8 bytes, so read must use readLong at this exact
            // position or every later field shifts.
            parcel.writeLong(miterenViewModel.snoozeUntil);
            parcel.writeInt(miterenViewModel.tsaEnabled);
            // -1 means null and 1 means a string follows, a pattern that every ObservableField
            // below repeats.
            if (miterenViewModel.connectionState == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenViewModel.connectionState.get());
            }
            if (miterenViewModel.batteryLevel == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenViewModel.batteryLevel.get());
            }
            if (miterenViewModel.sharedUserCount == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenViewModel.sharedUserCount.get());
            }
            // Ownership sits between sharedUserCount and deviceUuid, and read consumes it at that
            // same point.
            mOwnership$$Parcelable.write(miterenViewModel.ownership, parcel, flags, identityMap);
            if (miterenViewModel.deviceUuid == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenViewModel.deviceUuid.get());
            }
            // A boolean becomes 1 or 0, and read counts only 1 as true.
            parcel.writeInt((miterenViewModel.veryLowBatteryAlerted) ? 1 : 0);
            if (miterenViewModel.distance == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenViewModel.distance.get());
            }
            if (miterenViewModel.name == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenViewModel.name.get());
            }
            parcel.writeInt((miterenViewModel.lowBatteryAlerted) ? 1 : 0);
            // No flag is needed because Parcel.writeString accepts null and readString returns it
            // as null.
            parcel.writeString(miterenViewModel.firmwareVersion);
            if (miterenViewModel.rangeStatus == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenViewModel.rangeStatus.get());
            }
        }
    }

    public static final Creator<MiterenVM$$Parcelable> CREATOR = new Creator<MiterenVM$$Parcelable>() {
        @Override
        public MiterenVM$$Parcelable[] newArray(int size) {
            return new MiterenVM$$Parcelable[size];
        }

        @Override
        public MiterenVM$$Parcelable createFromParcel(Parcel parcel) {
            // Every unparcel starts with a fresh IdentityCollection, as writeToParcel does.
            return new MiterenVM$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    public static MiterenViewModel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        int reservation;
        ObservableField<String> connectionState;
        if (identityMap.containsKey(identity)) {
            // A reserved key belongs to a model still being read, so handing it out would give a
            // half-built object.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (MiterenViewModel) identityMap.get(identity);
            }
        } else {
            // The instance is held in a reserved slot while the nested models and fields below are
            // read.
            reservation = identityMap.reserve();
            MiterenViewModel miterenViewModel = new MiterenViewModel();
            identityMap.put(reservation, miterenViewModel);
            // The nested model is read first to match write, and with the same map, so a shared
            // mMiteren resolves to one instance.
            miterenViewModel.miteren = mMiteren$$Parcelable.read(parcel, identityMap);
            miterenViewModel.lockStatus = parcel.readInt();
            // readLong pairs with writeLong above, and a readInt here would misalign every
            // following field.
            miterenViewModel.snoozeUntil = parcel.readLong();
            miterenViewModel.tsaEnabled = parcel.readInt();
            if (parcel.readInt() < 0) {
                connectionState = null;
            } else {
                // A present flag always produces a new ObservableField wrapping the string read.
                connectionState = new ObservableField<String>(parcel.readString());
            }
            miterenViewModel.connectionState = connectionState;
            ObservableField<String> batteryLevel;
            if (parcel.readInt() < 0) {
                batteryLevel = null;
            } else {
                batteryLevel = new ObservableField<String>(parcel.readString());
            }
            miterenViewModel.batteryLevel = batteryLevel;
            ObservableField<String> sharedUserCount;
            if (parcel.readInt() < 0) {
                sharedUserCount = null;
            } else {
                sharedUserCount = new ObservableField<String>(parcel.readString());
            }
            miterenViewModel.sharedUserCount = sharedUserCount;
            ObservableField<String> deviceUuid;
            // Ownership is read before the deviceUuid flag, matching write, even though the
            // deviceUuid local is declared just above.
            miterenViewModel.ownership = mOwnership$$Parcelable.read(parcel, identityMap);
            if (parcel.readInt() < 0) {
                deviceUuid = null;
            } else {
                deviceUuid = new ObservableField<String>(parcel.readString());
            }
            miterenViewModel.deviceUuid = deviceUuid;
            // Any value other than 1 reads as false, including 0.
            miterenViewModel.veryLowBatteryAlerted = parcel.readInt() == 1;
            ObservableField<String> distance;
            if (parcel.readInt() < 0) {
                distance = null;
            } else {
                distance = new ObservableField<String>(parcel.readString());
            }
            miterenViewModel.distance = distance;
            ObservableField<String> name;
            if (parcel.readInt() < 0) {
                name = null;
            } else {
                name = new ObservableField<String>(parcel.readString());
            }
            miterenViewModel.name = name;
            miterenViewModel.lowBatteryAlerted = parcel.readInt() == 1;
            // Read with no flag because write stored it directly with writeString.
            miterenViewModel.firmwareVersion = parcel.readString();
            ObservableField<String> rangeStatus;
            if (parcel.readInt() < 0) {
                rangeStatus = null;
            } else {
                rangeStatus = new ObservableField<String>(parcel.readString());
            }
            miterenViewModel.rangeStatus = rangeStatus;
            // Filed under the parcel's key only after every field is read, so later references to
            // that key get the complete model.
            identityMap.put(identity, miterenViewModel);
            return miterenViewModel;
        }
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }
}
