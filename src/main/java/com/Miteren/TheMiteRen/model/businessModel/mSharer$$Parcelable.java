package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcels an mSharer, including the message field, which has no getter or setter, by accessing
 * fields directly.
 */
public class mSharer$$Parcelable
    implements Parcelable, ParcelWrapper<mSharer>
{

    private mSharer sharer;

    public static final Parcelable.Creator<mSharer$$Parcelable> CREATOR = new Parcelable.Creator<mSharer$$Parcelable>() {


        public mSharer$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new mSharer$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public mSharer$$Parcelable[] newArray(int size) {
            return new mSharer$$Parcelable[size] ;
        }

    };

    public mSharer$$Parcelable(mSharer sharer$$2) {
        sharer = sharer$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(sharer, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(mSharer sharer$$0, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        // A repeat of an instance already in this parcel is written as just its identity int.
        int identity$$0 = identityMap$$0 .getKey(sharer$$0);
        if(identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt((identityMap$$0 .put(sharer$$0)));
            // These fourteen writes are the wire format. The read method must follow the same
            // sequence exactly, because a mismatch between an int and a String shifts every later
            // value.
            parcel$$1 .writeInt(sharer$$0 .isAcceptedFlag);
            parcel$$1 .writeString(sharer$$0 .masterKey);
            parcel$$1 .writeInt(sharer$$0 .accessRightsFlag);
            // This value may be null, since message has no default. It is written with writeString
            // like the other String fields.
            parcel$$1 .writeString(sharer$$0 .message);
            parcel$$1 .writeString(sharer$$0 .userId);
            parcel$$1 .writeInt(sharer$$0 .securityLevel);
            parcel$$1 .writeString(sharer$$0 .expiryDate);
            parcel$$1 .writeInt(sharer$$0 .isOwnerFlag);
            parcel$$1 .writeString(sharer$$0 .sharerName);
            parcel$$1 .writeString(sharer$$0 .timeCreated);
            parcel$$1 .writeString(sharer$$0 .id);
            parcel$$1 .writeString(sharer$$0 .sharedUserWithEmail);
            parcel$$1 .writeString(sharer$$0 .deviceUUID);
            parcel$$1 .writeString(sharer$$0 .startDate);
        }
    }

    public int describeContents() {
        return 0;
    }

    public mSharer getParcel() {
        return sharer;
    }

    public static mSharer read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3 .readInt();
        // A seen identity returns the existing instance. An identity whose object is still being
        // built is an instance loop, and it throws instead of returning a half-filled object.
        if(identityMap$$1 .containsKey(identity$$1)) {
            if(identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (mSharer) identityMap$$1 .get(identity$$1);
        } else {
            int key$$0 = identityMap$$1 .reserve();
            // The new object is registered under its key before any field is read.
            mSharer sharer$$1 = new mSharer();
            identityMap$$1 .put(key$$0, sharer$$1);
            // These reads match the order in write, field for field. Change both sides together.
            sharer$$1 .isAcceptedFlag = parcel$$3 .readInt();
            sharer$$1 .masterKey = parcel$$3 .readString();
            sharer$$1 .accessRightsFlag = parcel$$3 .readInt();
            sharer$$1 .message = parcel$$3 .readString();
            sharer$$1 .userId = parcel$$3 .readString();
            sharer$$1 .securityLevel = parcel$$3 .readInt();
            sharer$$1 .expiryDate = parcel$$3 .readString();
            sharer$$1 .isOwnerFlag = parcel$$3 .readInt();
            sharer$$1 .sharerName = parcel$$3 .readString();
            sharer$$1 .timeCreated = parcel$$3 .readString();
            sharer$$1 .id = parcel$$3 .readString();
            sharer$$1 .sharedUserWithEmail = parcel$$3 .readString();
            sharer$$1 .deviceUUID = parcel$$3 .readString();
            sharer$$1 .startDate = parcel$$3 .readString();
            identityMap$$1 .put(identity$$1, sharer$$1);
            return sharer$$1;
        }
    }

}
