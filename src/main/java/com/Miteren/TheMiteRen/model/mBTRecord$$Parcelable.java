/*
 * Wraps an mBTRecord so it can travel in an Android Parcel. CREATOR calls read and writeToParcel
 * calls write, each with a fresh IdentityCollection. Within one pass, an instance that is seen
 * again is sent as its integer key instead of its fields.
 */
package com.Miteren.TheMiteRen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class mBTRecord$$Parcelable implements Parcelable, ParcelWrapper<mBTRecord> {
    private mBTRecord record;
    public static final Parcelable.Creator<mBTRecord$$Parcelable> CREATOR = new Parcelable.Creator<mBTRecord$$Parcelable>() {
        public mBTRecord$$Parcelable createFromParcel(Parcel parcel) {
            return new mBTRecord$$Parcelable(mBTRecord$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public mBTRecord$$Parcelable[] newArray(int size) {
            return new mBTRecord$$Parcelable[size];
        }
    };

    public mBTRecord$$Parcelable(mBTRecord record) {
        this.record = record;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.record, parcel, flags, new IdentityCollection());
    }

    public static void write(mBTRecord record, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(record);
        // An instance that was already written is sent as its key alone; a new one gets a fresh
        // key followed by its fields.
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(record));
            // The fields are written as eventCode, id, timestamp; read must take them in this same
            // order, or the values land in the wrong fields.
            parcel.writeInt(record.eventCode);
            parcel.writeInt(record.id);
            parcel.writeLong(record.timestamp);
        }

    }

    public int describeContents() {
        return 0;
    }

    public mBTRecord getParcel() {
        return this.record;
    }

    public static mBTRecord read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known key points either to a record still being built, which means a loop, or to a
        // finished record, which is returned shared.
        if(identityMap.containsKey(identity)) {
            if(identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (mBTRecord)identityMap.get(identity);
            }
        } else {
            // The reserved key marks this record as under construction until its fields are read.
            int key = identityMap.reserve();
            mBTRecord record = new mBTRecord();
            identityMap.put(key, record);
            record.eventCode = parcel.readInt();
            record.id = parcel.readInt();
            record.timestamp = parcel.readLong();
            identityMap.put(identity, record);
            return record;
        }
    }
}
