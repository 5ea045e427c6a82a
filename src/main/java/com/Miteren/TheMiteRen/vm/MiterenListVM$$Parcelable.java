/*
 * Copies a MiterenVM and its list of MiterenViewModel devices into a Parcel and back. Each device
 * goes through MiterenVM$$Parcelable with the shared IdentityCollection, so a device referenced
 * twice is stored once. Unlike HistoryListVM$$Parcelable, syncTotal comes before the list and
 * syncDone after it, so the two layouts are not interchangeable. read restores a null list from
 * size -1 and an empty ArrayList from size 0.
 */
package com.Miteren.TheMiteRen.vm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for MiterenVM. The field order in write must match the order in read
 * exactly.
 */
public class MiterenListVM$$Parcelable implements Parcelable, ParcelWrapper<MiterenVM> {
    private MiterenVM miterenListVM;

    @Override
    public MiterenVM getParcel() {
        return miterenListVM;
    }

    public MiterenListVM$$Parcelable(MiterenVM miterenListVM) {
        this.miterenListVM = miterenListVM;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(miterenListVM, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the key, then for a new instance: syncTotal, the list size, each MiterenViewModel, then
     * syncDone. identityMap is passed to nested writes so a shared instance is written only once.
     */
    public static void write(MiterenVM miterenListVM, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written is only referenced by its key.
        int identity = identityMap.getKey(miterenListVM);
        // A repeated instance is written as its key alone, and read hands back the instance
        // already rebuilt for that key.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The new key goes first so that read can register the rebuilt object under the same
            // number.
            parcel.writeInt(identityMap.put(miterenListVM));
            parcel.writeInt(miterenListVM.syncTotal);
            if (miterenListVM.devices == null) {
                // -1 marks a null list, which read detects with size < 0.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(miterenListVM.devices.size());
                for (MiterenViewModel miterenViewModel: miterenListVM.devices) {
                    // Passing identityMap on means a device already written earlier in this pass
                    // costs only its key.
                    MiterenVM$$Parcelable.write(miterenViewModel, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(miterenListVM.syncDone);
        }
    }

    public static final Creator<MiterenListVM$$Parcelable> CREATOR = new Creator<MiterenListVM$$Parcelable>() {
        @Override
        public MiterenListVM$$Parcelable[] newArray(int size) {
            return new MiterenListVM$$Parcelable[size];
        }

        @Override
        public MiterenListVM$$Parcelable createFromParcel(Parcel parcel) {
            // Each unparcel uses a fresh IdentityCollection, mirroring writeToParcel.
            return new MiterenListVM$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    public static MiterenVM read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        int reservation;
        ArrayList<MiterenViewModel> arrayList;
        if (identityMap.containsKey(identity)) {
            // A reserved but known key is an instance still under construction, which cannot be
            // returned.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (MiterenVM) identityMap.get(identity);
            }
        } else {
            // Holds the new instance in a reserved slot while its fields and devices are read.
            reservation = identityMap.reserve();
            MiterenVM miterenListVM = new MiterenVM();
            identityMap.put(reservation, miterenListVM);
            miterenListVM.syncTotal = parcel.readInt();
            int size = parcel.readInt();
            if (size < 0) {
                arrayList = null;
            } else {
                // Example: a size of 2 reads two devices, each possibly just a key pointing to an
                // earlier one.
                arrayList = new ArrayList<MiterenViewModel>(size);
                for (int index = 0; index < size; index++) {
                    arrayList.add(MiterenVM$$Parcelable.read(parcel, identityMap));
                }
            }
            miterenListVM.devices = arrayList;
            // syncDone is read last because write puts it after the list.
            miterenListVM.syncDone = parcel.readInt();
            // Registers the finished object under the parcel's key so later references resolve to
            // it.
            identityMap.put(identity, miterenListVM);
            return miterenListVM;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
