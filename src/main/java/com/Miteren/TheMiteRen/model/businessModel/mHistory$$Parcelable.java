/*
 * Lets an mHistory travel through an Android Parcel by wrapping it and writing its fields in a
 * fixed order, using Parceler's IdentityCollection. writeToParcel and CREATOR each start a fresh
 * identity map, then hand off to the static write and read. Those two must stay mirror images:
 * every value, including the null marker for offline_updated, is read back in the position it was
 * written.
 */
package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class mHistory$$Parcelable
    implements Parcelable, ParcelWrapper<mHistory>
{

    private mHistory history;

    public static final Parcelable.Creator<mHistory$$Parcelable> CREATOR = new Parcelable.Creator<mHistory$$Parcelable>() {


        public mHistory$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel is decoded with its own identity map, so keys from one parcel never
            // resolve to objects from another.
            return new mHistory$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public mHistory$$Parcelable[] newArray(int size) {
            return new mHistory$$Parcelable[size] ;
        }

    };

    public mHistory$$Parcelable(mHistory history) {
        this.history = history;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(history, parcel, flags, new IdentityCollection());
    }

    public static void write(mHistory history, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this instance has not been written yet in this pass; otherwise only its key is
        // emitted, and read turns that key back into the same object.
        int identity = identityMap.getKey(history);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(history));
            parcel.writeString(history.getAddress());
            // The nullable Boolean is preceded by a marker int. Null writes -1 alone, true writes
            // 1 then 1, and false writes 1 then 0.
            if(history.getOffline_updated() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(history.getOffline_updated()?1:0);
            }
            parcel.writeDouble(history.getLatitude());
            parcel.writeInt(history.getUnlockType());
            parcel.writeString(history.getTimeCreated());
            parcel.writeString(history.getId());
            parcel.writeInt(history.isLocked()?1:0);
            parcel.writeString(history.getUserId());
            parcel.writeString(history.getDeviceName());
            parcel.writeString(history.getDeviceUUID());
            parcel.writeString(history.getUsername());
            parcel.writeDouble(history.getLongitude());
        }
    }

    public int describeContents() {
        return 0;
    }

    public mHistory getParcel() {
        return history;
    }

    public static mHistory read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            // A key that is known but still only reserved points at an object that is not yet
            // fully built, so the code stops rather than return a half-filled instance.
            if(identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (mHistory) identityMap.get(identity);
        } else {
            // The object is registered under a reserved slot before any field is read, then stored
            // again under the key from the stream once it is complete.
            int reservation = identityMap.reserve();
            mHistory history = new mHistory();
            identityMap.put(reservation, history);
            history.setAddress(parcel.readString());
            // The first int is the marker; a second int is read only when the marker is not
            // negative, matching the one-int or two-int layout that write produces.
            history.setOffline_updated(parcel.readInt() < 0 ? null : parcel.readInt() == 1);
            history.setLatitude(parcel.readDouble());
            history.setUnlockType(parcel.readInt());
            history.setTimeCreated(parcel.readString());
            history.setId(parcel.readString());
            history.setLocked(parcel.readInt() == 1);
            history.setUserId(parcel.readString());
            history.setDeviceName(parcel.readString());
            history.setDeviceUUID(parcel.readString());
            history.setUsername(parcel.readString());
            history.setLongitude(parcel.readDouble());
            identityMap.put(identity, history);
            return history;
        }
    }

}
