package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Writes an mHistory into a Parcel and reads it back. The read side must consume values in exactly
 * the order the write side puts them down.
 */
public class mHistory$$Parcelable
    implements Parcelable, ParcelWrapper<mHistory>
{

    private mHistory history;

    public static final Parcelable.Creator<mHistory$$Parcelable> CREATOR = new Parcelable.Creator<mHistory$$Parcelable>() {


        public mHistory$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new mHistory$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public mHistory$$Parcelable[] newArray(int size) {
            return new mHistory$$Parcelable[size] ;
        }

    };

    public mHistory$$Parcelable(mHistory history$$2) {
        history = history$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(history, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(mHistory history$$0, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        // An object already written to this parcel is sent as just its identity number. Only the
        // first occurrence carries the full field data.
        int identity$$0 = identityMap$$0 .getKey(history$$0);
        if(identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt((identityMap$$0 .put(history$$0)));
            parcel$$1 .writeString(history$$0 .getAddress());
            // Null is written as the single int -1. A real value is written as a 1 followed by 1
            // or 0. So false becomes 1,0, true becomes 1,1, and null becomes -1.
            if((history$$0 .getOffline_updated() == null)) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt((history$$0 .getOffline_updated()?1:0));
            }
            // This field order is the wire format. Adding, removing or reordering a write here
            // needs the same change in read, or every later field will be misread.
            parcel$$1 .writeDouble(history$$0 .getLatitude());
            parcel$$1 .writeInt(history$$0 .getUnlockType());
            parcel$$1 .writeString(history$$0 .getTimeCreated());
            parcel$$1 .writeString(history$$0 .getId());
            parcel$$1 .writeInt(history$$0 .isLocked()?1:0);
            parcel$$1 .writeString(history$$0 .getUserId());
            parcel$$1 .writeString(history$$0 .getDeviceName());
            parcel$$1 .writeString(history$$0 .getDeviceUUID());
            parcel$$1 .writeString(history$$0 .getUsername());
            parcel$$1 .writeDouble(history$$0 .getLongitude());
        }
    }

    public int describeContents() {
        return 0;
    }

    public mHistory getParcel() {
        return history;
    }

    public static mHistory read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3 .readInt();
        // An identity that was seen before returns the same instance, so shared references stay
        // shared after the read.
        if(identityMap$$1 .containsKey(identity$$1)) {
            if(identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (mHistory) identityMap$$1 .get(identity$$1);
        } else {
            int key$$0 = identityMap$$1 .reserve();
            // The instance is registered before its fields are read. That lets a nested reference
            // to it resolve during its own read.
            mHistory history$$1 = new mHistory();
            identityMap$$1 .put(key$$0, history$$1);
            history$$1 .setAddress(parcel$$3 .readString());
            // Reads the marker first, and reads a second int only when the marker is not negative.
            // This mirrors the -1 or 1,value layout the write side uses.
            history$$1 .setOffline_updated(((parcel$$3 .readInt() < 0)?null:((parcel$$3 .readInt() == 1)?true :false)));
            history$$1 .setLatitude(parcel$$3 .readDouble());
            history$$1 .setUnlockType(parcel$$3 .readInt());
            history$$1 .setTimeCreated(parcel$$3 .readString());
            history$$1 .setId(parcel$$3 .readString());
            // Any value other than 1 reads as false.
            history$$1 .setLocked((parcel$$3 .readInt() == 1));
            history$$1 .setUserId(parcel$$3 .readString());
            history$$1 .setDeviceName(parcel$$3 .readString());
            history$$1 .setDeviceUUID(parcel$$3 .readString());
            history$$1 .setUsername(parcel$$3 .readString());
            history$$1 .setLongitude(parcel$$3 .readDouble());
            identityMap$$1 .put(identity$$1, history$$1);
            return history$$1;
        }
    }

}
