/*
 * Copies a HistoryVM and its list of HistoryItemVM entries into a Parcel and back. Entries go
 * through HistoryVM$$Parcelable with the same IdentityCollection, so an entry that appears twice
 * is stored once and comes back as one instance. A null list is written as size -1 and an empty
 * one as size 0, so read restores null or an empty ArrayList to match.
 */
package com.Miteren.TheMiteRen.vm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for HistoryVM. The field order in write must match read exactly.
 */
public class HistoryListVM$$Parcelable implements Parcelable, ParcelWrapper<HistoryVM> {
    private HistoryVM historyListVM;

    @Override
    public HistoryVM getParcel() {
        return historyListVM;
    }

    public HistoryListVM$$Parcelable(HistoryVM historyListVM) {
        this.historyListVM = historyListVM;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(historyListVM, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the key, then for a new instance: syncDone, the list size, each HistoryItemVM, then
     * syncTotal. identityMap is passed to nested writes so a shared instance is written only once.
     */
    public static void write(HistoryVM historyListVM, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written is only referenced by its key.
        int identity = identityMap.getKey(historyListVM);
        // An already-written instance costs one int, and read returns the instance it built
        // earlier for that key.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(historyListVM));
            parcel.writeInt(historyListVM.syncDone);
            if (historyListVM.items == null) {
                // Size -1 stands for a null list, and read treats any negative size that way.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(historyListVM.items.size());
                for (HistoryItemVM historyItemVM: historyListVM.items) {
                    // Entries are written in list order, and read appends them in that order, so
                    // the rebuilt list has the same order.
                    HistoryVM$$Parcelable.write(historyItemVM, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(historyListVM.syncTotal);
        }
    }

    public static final Creator<HistoryListVM$$Parcelable> CREATOR = new Creator<HistoryListVM$$Parcelable>() {
        @Override
        public HistoryListVM$$Parcelable[] newArray(int size) {
            return new HistoryListVM$$Parcelable[size];
        }

        @Override
        public HistoryListVM$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh IdentityCollection per unparcel keeps keys from different parcels apart.
            return new HistoryListVM$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    public static HistoryVM read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        int reservation;
        ArrayList<HistoryItemVM> arrayList;
        if (identityMap.containsKey(identity)) {
            // A reserved key means that instance is still being read, so returning it would expose
            // a half-built object.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (HistoryVM) identityMap.get(identity);
            }
        } else {
            reservation = identityMap.reserve();
            HistoryVM historyListVM = new HistoryVM();
            // The instance is held in a reserved slot while its list and counters are read.
            identityMap.put(reservation, historyListVM);
            historyListVM.syncDone = parcel.readInt();
            int size = parcel.readInt();
            if (size < 0) {
                arrayList = null;
            } else {
                // Example: a stored size of 3 reads exactly three entries into a list allocated
                // with capacity 3.
                arrayList = new ArrayList<HistoryItemVM>(size);
                for (int index = 0; index < size; index++) {
                    arrayList.add(HistoryVM$$Parcelable.read(parcel, identityMap));
                }
            }
            historyListVM.items = arrayList;
            // syncTotal comes after all entries, as in write, so reading it earlier would consume
            // an entry's data.
            historyListVM.syncTotal = parcel.readInt();
            // Filed under the parcel's key only once complete, so later references to that key get
            // the full object.
            identityMap.put(identity, historyListVM);
            return historyListVM;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
