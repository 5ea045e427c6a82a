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
 * Parceler wrapper for MiterenVM. Each field is written and read at the same position, so a new
 * field must be added to write and read at matching places.
 */
public class MiterenVM$$Parcelable implements Parcelable, ParcelWrapper<MiterenViewModel> {
    private MiterenViewModel miterenVM;

    @Override
    public MiterenViewModel getParcel() {
        return miterenVM;
    }

    public MiterenVM$$Parcelable(MiterenViewModel miterenVM) {
        this.miterenVM = miterenVM;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(miterenVM, parcel, flags, new IdentityCollection());
    }

    /**
     * Order: miteren, selectedIndex, lastSyncTime, volume, connectionState, batteryLevel,
     * sharedUserCount, ownership, deviceUuid, pendingRefresh, distance, name, pendingUpdate,
     * firmwareVersion, rangeStatus.
     */
    public static void write(MiterenViewModel miterenVM, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written is only referenced by its key.
        int identity = identityMap.getKey(miterenVM);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(miterenVM));
            // Nested models go through their own wrappers with the same identityMap, so instances
            // shared across objects stay shared.
            mMiteren$$Parcelable.write(miterenVM.miteren, parcel, flags, identityMap);
            parcel.writeInt(miterenVM.selectedIndex);
            parcel.writeLong(miterenVM.lastSyncTime);
            parcel.writeInt(miterenVM.volume);
            // Each ObservableField is written as -1 when the field is null, or 1 followed by its
            // current string. Only the string travels; read wraps it in a new ObservableField.
            if (miterenVM.connectionState == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenVM.connectionState.get());
            }
            if (miterenVM.batteryLevel == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenVM.batteryLevel.get());
            }
            if (miterenVM.sharedUserCount == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenVM.sharedUserCount.get());
            }
            mOwnership$$Parcelable.write(miterenVM.ownership, parcel, flags, identityMap);
            if (miterenVM.deviceUuid == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenVM.deviceUuid.get());
            }
            // Booleans are written as 1 or 0.
            parcel.writeInt((miterenVM.pendingRefresh) ? 1 : 0);
            if (miterenVM.distance == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenVM.distance.get());
            }
            if (miterenVM.name == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenVM.name.get());
            }
            parcel.writeInt((miterenVM.pendingUpdate) ? 1 : 0);
            // A plain String has no marker; Parcel.writeString encodes null on its own.
            parcel.writeString(miterenVM.firmwareVersion);
            if (miterenVM.rangeStatus == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeString(miterenVM.rangeStatus.get());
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
            return new MiterenVM$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    /**
     * Mirrors write. Any change in order here shifts every later read and corrupts the remaining
     * fields.
     */
    public static MiterenViewModel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        int reservation;
        ObservableField<String> connectionState;
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (MiterenViewModel) identityMap.get(identity);
            }
        } else {
            reservation = identityMap.reserve();
            MiterenViewModel miterenVM = new MiterenViewModel();
            identityMap.put(reservation, miterenVM);
            miterenVM.miteren = mMiteren$$Parcelable.read(parcel, identityMap);
            miterenVM.selectedIndex = parcel.readInt();
            miterenVM.lastSyncTime = parcel.readLong();
            miterenVM.volume = parcel.readInt();
            // A negative marker means the field itself was null; otherwise the next value is its
            // string.
            if (parcel.readInt() < 0) {
                connectionState = null;
            } else {
                connectionState = new ObservableField<String>(parcel.readString());
            }
            miterenVM.connectionState = connectionState;
            ObservableField<String> batteryLevel;
            if (parcel.readInt() < 0) {
                batteryLevel = null;
            } else {
                batteryLevel = new ObservableField<String>(parcel.readString());
            }
            miterenVM.batteryLevel = batteryLevel;
            ObservableField<String> sharedUserCount;
            if (parcel.readInt() < 0) {
                sharedUserCount = null;
            } else {
                sharedUserCount = new ObservableField<String>(parcel.readString());
            }
            miterenVM.sharedUserCount = sharedUserCount;
            ObservableField<String> deviceUuid;
            // ownership is read here, between sharedUserCount and deviceUuid, to match its
            // position in write.
            miterenVM.ownership = mOwnership$$Parcelable.read(parcel, identityMap);
            if (parcel.readInt() < 0) {
                deviceUuid = null;
            } else {
                deviceUuid = new ObservableField<String>(parcel.readString());
            }
            miterenVM.deviceUuid = deviceUuid;
            // Only 1 reads as true.
            miterenVM.pendingRefresh = parcel.readInt() == 1;
            ObservableField<String> distance;
            if (parcel.readInt() < 0) {
                distance = null;
            } else {
                distance = new ObservableField<String>(parcel.readString());
            }
            miterenVM.distance = distance;
            ObservableField<String> name;
            if (parcel.readInt() < 0) {
                name = null;
            } else {
                name = new ObservableField<String>(parcel.readString());
            }
            miterenVM.name = name;
            miterenVM.pendingUpdate = parcel.readInt() == 1;
            miterenVM.firmwareVersion = parcel.readString();
            ObservableField<String> rangeStatus;
            if (parcel.readInt() < 0) {
                rangeStatus = null;
            } else {
                rangeStatus = new ObservableField<String>(parcel.readString());
            }
            miterenVM.rangeStatus = rangeStatus;
            // Stored under the parcel key once fully read, so later references to this key return
            // this instance.
            identityMap.put(identity, miterenVM);
            return miterenVM;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
