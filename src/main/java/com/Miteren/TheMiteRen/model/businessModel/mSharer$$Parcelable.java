/*
 * Passes an mSharer through an Android Parcel by writing all fourteen of its package-private
 * fields in a fixed order and reading them back in that order. CREATOR and writeToParcel each open
 * a fresh IdentityCollection before handing off to the static read and write. An instance repeated
 * within one pass travels as only its key and comes back as the same object.
 */
package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class mSharer$$Parcelable
    implements Parcelable, ParcelWrapper<mSharer>
{

    private mSharer sharer;

    public static final Parcelable.Creator<mSharer$$Parcelable> CREATOR = new Parcelable.Creator<mSharer$$Parcelable>() {


        public mSharer$$Parcelable createFromParcel(Parcel parcel) {
            return new mSharer$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public mSharer$$Parcelable[] newArray(int size) {
            return new mSharer$$Parcelable[size] ;
        }

    };

    public mSharer$$Parcelable(mSharer sharer) {
        this.sharer = sharer;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(sharer, parcel, flags, new IdentityCollection());
    }

    public static void write(mSharer sharer, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result other than -1 means this instance was already written in this pass, so only its
        // key is emitted.
        int identity = identityMap.getKey(sharer);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(sharer));
            // This order differs from declaration order. Read below follows this exact sequence of
            // four ints and ten strings, so any change must be made on both sides at once.
            parcel.writeInt(sharer.isAcceptedFlag);
            parcel.writeString(sharer.masterKey);
            parcel.writeInt(sharer.accessRightsFlag);
            // message may be null on a fresh mSharer; Parcel.writeString accepts null, and
            // readString gives it back as null.
            parcel.writeString(sharer.message);
            parcel.writeString(sharer.userId);
            parcel.writeInt(sharer.securityLevel);
            parcel.writeString(sharer.expiryDate);
            parcel.writeInt(sharer.isOwnerFlag);
            parcel.writeString(sharer.sharerName);
            parcel.writeString(sharer.timeCreated);
            parcel.writeString(sharer.id);
            parcel.writeString(sharer.sharedUserWithEmail);
            parcel.writeString(sharer.deviceUUID);
            parcel.writeString(sharer.startDate);
        }
    }

    public int describeContents() {
        return 0;
    }

    public mSharer getParcel() {
        return sharer;
    }

    public static mSharer read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            // Throws when the key is still only reserved, because the matching object has not
            // finished being built.
            if(identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (mSharer) identityMap.get(identity);
        } else {
            // Registered under a reservation before its fields are read, then again under the
            // stream's key when done.
            int reservation = identityMap.reserve();
            mSharer sharer = new mSharer();
            identityMap.put(reservation, sharer);
            sharer.isAcceptedFlag = parcel.readInt();
            sharer.masterKey = parcel.readString();
            sharer.accessRightsFlag = parcel.readInt();
            sharer.message = parcel.readString();
            sharer.userId = parcel.readString();
            sharer.securityLevel = parcel.readInt();
            sharer.expiryDate = parcel.readString();
            sharer.isOwnerFlag = parcel.readInt();
            sharer.sharerName = parcel.readString();
            sharer.timeCreated = parcel.readString();
            sharer.id = parcel.readString();
            sharer.sharedUserWithEmail = parcel.readString();
            sharer.deviceUUID = parcel.readString();
            sharer.startDate = parcel.readString();
            identityMap.put(identity, sharer);
            return sharer;
        }
    }

}
