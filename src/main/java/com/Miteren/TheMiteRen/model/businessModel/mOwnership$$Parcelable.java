package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcels an mOwnership by reading and writing its fields directly rather than through the getters
 * and setters.
 */
public class mOwnership$$Parcelable
    implements Parcelable, ParcelWrapper<mOwnership>
{

    private mOwnership ownership;

    public static final Parcelable.Creator<mOwnership$$Parcelable> CREATOR = new Parcelable.Creator<mOwnership$$Parcelable>() {


        public mOwnership$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new mOwnership$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public mOwnership$$Parcelable[] newArray(int size) {
            return new mOwnership$$Parcelable[size] ;
        }

    };

    public mOwnership$$Parcelable(mOwnership ownership$$2) {
        ownership = ownership$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(ownership, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(mOwnership ownership$$0, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        // An instance already written to this parcel is sent as just its identity int.
        int identity$$0 = identityMap$$0 .getKey(ownership$$0);
        if(identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt((identityMap$$0 .put(ownership$$0)));
            // This write order is the wire format. The read method must take the same five values
            // in the same order: share_id, isSecondaryOwner, device_id, shareUserCount,
            // isPrimaryOwner.
            parcel$$1 .writeString(ownership$$0 .share_id);
            parcel$$1 .writeInt(ownership$$0 .isSecondaryOwner);
            parcel$$1 .writeString(ownership$$0 .device_id);
            parcel$$1 .writeInt(ownership$$0 .shareUserCount);
            parcel$$1 .writeInt(ownership$$0 .isPrimaryOwner);
        }
    }

    public int describeContents() {
        return 0;
    }

    public mOwnership getParcel() {
        return ownership;
    }

    public static mOwnership read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3 .readInt();
        // A known identity returns the instance already built for it, so a reference that appears
        // twice becomes one object again.
        if(identityMap$$1 .containsKey(identity$$1)) {
            if(identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (mOwnership) identityMap$$1 .get(identity$$1);
        } else {
            int key$$0 = identityMap$$1 .reserve();
            // The object is registered under a key before its fields are filled, so references met
            // during the read can find it.
            mOwnership ownership$$1 = new mOwnership();
            identityMap$$1 .put(key$$0, ownership$$1);
            // These reads match the write order one for one. Any change on either side must be
            // made on both.
            ownership$$1 .share_id = parcel$$3 .readString();
            ownership$$1 .isSecondaryOwner = parcel$$3 .readInt();
            ownership$$1 .device_id = parcel$$3 .readString();
            ownership$$1 .shareUserCount = parcel$$3 .readInt();
            ownership$$1 .isPrimaryOwner = parcel$$3 .readInt();
            identityMap$$1 .put(identity$$1, ownership$$1);
            return ownership$$1;
        }
    }

}
