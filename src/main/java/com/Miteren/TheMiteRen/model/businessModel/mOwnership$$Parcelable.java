/*
 * Writes an mOwnership into an Android Parcel and rebuilds it, reading and writing its
 * package-private fields directly instead of through accessors. CREATOR and writeToParcel each
 * begin a fresh IdentityCollection, then defer to the static read and write. An instance met again
 * in the same pass is sent as just its key.
 */
package com.Miteren.TheMiteRen.model.businessModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class mOwnership$$Parcelable
    implements Parcelable, ParcelWrapper<mOwnership>
{

    private mOwnership ownership;

    public static final Parcelable.Creator<mOwnership$$Parcelable> CREATOR = new Parcelable.Creator<mOwnership$$Parcelable>() {


        public mOwnership$$Parcelable createFromParcel(Parcel parcel) {
            return new mOwnership$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public mOwnership$$Parcelable[] newArray(int size) {
            return new mOwnership$$Parcelable[size] ;
        }

    };

    public mOwnership$$Parcelable(mOwnership ownership) {
        this.ownership = ownership;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(ownership, parcel, flags, new IdentityCollection());
    }

    public static void write(mOwnership ownership, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returning -1 marks the first time this instance is seen. The new key from put is
        // written first so that read can register the object under it.
        int identity = identityMap.getKey(ownership);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(ownership));
            // The stream order is share_id, isSecondaryOwner, device_id, shareUserCount,
            // isPrimaryOwner, and read uses the same order. Changing either side alone shifts
            // every later value into the wrong field.
            parcel.writeString(ownership.share_id);
            parcel.writeInt(ownership.isSecondaryOwner);
            parcel.writeString(ownership.device_id);
            parcel.writeInt(ownership.shareUserCount);
            parcel.writeInt(ownership.isPrimaryOwner);
        }
    }

    public int describeContents() {
        return 0;
    }

    public mOwnership getParcel() {
        return ownership;
    }

    public static mOwnership read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            // A key that is known but still reserved means the object is only partly built, so
            // this throws rather than return it.
            if(identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (mOwnership) identityMap.get(identity);
        } else {
            int reservation = identityMap.reserve();
            mOwnership ownership = new mOwnership();
            identityMap.put(reservation, ownership);
            ownership.share_id = parcel.readString();
            ownership.isSecondaryOwner = parcel.readInt();
            ownership.device_id = parcel.readString();
            ownership.shareUserCount = parcel.readInt();
            ownership.isPrimaryOwner = parcel.readInt();
            identityMap.put(identity, ownership);
            return ownership;
        }
    }

}
